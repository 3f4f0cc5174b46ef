package com.dorrefen.bk.account;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

import java.io.Serializable;

/**
 * Base of every login account. The type code set in the constructor picks the label in getTypeName
 * and the branch AccountManager takes when saving or resetting.
 */
public abstract class Account implements Serializable {
    protected final int mType;

    protected final String mName;

    final String mPassword;

    private String mLoginId;

    private boolean mDeveloper;

	public Account(int type, String name, String password) {
        mType = type;
        mName = name;
        mPassword = password;
    }

    public String getLoginId() {
        return mLoginId;
    }

    /**
	 * @returns the name or id of this account.
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @returns the password of this account.
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * The Type is used to recognize the type of the account.
	 * 
	 */
	public int getType() {
		return mType;
	}

    /**
     * The type key is a string representation of the type. Also used to persist the account type.
     *
     * @return Account type as string
     */
    public abstract String getTypeKey();

    /**
     * Maps the numeric type code to a label for reporting. Codes 0 to 4 are the only accepted
     * values; any other code throws.
     */
    String getTypeName() {
        switch (mType) {
            case 0:
                return "DEVICE";
            case 1:
                return "EMAIL";
            case 2:
                return "GOOGLE";
            case 3:
                return "FACEBOOK";
            case 4:
                return "APPLE";
            default:
                // An account built with a type outside 0 to 4 fails here, for instance when
                // reportAccountInfo runs.
                throw new DumbDeveloperException("Unexpected account Type");
        }
    }

    /**
	 * @returns true if the account has an expiration date.
	 */
	public boolean hasExpiration() {
		return false;
	};

    public void setLoginId(String id) {
        mLoginId = id;
    }

    /**
     * @returns true if the account belongs to a developer, who gets the extra settings.
     */
    public boolean isDeveloper() {
        return mDeveloper;
    }

    public void setDeveloper(boolean developer) {
        mDeveloper = developer;
    }

    /**
     * @returns the e-mail address of the account: the name of an e-mail account, else none.
     */
    public String getEmailAddress() {
        return mType == 1 ? mName : null;
    }

    /**
     * @returns an id of the account, unique per type and name.
     */
    public String getId() {
        return getTypeKey() + ":" + mName;
    }

    /**
     * @returns the key under which a setting of this account is kept.
     */
    public String getScopedKey(String base) {
        return getTypeKey() + ":" + mName + ":" + base;
    }
}
