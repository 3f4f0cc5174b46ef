// Stand-in for the Fortumo payment SDK's payment session (payments are not available here, so a session is never stored or completed).
package mp.lib.model;

import android.database.sqlite.SQLiteDatabase;

import mp.MpActivity;

public class Session {
    private String paymentCode;
    private String servicePath;
    private String serviceId;
    private String userId;
    private String productName;
    private String creditName;
    private String amount;
    private String currency;
    private String price;
    private int state;

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getServicePath() {
        return servicePath;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductName() {
        return productName;
    }

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void save(SQLiteDatabase db) {
    }

    public void notifyCompleted(MpActivity activity) {
    }
}
