/*
 * Thin service over OIDMapper for OID records. It lists and counts them by a raw parameter map,
 * adds, edits and deletes single records, looks up values for a list of OID ids, and
 * batch-modifies and batch-deletes. Each method delegates directly, with no checks or
 * transactions.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.OID;
import cn.com.ixvolio.ccms.mapper.OIDMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OIDService {

    @Autowired
    private OIDMapper oidMapper;

    public List<OID> listOIDByCondition(Map paramMap){
        return oidMapper.listOIDByCondition(paramMap);
    }


    public int countOID(Map paramMap) {
        return oidMapper.countOID(paramMap);
    }

    public int addOID(OID oid) {
        return oidMapper.addOID(oid);
    }

    public int editOID(OID oid) {
        return oidMapper.editOID(oid);
    }


    public int delOID(int id) {
        return oidMapper.delOID(id);
    }

    public List<String> getValueByOID(List<String> ids){
        return oidMapper.getValueByOID(ids);
    }

    public int batchModify(List<OID> oidList) {
        return oidMapper.batchModify(oidList);
    }

    public void batchDelete(List<Integer> ids) {
        oidMapper.batchDelete(ids);
    }
}
