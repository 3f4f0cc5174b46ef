/*
 * Holds the product id of one purchase, set once at construction and readable by any caller.
 */
package purchase;

/**
 * One purchase as trackers follow it from request to result: the product and the store's order.
 */
public class PurchaseRequest {
    public final String productId;

    public PurchaseRequest(String productId) {
        this.productId = productId;
    }
}
