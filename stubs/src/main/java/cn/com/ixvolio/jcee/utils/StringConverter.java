/*
 * Stand-in for the maker's string helper (not served by any registry): bytes as upper-case hex.
 */
package cn.com.ixvolio.jcee.utils;

import org.spongycastle.util.encoders.Hex;

public class StringConverter {

    public static String toHexadecimal(byte[] data) {
        return data == null ? null : Hex.toHexString(data).toUpperCase();
    }
}
