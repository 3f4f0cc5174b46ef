/*
 * Part of the game-server stand-in (see GameServer): the login server's accounts. A device account
 * is made on the device's first contact (login = device id, password = the hash the client sends);
 * an e-mail account by making a device account portable, or from the catalogue's seed. Passwords
 * are kept as the hashes the client sends.
 */
package gameserver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Accounts {

    public static class Account {
        public String login;
        public String password;
        public String email;
        /** The player of this account in each world it plays, by world id. */
        public final Map<Integer, Integer> players = new HashMap<>();
        /** The time a lost password was last asked for. */
        long recoveryRequested;

        Account(String login, String password) {
            this.login = login;
            this.password = password;
        }
    }

    private final Map<String, Account> byLogin = new HashMap<>();

    Accounts(Catalogue catalogue) {
        for (Catalogue.SeedAccount seed : catalogue.accounts()) {
            Account account = new Account(seed.email, seed.password);
            account.email = seed.email;
            byLogin.put(seed.email, account);
        }
    }

    public synchronized Account byLogin(String login) {
        return login == null ? null : byLogin.get(login.toLowerCase(Locale.US));
    }

    /**
     * The account the request's login and password name. A device that logs in with its own id
     * for the first time gets a new account; a wrong password finds none.
     */
    public synchronized Account find(Map<String, String> params) {
        String login = params.get("login");
        String password = params.get("password");
        if (login == null || password == null) {
            return null;
        }
        Account account = byLogin.get(login.toLowerCase(Locale.US));
        if (account == null && login.equals(params.get("deviceId"))) {
            account = new Account(login, password);
            byLogin.put(login.toLowerCase(Locale.US), account);
        }
        return account != null && account.password.equals(password) ? account : null;
    }

    /** Gives the account an e-mail login; the device login ends. */
    synchronized void makePortable(Account account, String email, String password) throws GameServer.Refusal {
        String login = email.toLowerCase(Locale.US);
        if (byLogin.containsKey(login)) {
            throw new GameServer.Refusal("The email has already been used");
        }
        byLogin.remove(account.login.toLowerCase(Locale.US));
        account.login = login;
        account.email = login;
        account.password = password;
        byLogin.put(login, account);
    }
}
