/*
 * Creates sessions from requests, toggles auto-init, deletes the instance and fetches an id as a
 * Task.
 */
package app.messaging;

import com.google.android.gms.tasks.Task;

import app.session.SessionRequest;
import app.session.SessionResult;

public interface TokenProvider {
    SessionResult createSession(SessionRequest sessionRequest);

    Task setAutoInitEnabled(boolean enabled);

    void deleteInstance();

    Task getId();
}
