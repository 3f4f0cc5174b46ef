package com.dorrefen.bk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * Navigation button with a label, an icon and an optional notificator.
 */
public class NavbuttonView extends RelativeLayout {

    private final boolean notifications;

    public NavbuttonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_nav_button, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavbuttonView);
        TextView label = (TextView) findViewById(R.id.label);
        // Styleable indices are hard-coded; they must match the attribute order of
        // R.styleable.NavbuttonView.
        label.setText(typedArray.getResourceId(2, 0));
        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(typedArray.getResourceId(1, 0));
        notifications = typedArray.getBoolean(0, false);
        // The notificator is only inflated when the attribute is set; otherwise setNotificator
        // finds no view and throws.
        if (notifications) LayoutInflater.from(context).inflate(R.layout.view_nav_button_notificator, this);
        typedArray.recycle();
    }

    public void setNotificator(String string, int visibility) {
    	TextView view = (TextView) findViewById(R.id.notificator);
    	view.setVisibility(visibility);
        view.setText(string);
    }

    /** Sets the badge text; a button without a notificator (attribute off) shows none. */
    public void setBadge(String text, int visibility) {
        if (findViewById(R.id.notificator) != null) {
            setNotificator(text, visibility);
        }
    }

    /** Shows the count on the badge, hidden while it is 0. */
    public void setNotificator(int count) {
        setBadge(String.valueOf(count), count > 0 ? VISIBLE : INVISIBLE);
    }

    /** One badge for two counts (messages and reports on small screens): their sum. */
    public void setNotificators(int first, int second) {
        setNotificator(first + second);
    }
}
