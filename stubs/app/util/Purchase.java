// Stand-in for an in-app billing purchase: its order id and purchase token.
package app.util;

public class Purchase {

    private final String orderId;
    private final String purchaseToken;

    public Purchase(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
