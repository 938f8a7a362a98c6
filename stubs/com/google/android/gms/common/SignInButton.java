// Stand-in for Google Play services base (com.google.android.gms.common.SignInButton): a plain
// button whose label follows the size and whose colours follow the colour scheme.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setSize(int buttonSize) {
        setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
    }

    public void setColorScheme(int colorScheme) {
        setBackgroundColor(colorScheme == COLOR_LIGHT ? Color.WHITE : 0xFF4285F4);
        setTextColor(colorScheme == COLOR_LIGHT ? Color.DKGRAY : Color.WHITE);
    }
}
