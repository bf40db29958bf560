/*
 * Stand-in for the maker's PKCS7 helper (not served by any registry). An endorser's PKCS7 is an
 * attached CMS SignedData whose content is DER
 * SEQUENCE { nonce OCTET STRING, notBefore UTCTime, notAfter UTCTime, reason SEQUENCE OF OID }.
 */
package cn.com.ixvolio.jcee.common.impl.pkcs7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1UTCTime;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.CollectionStore;
import org.spongycastle.util.encoders.Base64;

public class PKCS7Signature {

    /**
     * One map per signer: certificate (X509Certificate), nonce (byte[]), notBefore and notAfter
     * (UTCTime text) and reason (String[] of OIDs), read from the attached content.
     */
    public static List getP7Infos(String b64Pkcs7, Boolean attached) throws Exception {
        CMSSignedData signedData = new CMSSignedData(Base64.decode(b64Pkcs7));
        if (signedData.getSignedContent() == null) {
            throw new CMSException("PKCS7 carries no content");
        }
        ASN1Sequence content = ASN1Sequence.getInstance(signedData.getSignedContent().getContent());
        ASN1Sequence reasons = ASN1Sequence.getInstance(content.getObjectAt(3));
        String[] reason = new String[reasons.size()];
        for (int i = 0; i < reason.length; i++) {
            reason[i] = ASN1ObjectIdentifier.getInstance(reasons.getObjectAt(i)).getId();
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider());
        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
            if (certs.isEmpty()) {
                throw new CMSException("no certificate for a signer");
            }
            Map<String, Object> info = new HashMap<>();
            info.put("certificate", converter.getCertificate(certs.iterator().next()));
            info.put("nonce", ASN1OctetString.getInstance(content.getObjectAt(0)).getOctets());
            info.put("notBefore", ASN1UTCTime.getInstance(content.getObjectAt(1)).toString());
            info.put("notAfter", ASN1UTCTime.getInstance(content.getObjectAt(2)).toString());
            info.put("reason", reason);
            infos.add(info);
        }
        return infos;
    }

    /**
     * Joins the signers and certificates of several SignedData into one, keeping the first one's
     * content when attached.
     */
    public CMSSignedData mergePkcs7(List<byte[]> pkcs7List, Boolean attached) throws CMSException {
        List<SignerInformation> signers = new ArrayList<>();
        List<X509CertificateHolder> certs = new ArrayList<>();
        CMSSignedData first = null;
        for (byte[] der : pkcs7List) {
            CMSSignedData signedData = new CMSSignedData(der);
            if (first == null) {
                first = signedData;
            }
            signers.addAll(signedData.getSignerInfos().getSigners());
            certs.addAll(signedData.getCertificates().getMatches(null));
        }
        CMSSignedData merged = CMSSignedData.replaceSigners(first, new SignerInformationStore(signers));
        return CMSSignedData.replaceCertificatesAndCRLs(merged, new CollectionStore<>(certs), null, null);
    }
}
