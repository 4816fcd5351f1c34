/*
 * Builds a horizontal row in code: an EditText taking all spare width and an ImageView after it. A
 * TextWatcher shows the icon while there is text and hides it when the field is empty. Tapping the
 * icon empties the field, which hides the icon through the same watcher. The icon has no image
 * until setClearIcon is called.
 */
package com.caltetix.marsbase.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A one-line text field with an icon at its end that clears it; the icon shows while there is
 * text.
 */
public class WithClearIconEditText extends LinearLayout {
    private final EditText editText;
    private final ImageView clearIcon;

    public WithClearIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // Removes the field's own background, so it draws no underline or box of its own.
        editText.setBackgroundDrawable(null);
        // Width 0 with weight 1 lets the field take whatever width the icon leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clearIcon = new ImageView(context);
        // Hidden at first to match the empty field, since the watcher updates it only on later
        // changes.
        clearIcon.setVisibility(GONE);
        addView(clearIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearIcon.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * setText fires the watcher, so the icon follows the new text.
     */
    public void setEditText(String text) {
        editText.setText(text);
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setClearIcon(int resId) {
        clearIcon.setImageResource(resId);
    }
}
