package com.caltetix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch. A click toggles it and tells the listener the new state; setChecked only sets
 * the state and tells no one.
 */
public class UISwitchButton extends CheckBox {
    private switchButtonListener listener;

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwitchButtonListener(switchButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Called by a click (performClick), before any OnClickListener runs.
     */
    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            if (isChecked()) {
                listener.onButton();
            } else {
                listener.offButton();
            }
        }
    }

    public interface switchButtonListener {
        /**
         * Switched off by a click.
         */
        void offButton();

        /**
         * Switched on by a click.
         */
        void onButton();
    }
}
