/*
 * Immutable request value holding just the instance id, fixed at construction.
 */
package app.session;

/**
 * Asks a token provider for a messaging session of one app instance.
 */
public class SessionRequest {
    public final String instanceId;

    public SessionRequest(String instanceId) {
        this.instanceId = instanceId;
    }
}
