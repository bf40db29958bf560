/*
 * Stand-in for the maker's distinguished-name helper (not served by any registry): splits a DN
 * such as "CN=Alice,O=Org" into a map from attribute short names to values.
 */
package cn.com.ixvolio.jcee.common.impl.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.spongycastle.asn1.x500.AttributeTypeAndValue;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;

public class DNStringUtil {

    public static Map<String, String> getMapFromDN(String dn) {
        Map<String, String> map = new LinkedHashMap<>();
        for (RDN rdn : new X500Name(BCStyle.INSTANCE, dn).getRDNs()) {
            for (AttributeTypeAndValue tv : rdn.getTypesAndValues()) {
                String name = BCStyle.INSTANCE.oidToDisplayName(tv.getType());
                map.put(name == null ? tv.getType().getId() : name, IETFUtils.valueToString(tv.getValue()));
            }
        }
        return map;
    }
}
