package com.dorrefen.bk.account;

import com.dorrefen.bk.model.BkDeviceDate;

/**
 * An email account represents a user player account registered with a valid email address.
 */
public class EmailAccount extends Account {

    private static final long serialVersionUID = 1L;

    /**
     * Null means the account never expires; see hasExpiration.
     */
    private BkDeviceDate mExpirationDate;

    public EmailAccount(String email, String password) {
        super(1, email, password);
    }

    @Override
    public String getTypeKey() {
        return AccountManager.Type.EMAIL.name();
    }

    /**
     * @return true if the account has an expiration date.
     */
    public boolean hasExpiration() {
        return null != mExpirationDate;
    }

    /**
     * @return the expiration date of the account.
     */
    public BkDeviceDate getExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Set the expiration date of the account.
     */
    public void setExpirationDate(BkDeviceDate date) {
        mExpirationDate = date;
    }
}
