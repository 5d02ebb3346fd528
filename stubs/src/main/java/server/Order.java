/* Replacement server (own code): one payment order as the replacement server keeps it in memory. */
package server;

/** An order made by createOrder; verifyPurchase marks it paid. */
public final class Order {
    public final String orderNo;
    public final String cpOrderNo;
    public final String goodsId;
    public final String amount;
    public final String uid;
    public final String type;
    public boolean paid;
    public String purchaseToken;

    Order(String orderNo, String cpOrderNo, String goodsId, String amount, String uid, String type) {
        this.orderNo = orderNo;
        this.cpOrderNo = cpOrderNo;
        this.goodsId = goodsId;
        this.amount = amount;
        this.uid = uid;
        this.type = type;
    }
}
