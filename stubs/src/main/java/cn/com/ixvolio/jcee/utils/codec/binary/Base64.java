/*
 * Stand-in for the maker's Base64 codec (not served by any registry): standard alphabet, no line
 * breaks when encoding; decoding skips line breaks and other whitespace.
 */
package cn.com.ixvolio.jcee.utils.codec.binary;

public class Base64 {

    public static String encodeBase64String(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
