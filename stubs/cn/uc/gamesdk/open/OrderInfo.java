/* Stand-in for the UC game SDK's OrderInfo: the order that pay created (event 7). */
package cn.uc.gamesdk.open;

public class OrderInfo {

    private final String orderId;
    private final String orderAmount;

    public OrderInfo(String orderId, String orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /** The stand-in takes no payment: no pay way. */
    public int getPayWay() {
        return 0;
    }

    public String getPayWayName() {
        return "unpaid";
    }
}
