/*
 * Adds nothing to SwitchCompat: both constructors pass straight to it, so a switch built in code
 * or from XML behaves as a plain SwitchCompat.
 */
package com.dramelor.sdk.view.SwitchButton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of the search filters.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
