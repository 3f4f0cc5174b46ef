/*
 * Immutable pair of instance id and token; both fields are final and set only by the constructor.
 */
package app.session;

/**
 * The messaging session a token provider created: the instance id and its token.
 */
public class SessionResult {
    public final String instanceId;
    public final String token;

    public SessionResult(String instanceId, String token) {
        this.instanceId = instanceId;
        this.token = token;
    }
}
