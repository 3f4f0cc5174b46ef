package events;

/**
 * Posted when a login flow ended, successful or not.
 */
public class LoginFinishedEvent {
}
