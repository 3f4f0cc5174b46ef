// Stand-in for the Facebook SDK's login button view (Facebook login is not available here).
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button in this stub: clicking it starts no login, unlike the SDK's LoginButton.
 */
public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
