/*
 * Reads a system parameter by its string id and writes one through the mapper's merge call, with
 * no logic of its own.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.SysParam;
import cn.com.ixvolio.ccms.mapper.SysParamMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysParamService {

    @Autowired
    private SysParamMapper sysParamMapper;


    public SysParam getSysParamById(String id){
        return sysParamMapper.getSysParamById(id);
    }

    public int mergeSysParam(SysParam sysParam){
        return sysParamMapper.mergeSysParam(sysParam);
    }
}
