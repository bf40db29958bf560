/*
 * Stand-in for the maker's signature engine (not served by any registry): written from the
 * program's calls, it verifies through spongycastle's provider. "ECDSASM2withSM3" is SM3withSM2.
 */
package cn.com.ixvolio.jcee.common.impl;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SparkSignature {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final Signature signature;

    private SparkSignature(Signature signature) {
        this.signature = signature;
    }

    public static SparkSignature getInstance(String algorithm) throws GeneralSecurityException {
        String name = "ECDSASM2withSM3".equalsIgnoreCase(algorithm) ? "SM3withSM2" : algorithm;
        return new SparkSignature(Signature.getInstance(name, PROVIDER));
    }

    public void initVerify(PublicKey publicKey) throws GeneralSecurityException {
        signature.initVerify(publicKey);
    }

    public void update(byte[] data) throws GeneralSecurityException {
        signature.update(data);
    }

    public boolean verify(byte[] sig) throws GeneralSecurityException {
        return signature.verify(sig);
    }
}
