/*
 * MyBatis mapper for users, endorser details and order search. The user and order methods are
 * bound to statements by method name, while the three endorser queries carry their SQL in @Select
 * annotations. getEndorsement joins each tb_endorsement row to its tb_order row to expose the
 * order status and the owning user, then filters, orders by endorsement id and pages the result.
 * queryAllCount applies the same filters without paging, so a caller can compute page totals.
 * getEndorsementById reads one tb_endorsement row without the join, so it selects neither id nor
 * status.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.OrderVo;
import cn.com.ixvolio.ccms.entity.SysUser;
import cn.com.ixvolio.ccms.vo.EndorserVo;
import cn.com.ixvolio.ccms.vo.QueryVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * In the script queries, "where 1=1" lets every optional clause start with "and". A clause is
 * added only when its field is non-null, and text fields must also be non-empty. Name, idno and
 * the two subjects match as substrings, endorserSn must match exactly, beginDate keeps rows
 * starting on or before it, and endDate keeps rows ending on or after it. Because limit is an int
 * it is never null, so the limit clause is always added and page is 1-based: page 3 with limit 10
 * gives offset (3-1)*10 = 20, which returns rows 21 to 30.
 */
@Component
@Mapper
public interface UserMapper {
	// 创建用户
	int createUser(SysUser user);
	
	// 根据用户名查找用户
	SysUser findUserByUsername(String username);
	
	 // 通过多条件查询查询委托人详情(带分页)
	  @Select("<script>select e.id as id, e.name as name,e.idno as idno,e.begin_date as beginDate,e.end_date as endDate,e.purpose as purpose,e.chain_cert as chainCert, e.endorser as endorser,e.chain_cert_subject as chainCertSubject,e.endorser_subject as endorserSubject, e.serial_number as serialNumber, o.status as status from tb_endorsement e left join tb_order o on e.order_id = o.id where 1=1" +
		        "<if test=\"endorserVo.userId!=null \">and o.user_id = #{endorserVo.userId}</if>  " + 
		        "<if test=\"endorserVo.name!=null and endorserVo.name!='' \">and e.name like CONCAT('%',#{endorserVo.name},'%')</if>  " + 
		        "<if test=\"endorserVo.idno!=null and endorserVo.idno !='' \">and e.idno like CONCAT('%',#{endorserVo.idno},'%')</if> "+
		        "<if test=\"endorserVo.endorserSubject!=null and endorserVo.endorserSubject !='' \">and e.endorser_subject like CONCAT('%',#{endorserVo.endorserSubject},'%')</if> "+
		        "<if test=\"endorserVo.chainCertSubject!=null and endorserVo.chainCertSubject !='' \">and e.chain_cert_subject like CONCAT('%',#{endorserVo.chainCertSubject},'%')</if> "+
		        "<if test=\"endorserVo.status!=null and endorserVo.status!='' \">and status =#{endorserVo.status}</if> "+
		        "<if test=\"endorserVo.beginDate!=null\">and #{endorserVo.beginDate} >= e.begin_date </if> "+ 
		        "<if test=\"endorserVo.endDate!=null\">and e.end_date >= #{endorserVo.endDate} </if> "+
		        "<if test=\"endorserVo.endorserSn!=null\">and e.endorser_sn = #{endorserVo.endorserSn} </if>"+
		        " order by e.id " +
		        "<if test=\"limit!=null\">limit #{limit} offset (#{page}-1)*(#{limit})</if></script>")
		List<EndorserVo> getEndorsement(@Param("endorserVo") EndorserVo endorserVo, @Param("page") int page, @Param("limit") int limit);
		
		 // 根据条件查询委托人数量
		 @Select("<script>select count(1) from tb_endorsement e left join tb_order o on e.order_id = o.id where 1=1 and e.order_id = o.id" + 
		         "<if test=\"endorserVo.userId!=null \">and o.user_id = #{endorserVo.userId}</if>  " + 
			     "<if test=\"endorserVo.name!=null and endorserVo.name!='' \">and e.name like CONCAT('%',#{endorserVo.name},'%')</if>  " + 
			     "<if test=\"endorserVo.idno!=null and endorserVo.idno !='' \">and e.idno like CONCAT('%',#{endorserVo.idno},'%')</if> "+
			     "<if test=\"endorserVo.endorserSubject!=null and endorserVo.endorserSubject !='' \">and e.endorser_subject like CONCAT('%',#{endorserVo.endorserSubject},'%')</if> "+
			     "<if test=\"endorserVo.chainCertSubject!=null and endorserVo.chainCertSubject !='' \">and e.chain_cert_subject like CONCAT('%',#{endorserVo.chainCertSubject},'%')</if> "+
	             "<if test=\"endorserVo.status!=null and endorserVo.status!='' \">and status =#{endorserVo.status}</if>"+
	             "<if test=\"endorserVo.beginDate!=null\">and #{endorserVo.beginDate} >= e.begin_date </if> "+ 
	             "<if test=\"endorserVo.endDate!=null\">and e.end_date >= #{endorserVo.endDate} </if> "+
	             "<if test=\"endorserVo.endorserSn!=null\">and e.endorser_sn = #{endorserVo.endorserSn} </if> "+
			     "</script>")
		int queryAllCount(@Param("endorserVo") EndorserVo endorserVo);
		
		// 根据endorsement ID查询委托人
		  @Select("select e.name as name,e.idno as idno,e.begin_date as beginDate,e.end_date as endDate,e.purpose as purpose,e.chain_cert as chainCert, e.endorser as endorser,e.chain_cert_subject as chainCertSubject,e.endorser_subject as endorserSubject,e.serial_number as serialNumber from tb_endorsement e where e.id = #{id}")
		EndorserVo getEndorsementById(Integer id);
		
	 // 通过多条件查询授权关系(带分页)
  	 List<OrderVo> getOrder(@Param("queryVo") QueryVo queryVo, @Param("page") int page, @Param("limit") int limit);
  		
  	 // 根据条件查询授权关系数量
  	 int countOrder(@Param("queryVo") QueryVo queryVo);
  	 
  	// 根据手机号查询用户
  	SysUser findUserByCellphone(String cellphone);
  	
  	// 修改用户
  	int modifyUser(SysUser user);
  	
  	// 根据用户ID查询
  	SysUser findUserById(int id);
}
