/*
 * Stand-in for the maker's SM3 digest (not served by any registry): spongycastle's SM3.
 */
package com.syan.netonej.common.sm3;

public class SM3Digest extends org.spongycastle.crypto.digests.SM3Digest {
}
