package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input that shows its text in space-separated groups while the user types: a phone number
 * (phone input type) as 3-4-4 ("138 1234 5678"), anything else, such as an ID card number, as
 * 6-8-4. getRealText gives the text without the spaces.
 */
public class LGFormattedEditText extends EditText {
    private static final int[] PHONE_GROUPS = {3, 4, 4};
    private static final int[] CARD_GROUPS = {6, 8, 4};

    /**
     * This is set while format rewrites the text, so the watcher ignores the change that format
     * itself causes.
     */
    private boolean formatting;

    public LGFormattedEditText(Context context) {
        this(context, null);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
    }

    /** The text without display spaces, or null when the field is empty. */
    public String getRealText() {
        String real = getText().toString().replace(" ", "");
        return real.isEmpty() ? null : real;
    }

    private void format(Editable s) {
        String text = s.toString();
        // With no selection this can be -1. The Math.max below treats that as the start of the
        // text.
        int cursor = getSelectionEnd();
        // Characters (spaces excluded) before the cursor, to put it back after the same one.
        int charsBefore = 0;
        for (int i = 0; i < Math.max(cursor, 0) && i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                charsBefore++;
            }
        }
        String real = text.replace(" ", "");
        int[] groups = (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE
                ? PHONE_GROUPS : CARD_GROUPS;
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        int index = 0;
        for (int g = 0; index < real.length(); g++) {
            // After the last group size, all remaining characters go into one final group. A
            // 20-character card number gives 6-8-4 and then a group of 2.
            int size = g < groups.length ? groups[g] : real.length();
            if (formatted.length() > 0) {
                formatted.append(' ');
            }
            for (int i = 0; i < size && index < real.length(); i++, index++) {
                formatted.append(real.charAt(index));
                // The cursor goes back just after the same typed character. For example, a cursor
                // after "1381" in "1381234" has charsBefore 4 and lands at 5 in "138 1234". With
                // charsBefore 0 it stays at the start.
                if (index + 1 == charsBefore) {
                    newCursor = formatted.length();
                }
            }
        }
        // The text is rewritten only when it differs, so an already formatted text keeps the
        // user's cursor.
        if (!formatted.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            // min keeps the cursor inside the new text.
            setSelection(Math.min(newCursor, s.length()));
        }
    }
}
