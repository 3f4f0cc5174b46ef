// Stand-in for the Facebook SDK's CallbackManager implementation (an R8-renamed class; Facebook login is not available here).
package com.facebook;

public class m_2 implements CallbackManager {
}
