/*
 * Immutable flag telling whether a session action is forced or normal; instances are built only
 * through the two factory methods.
 */
package app.support;

public final class SessionAction {
  public final boolean forced;

  private SessionAction(boolean forced) {
    this.forced = forced;
  }

  public static SessionAction forcedAction() {
    return new SessionAction(true);
  }

  public static SessionAction normalAction() {
    return new SessionAction(false);
  }
}
