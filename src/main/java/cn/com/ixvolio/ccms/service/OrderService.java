/*
 * Passes order lookups by id, serial number or nonce, plus order creation and modification, to
 * OrderMapper with no logic of its own. The lookups return whatever the mapper returns, so callers
 * must handle a missing order.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.Order;
import cn.com.ixvolio.ccms.mapper.OrderMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderService {

    @Autowired
    private OrderMapper orderMapper;


    public Order getOrderById(int orderId){
        return orderMapper.getOrderById(orderId);
    }


    public Order getOrderBySerialNumber(String serialNumber){
        return orderMapper.getOrderBySerialNumber(serialNumber);
    }


    public Order getOrderByNonce(String nonce) {
        return orderMapper.getOrderByNonce(nonce);
    }

    public int createOrder(Order order) {
        return orderMapper.createOrder(order);
    }

    public int modifyOrder(Order order) {
        return orderMapper.modifyOrder(order);
    }

}
