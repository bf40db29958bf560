package cn.com.ixvolio.ccms.entity;

/**
 * A row of the endorser's list: an endorsement with its order's number.
 */
public class EndorsementVo extends Endorsement {

    /**
     * Not part of Endorsement; it is set alongside it for display.
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
