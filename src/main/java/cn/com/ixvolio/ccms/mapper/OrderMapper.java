/*
 * MyBatis mapper for authorization orders: fetch by id, by certificate serial number or by nonce,
 * plus create and modify, whose int results are affected-row counts.
 */
package cn.com.ixvolio.ccms.mapper;

import cn.com.ixvolio.ccms.entity.Order;

import org.springframework.stereotype.Component;

@Component
public interface OrderMapper {
	// 通过ID查询授权关系
	Order getOrderById(int id);
	
	// 通过证书序列号查询授权关系
	Order getOrderBySerialNumber(String serialNumber);
	
	// 通过nonce查询授权关系
	Order getOrderByNonce(String nonce);
	
	// 创建授权关系
	int createOrder(Order order);
	
	// 修改授权关系
	int modifyOrder(Order order);
}
