/*
 * Two static one-line conversions between LocalDateTime and java.sql.Timestamp.
 */
package cn.com.ixvolio.ccms.utils;

import java.sql.Timestamp;
import java.time.LocalDateTime;

/**
 * Converts between LocalDateTime and the Timestamp columns.
 */
public class DateUtil {

	/**
	 * Timestamp.valueOf reads the local date-time in the JVM's default time zone and throws
	 * NullPointerException on null.
	 */
	public static Timestamp localDateTime2Timestamp(LocalDateTime localDateTime) {
		return Timestamp.valueOf(localDateTime);
	}

	/**
	 * Throws NullPointerException when the timestamp is null.
	 */
	public static LocalDateTime timestamp2LocalDateTime(Timestamp timestamp) {
		return timestamp.toLocalDateTime();
	}
}
