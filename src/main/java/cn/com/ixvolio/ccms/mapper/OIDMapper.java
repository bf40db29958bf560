/*
 * MyBatis mapper for identity-attribute records. Search and count take a raw Map of conditions. It
 * also offers single add, edit and delete, a value lookup for a list of OID keys, and batch modify
 * and delete keyed by the "oids" and "ids" parameter names.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.OID;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface OIDMapper {
	// 查询身份信息
	List<OID> listOIDByCondition(Map map);
	// 查询身份信息总数
	int countOID(Map map);
	// 添加身份信息
	int addOID(OID oid);
	// 修改身份信息
	int editOID(OID oid); 
	// 删除身份信息
    int delOID(int id);
    // 根据OID查询VALUE
    List<String> getValueByOID(@Param("ids") List<String> ids);
    // 批量修改身份信息
    int batchModify(@Param("oids") List<OID> oids);
    // 批量删除身份信息
    void batchDelete(@Param("ids") List<Integer> ids);
}
