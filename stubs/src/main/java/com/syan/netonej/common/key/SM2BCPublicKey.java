/*
 * Stand-in for the maker's SM2 key class (not served by any registry): an SM2 public key on the
 * sm2p256v1 curve made from the raw EC point (04 || x || y) of a SubjectPublicKeyInfo.
 */
package com.syan.netonej.common.key;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

public class SM2BCPublicKey extends BCECPublicKey {

    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public SM2BCPublicKey(byte[] point) {
        super("EC", new ECPublicKeySpec(SM2.getCurve().decodePoint(point), SM2), BouncyCastleProvider.CONFIGURATION);
    }
}
