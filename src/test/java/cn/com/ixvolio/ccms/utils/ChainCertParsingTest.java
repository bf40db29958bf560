/*
 * Checks three readers of the privilege structure against hand-built DER: ChainCertUtil.parseAsn1
 * on Base64 text, PrivilegeInfoVo.parseAsn1 on a PrivilegeInfoContent, and
 * Asn1Util.getInfoContent, which pulls it out of a certificate extension. privilege() builds the
 * SEQUENCE, and organisation() and person() build the two tagged forms of its identify code. BID
 * and TAX are usage OIDs the readers turn into names, while 1.2.3 is one they do not know.
 */
package cn.com.ixvolio.ccms.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.ixvolio.ccms.TestCrypto;
import cn.com.ixvolio.ccms.utils.chaincert.PrivilegeInfoContent;
import cn.com.ixvolio.ccms.vo.PrivilegeInfoVo;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTCTime;
import org.spongycastle.asn1.DERUTF8String;

/**
 * The privilege structure a chain certificate carries, built here as DER.
 */
class ChainCertParsingTest {

    private static final String BID = "1.2.156.112620.2.1.2.9.30.4.1.1";
    private static final String TAX = "1.2.156.112620.2.1.2.9.30.4.2.1";

    static byte[] privilege(ASN1Encodable identifyCode, String... oids) throws Exception {
        // Each string becomes an OID. Passing no oids gives an empty usage sequence, which the
        // officer case relies on.
        ASN1Encodable[] usages = Arrays.stream(oids).map(ASN1ObjectIdentifier::new).toArray(ASN1Encodable[]::new);
        // Field order matters: an octet string, the UTF-8 name, the identify code, a pair of
        // UTCTimes for validity, then the usage OIDs. The readers find each field by this
        // position.
        return new DERSequence(new ASN1Encodable[] {
                new DEROctetString(new byte[] {1, 2, 3}),
                new DERUTF8String("张三"),
                identifyCode,
                new DERSequence(new ASN1Encodable[] {new DERUTCTime("250101000000Z"), new DERUTCTime("261231235959Z")}),
                new DERSequence(usages)}).getEncoded();
    }

    static ASN1Encodable organisation(String code) {
        // Explicit tag [0] around a PrintableString is the organisation form, read back as the
        // registration code.
        return new DERTaggedObject(true, 0, new DERPrintableString(code));
    }

    static ASN1Encodable person(int tag, ASN1Encodable number) {
        // Tag [1] marks a person, and the inner explicit tag number is the document type that the
        // readers report, 0, 1 or 2 in these tests.
        return new DERTaggedObject(true, 1, new DERTaggedObject(true, tag, number));
    }

    @Test
    void chainCertUtilReadsOrganisationAndPersonCodes() throws Exception {
        ChainCertVo org = ChainCertUtil.parseAsn1(TestCrypto.b64(privilege(organisation("91110000ABC"), BID, "1.2.3", TAX)));
        assertEquals("张三", org.getName());
        assertEquals("91110000ABC", org.getCode());
        assertNull(org.getIdNo());
        // 1.2.3 is dropped, and the known OIDs are named in their original order.
        assertEquals(Arrays.asList("投标", "企业报税"), org.getOidList());
        // utc() formats in UTC, so the check does not depend on the machine's time zone.
        assertEquals("2025-01-01 00:00:00", utc(org.getBeginDate()));
        assertEquals("2026-12-31 23:59:59", utc(org.getEndDate()));

        ChainCertVo idCard = ChainCertUtil.parseAsn1(TestCrypto.b64(privilege(person(0, new DERPrintableString("110101199001011234")), BID)));
        // The inner tag number comes back as the id type text.
        assertEquals("0", idCard.getIdNoType());
        assertEquals("110101199001011234", idCard.getIdNo());
        assertNull(idCard.getCode());

        ChainCertVo officer = ChainCertUtil.parseAsn1(TestCrypto.b64(privilege(person(1, new DERUTF8String("军字第001号")))));
        assertEquals("1", officer.getIdNoType());
        assertEquals("军字第001号", officer.getIdNo());
        assertEquals(0, officer.getOidList().size());

        // A sequence without the expected fields must make the parser throw.
        assertThrows(Exception.class, () -> ChainCertUtil.parseAsn1(TestCrypto.b64(new DERSequence(new DERUTF8String("x")).getEncoded())));
    }

    @Test
    void privilegeInfoVoNamesTheDocumentAndKeepsKnownOids() throws Exception {
        PrivilegeInfoVo org = new PrivilegeInfoVo();
        org.parseAsn1(PrivilegeInfoContent.getInstance(privilege(organisation("91110000ABC"), TAX, "1.2.3")));
        assertEquals("营业执照", org.getIdcardName());
        assertEquals("91110000ABC", org.getIdcardNum());
        assertEquals("张三", org.getAuthName());
        // reason lists every usage OID, the unknown one included, while oidList below keeps only
        // the known TAX.
        assertEquals("[" + TAX + ", 1.2.3]", org.getReason());
        assertEquals(Arrays.asList(TAX + "=企业报税"), org.getOidList().stream().map(o -> o.getOid() + "=" + o.getValue()).collect(Collectors.toList()));

        PrivilegeInfoVo other = new PrivilegeInfoVo();
        other.parseAsn1(PrivilegeInfoContent.getInstance(privilege(person(2, new DERPrintableString("E1234567")), BID)));
        assertEquals("护照", other.getIdcardName());
        assertEquals("E1234567", other.getIdcardNum());
        // beforeDate is formatted in the JVM's default time zone, so the expected value is built
        // the same way rather than written out.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new DERUTCTime("250101000000Z").getAdjustedDate()), other.getBeforeDate());
    }

    @Test
    void asn1UtilReadsThePrivilegeFromTheCertificateExtension() throws Exception {
        KeyPair keys = TestCrypto.sm2();
        // The privilege is wrapped in attached CMS SignedData, which then goes as an octet string
        // after a version string in the extension under OID 1.2.156.112620.2.1.2.9.30, the layout
        // that getInfoContent unpacks.
        byte[] signed = TestCrypto.pkcs7(keys, TestCrypto.cert(keys, "issuer"), privilege(organisation("91110000ABC"), BID));
        X509Certificate cert = TestCrypto.cert(keys, "holder", "1.2.156.112620.2.1.2.9.30",
                new DERSequence(new ASN1Encodable[] {new DERUTF8String("v1"), new DEROctetString(signed)}));
        PrivilegeInfoContent content = Asn1Util.getInfoContent(cert);
        assertEquals("91110000ABC", content.getAuthorizedIdentifyCode().getiCregistrationNumber().toString());
        assertEquals("[" + BID + "]", content.getExtKeyUsage().getKeyUsage().toString());
    }

    private static String utc(java.util.Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
