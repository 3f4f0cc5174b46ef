/*
 * Part of the game-server stand-in (see GameServer): the login server's actions (the world list
 * and the e-mail account forms) and a world's LoginAction/token, which opens the world session.
 */
package gameserver;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static gameserver.GameServer.dict;

class LoginActions {

    private static final long TWO_HOURS = 2 * 3600000L;

    static void register(GameServer server) {
        server.onLogin("worlds", request -> {
            Accounts.Account account = request.account;
            if (account == null) {
                throw new GameServer.Refusal("login invalid");
            }
            List<NSDictionary> available = new ArrayList<>();
            List<NSDictionary> connected = new ArrayList<>();
            for (World world : server.worlds.values()) {
                available.add(dict("id", String.valueOf(world.id), "name", world.name, "url", server.worldUrl(world.id),
                        "mapURL", server.url("/map/" + world.id), "language", world.entry.language,
                        "country", world.entry.country));
                if (account.players.containsKey(world.id)) {
                    connected.add(dict("id", String.valueOf(world.id), "lastLoginDate", new Date(world.now())));
                }
            }
            return dict("time", new Date(), "allAvailableWorlds", available, "loginConnectedWorlds", connected,
                    "facebookLoginSwitchOn", false, "googleLoginSwitchOn", false, "featureHelpshift", true);
        });
        server.onLogin("LoginAction/checkValidLogin", request -> {
            Accounts.Account account = server.accounts.byLogin(request.get("login"));
            if (account == null) {
                throw new GameServer.Refusal("Login does not exist.");
            }
            if (!account.password.equals(request.get("password"))) {
                throw new GameServer.Refusal("login invalid");
            }
            return dict();
        });
        server.onLogin("LoginAction/lostPassword", request -> {
            Accounts.Account account = server.accounts.byLogin(request.get("login"));
            if (account == null || account.email == null) {
                throw new GameServer.Refusal("Login does not exist.");
            }
            if (System.currentTimeMillis() - account.recoveryRequested < TWO_HOURS) {
                throw new GameServer.Refusal("Already requested password in the last two hours.");
            }
            account.recoveryRequested = System.currentTimeMillis();
            return dict();
        });
        server.onLogin("LoginAction/changePassword", request -> {
            if (request.account == null) {
                throw new GameServer.Refusal("login invalid");
            }
            request.account.password = request.get("newPassword");
            return dict();
        });
        server.onLogin("LoginAction/makeAccountPortable", request -> {
            if (request.account == null) {
                throw new GameServer.Refusal("login invalid");
            }
            server.accounts.makePortable(request.account, request.get("email"), request.get("newPassword"));
            return dict();
        });
        server.onLogin("LoginAction/refreshSession", request -> {
            if (request.account == null) {
                throw new GameServer.Refusal("No session.");
            }
            return dict();
        });
        server.onLogin("NotificationAction/setDeviceToken", request -> dict());
        server.onWorld("LoginAction/token", request -> {
            if (request.player == null) {
                throw new GameServer.Refusal("login invalid");
            }
            return dict();
        });
    }
}
