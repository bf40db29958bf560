/*
 * MyBatis mapper for administrator rows: a lookup by certificate serial number and role, an init
 * write, and a count per role.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.Admin;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface AdminMapper {
	// 根据证书序列号和角色ID查询管理员
	Admin getBySnAndRoleId(@Param(value = "sn") String sn, @Param(value = "roleId") int roleId);
	int init(Admin admin);
	int countAdmin(int roleId);
}
