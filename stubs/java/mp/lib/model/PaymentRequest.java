// Stand-in for the Fortumo payment SDK's payment request: its code, product, type and items.
package mp.lib.model;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequest {
    private final String paymentCode;
    private final List<Item> items = new ArrayList<>();
    private int type;
    private boolean hasCredits;

    public PaymentRequest(String paymentCode, String productName) {
        this.paymentCode = paymentCode;
        items.add(new Item(productName));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHasCredits(boolean hasCredits) {
        this.hasCredits = hasCredits;
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public static class Item {
        private final String productName;
        private String creditName;

        Item(String productName) {
            this.productName = productName;
        }

        public void setCreditName(String creditName) {
            this.creditName = creditName;
        }
    }
}
