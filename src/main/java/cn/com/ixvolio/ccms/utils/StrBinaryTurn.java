package cn.com.ixvolio.ccms.utils;

/**
 * Writes key-usage flags as a string of 1 and 0, one character per flag.
 */
public class StrBinaryTurn {

	public String BoolToStr(boolean[] flags) {
		if (flags == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (boolean flag : flags) {
			// {true, false, true} gives "101"; a null array gives null.
			builder.append(flag ? '1' : '0');
		}
		return builder.toString();
	}
}
