/*
 * MyBatis mapper for endorsement records: find by nonce, create, modify, list by order id, a batch
 * status update, and a filtered, paged search. The search's count method takes the same QueryVo,
 * so a caller can compute totals.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.Endorsement;
import cn.com.ixvolio.ccms.entity.EndorsementVo;
import cn.com.ixvolio.ccms.vo.QueryVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface EndorserMapper {
	// 通过交互码查询政务信息授权关系	
	Endorsement findByNonce(String nonce);
	
	// 创建授权关系
	int createEndorsement(Endorsement endorsement);
	
	// 修改授权关系
	int modifyEndorsement(Endorsement endorsement);
	
	// 通过多条件查询查询授权关系(带分页)
    List<EndorsementVo> getEndorsement(@Param("queryVo") QueryVo queryVo, @Param("page") int page, @Param("limit") int limit);
    
    // 根据条件查询授权总数
    int countEndorsement(@Param("queryVo") QueryVo queryVo);
    
    List<Endorsement> listByOrderId(Integer orderId);
    
    /**
     * Returns nothing, so callers cannot see how many rows changed.
     */
    void batchUpdateStatus(List<Integer> ids);
}
