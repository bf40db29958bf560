/*
 * Random UUID as 32 hex characters with dashes removed.
 */
package cn.com.ixvolio.ccms.utils;

import java.util.UUID;

public class UUIDTools {
	public static String generatorUUID() {
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
}
