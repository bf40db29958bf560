/*
 * Stand-in for the maker's RA SDK (not served by any registry): posts a call to the RA at url with
 * the identity certificate and a signature over the body made with the identity private key
 * (Base64 PKCS#8; SM3withSM2 for SM2, SHA256withRSA for RSA) and reads the answer. An unusable
 * identity key or an RA that cannot be reached throws IOException.
 */
package cn.com.ixvolio.netone.unixx.unira.sdk;

import cn.com.ixvolio.standin.StandInClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.util.encoders.Base64;

final class UniraHttp {

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final String url;
    private final String identityCert;
    private final String identityPrivateKey;

    UniraHttp(String url, String identityCert, String identityPrivateKey) {
        this.url = String.valueOf(url).replaceAll("/+$", "");
        this.identityCert = String.valueOf(identityCert).replaceAll("\\s", "");
        this.identityPrivateKey = identityPrivateKey;
    }

    <T extends UniraResponse> T call(Class<T> type, String path, Object... pairs) throws IOException {
        String body = StandInClient.json(pairs).toString();
        String signature;
        try {
            PrivateKey key = new JcaPEMKeyConverter().setProvider(PROVIDER)
                    .getPrivateKey(PrivateKeyInfo.getInstance(Base64.decode(identityPrivateKey)));
            Signature signer = Signature.getInstance("RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2",
                    PROVIDER);
            signer.initSign(key);
            signer.update(body.getBytes(StandardCharsets.UTF_8));
            signature = Base64.toBase64String(signer.sign());
        } catch (Exception e) {
            throw new IOException("the identity private key is not a usable PKCS#8 key: " + e.getMessage(), e);
        }
        return new Gson().fromJson(StandInClient.post(url + path, body, "X-Identity-Cert", identityCert,
                "X-Signature", signature), type);
    }
}
