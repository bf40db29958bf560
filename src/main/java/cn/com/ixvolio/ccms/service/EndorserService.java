/*
 * Manages endorsements and the orders they belong to. createEndorsement first creates an order
 * when the endorsement has none. It stamps that order with a Snowflake order number, a UUID serial
 * number and the current time, then copies the new order id onto the endorsement before inserting
 * it. Both inserts share one transaction that rolls back on any exception, and revokeEndorsement
 * pairs an order update with an endorsement update in the same way. The remaining methods pass
 * queries straight to the mappers.
 */
package cn.com.ixvolio.ccms.service;

import cn.com.ixvolio.ccms.entity.Endorsement;
import cn.com.ixvolio.ccms.entity.EndorsementVo;
import cn.com.ixvolio.ccms.entity.Order;
import cn.com.ixvolio.ccms.mapper.EndorserMapper;
import cn.com.ixvolio.ccms.mapper.OrderMapper;
import cn.com.ixvolio.ccms.utils.DateUtil;
import cn.com.ixvolio.ccms.utils.SnowflakeIdWorker;
import cn.com.ixvolio.ccms.utils.UUIDTools;
import cn.com.ixvolio.ccms.vo.QueryVo;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EndorserService {

    @Autowired
    private EndorserMapper endorserMapper;
    @Autowired
    private OrderMapper orderMapper;

    private static final SnowflakeIdWorker ORDER_NO_WORKER = new SnowflakeIdWorker(0L, 0L);

    public Endorsement findByNonce(String nonce) {
        return endorserMapper.findByNonce(nonce);
    }

    @Transactional(rollbackFor = Exception.class)
    public void createEndorsement(Order order, Endorsement endorsement) throws Exception {
        // An order id of 0 means the endorsement is not yet tied to an order; any other id reuses
        // that order, and the passed Order is then not written.
        if (endorsement.getOrderId() == 0) {
            // One shared worker, so calls in the same millisecond get distinct sequence numbers.
            long orderNo = ORDER_NO_WORKER.nextId();
            order.setOrderNo(String.valueOf(orderNo));
            String serialNumber = UUIDTools.generatorUUID();
            order.setSerialNumber(serialNumber);
            order.setCreateDate(DateUtil.localDateTime2Timestamp(LocalDateTime.now()));
            orderMapper.createOrder(order);
            // The id is read back from order after the insert, so the endorsement row references
            // the order just created.
            endorsement.setOrderId(order.getId());
        }
        endorserMapper.createEndorsement(endorsement);
    }


    public int modifyEndorsement(Endorsement endorsement) {
        return endorserMapper.modifyEndorsement(endorsement);
    }


    public List<EndorsementVo> getEndorsement(QueryVo queryVo, int page, int limit) {
        return endorserMapper.getEndorsement(queryVo, page, limit);
    }

    public int countEndorsement(QueryVo queryVo) {
        return endorserMapper.countEndorsement(queryVo);
    }
    public List<Endorsement> listByOrderId(Integer orderId) {
        return endorserMapper.listByOrderId(orderId);
    }

    public void batchUpdateStatus(List<Integer> endorsementIds) {
        endorserMapper.batchUpdateStatus(endorsementIds);
    }

    /**
     * Both updates commit or roll back together, so an order and its endorsement never end up in
     * different states.
     */
    @Transactional(rollbackFor = Exception.class)
    public void revokeEndorsement(Order order, Endorsement endorsement) throws Exception {
        orderMapper.modifyOrder(order);
        endorserMapper.modifyEndorsement(endorsement);
    }
}
