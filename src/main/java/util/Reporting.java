/*
 * Writes the account's type key, or null when there is no account, and the info map's toString to
 * the app log under the Reporting tag.
 */
package util;

import com.dorrefen.bk.account.Account;

import app.util.AppLogger;

import java.util.Map;

/**
 * Attaches account details to later error reports. Crash reporting is not part of this build, so
 * the details only go to the log.
 */
public final class Reporting {

    private Reporting() {
    }

    public static void reportAccount(Account account, Map<String, String> accountInfo) {
        AppLogger.logInfo("Reporting", "account " + (account != null ? account.getTypeKey() : null) + " " + accountInfo);
    }
}
