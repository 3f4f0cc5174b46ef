// Stand-in for the Facebook SDK's CallbackManager (Facebook login is not available here).
package com.facebook;

/**
 * Has no onActivityResult method, unlike the SDK's CallbackManager.
 */
public interface CallbackManager {
}
