/*
 * Checks how a login response with a clientCommand, or with a player who has no habitat, ends in a
 * thrown NetworkClientCommand. Each test builds its response with LoginResponseTest's helpers and
 * passes it through a binary plist round trip into a freshly opened session. apply catches the
 * exception that results.
 */
package com.dorrefen.bk.model;

import static com.dorrefen.bk.model.LoginResponseTest.a;
import static com.dorrefen.bk.model.LoginResponseTest.d;
import static com.dorrefen.bk.model.LoginResponseTest.login;
import static com.dorrefen.bk.model.LoginResponseTest.openSession;
import static com.dorrefen.bk.model.LoginResponseTest.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dd.plist.NSDictionary;
import com.dorrefen.engine.net.NetworkClientCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** A response carrying a clientCommand ends, once applied, in a NetworkClientCommand with its message. */
@RunWith(RobolectricTestRunner.class)
public class ClientCommandTest {

    /**
     * Returns the NetworkClientCommand that applyResponse throws and fails the test if the call
     * returns normally; the return null after fail only satisfies the compiler, because fail
     * throws.
     */
    static NetworkClientCommand apply(NSDictionary response) throws Exception {
        try {
            openSession().applyResponse(roundTrip(response), new ArrayList());
        } catch (NetworkClientCommand e) {
            return e;
        }
        fail("no NetworkClientCommand");
        return null;
    }

    @Test
    public void clientCommandEndsInItsMessage() throws Exception {
        NSDictionary response = login(new Date(), d("Player", a(d("id", 7, "nick", "Brennus", "habitatArray", a(10)))));
        // The command sits at the top level of the response, beside Data, with action 1 and the
        // message the asserts expect back.
        response.put("clientCommand", d("action", 1, "message", "The world is closed for maintenance."));

        NetworkClientCommand e = apply(response);
        assertEquals("The world is closed for maintenance.", e.getMessage());
        assertEquals(1, e.getClientCommand().action);
        assertEquals("The world is closed for maintenance.", e.getClientCommand().message);
    }

    @Test
    public void playerWithoutCastleEndsInNoCastleMessage() throws Exception {
        // An empty habitatArray and no clientCommand key: the thrown exception then carries a
        // fixed message and getClientCommand returns null.
        NSDictionary response = login(new Date(), d("Player", a(d("id", 7, "nick", "Brennus", "habitatArray", a()))));

        NetworkClientCommand e = apply(response);
        assertEquals("You have no castle left. Do you want to start anew?", e.getMessage());
        assertNull(e.getClientCommand());
    }
}
