/*
 * Reads one system parameter by its string id and merges one back.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.SysParam;

import org.springframework.stereotype.Component;

@Component
public interface SysParamMapper {
	SysParam getSysParamById(String id);
	int mergeSysParam(SysParam param);
}
