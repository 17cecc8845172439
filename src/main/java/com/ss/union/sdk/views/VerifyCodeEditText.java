/*
 * Draws a one-line code input itself rather than through EditText: onDraw lays the text out one
 * character per cell, the constructor hides the platform cursor, and the text watcher turns edits
 * into the start and finish callbacks and clears the error state. applyConfig stores the Builder
 * and pushes its length, input type, background and text size into the EditText; onDraw reads the
 * remaining Builder fields on every draw. showErrorState and the watcher share the error flag,
 * which only the next text change clears.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A code input drawn as codeLength cells side by side, each with its character, an underline
 * (normal, focus or error colour) and a cursor line in the cell being typed. It reports when the
 * first character is typed and when all cells are filled.
 */
public class VerifyCodeEditText extends EditText {

    /**
     * Receives the whole code once its length reaches the configured codeLength.
     */
    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }

    /**
     * Told when an edit leaves the text made wholly of newly inserted characters, such as the
     * first character typed into an empty field.
     */
    public interface OnTextEditorStartListener {
        void onTextEditorStart();
    }

    /** Look and length. Sizes: cursorHeight and lineHeight in dp, textSize in sp. */
    public static class Builder {
        boolean cursorVisible = true;
        boolean underlineVisible = true;
        int cursorColor = Color.BLACK;
        int cursorHeight = 24;
        int backgroundColor = Color.TRANSPARENT;
        int normalLineColor = Color.GRAY;
        int focusLineColor = Color.BLACK;
        int errorColor = Color.RED;
        int textSize = 16;
        int codeLength = 4;
        /**
         * Left at 0, so a default Builder gives a digit-only input.
         */
        int inputType;
        int lineHeight = 1;

        public Builder cursorVisible(boolean visible) {
            cursorVisible = visible;
            return this;
        }

        public Builder underlineVisible(boolean visible) {
            underlineVisible = visible;
            return this;
        }

        public Builder cursorColor(int color) {
            cursorColor = color;
            return this;
        }

        public Builder cursorHeight(int dp) {
            cursorHeight = dp;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder normalLineColor(int color) {
            normalLineColor = color;
            return this;
        }

        public Builder focusLineColor(int color) {
            focusLineColor = color;
            return this;
        }

        public Builder textSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder codeLength(int length) {
            codeLength = length;
            return this;
        }

        /** 0: digits only; any other value: any characters. */
        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder lineHeight(int dp) {
            lineHeight = dp;
            return this;
        }

        public Builder errorColor(int color) {
            errorColor = color;
            return this;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held by reference: later changes to this same Builder reach onDraw at the next redraw, but
     * its length, input type, background and text size take effect only through another
     * applyConfig.
     */
    private Builder config = new Builder();
    /**
     * Set by showErrorState; any text change, clearText included, resets it.
     */
    private boolean error;
    private OnTextFinishListener finishListener;
    private OnTextEditorStartListener startListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cursor that onDraw paints replaces the platform one, and long-click is off so no
        // text selection menu opens over the cells.
        setCursorVisible(false);
        setLongClickable(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires when the new text equals the inserted run: typing into an empty field
                // gives length 1, count 1 and fires, while a second character gives length 2,
                // count 1 and does not. A setText of a non-empty string also fires.
                if (s.length() > 0 && s.length() == count && startListener != null) {
                    startListener.onTextEditorStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                error = false;
                invalidate();
                // The LengthFilter keeps the text at most codeLength long, so with codeLength 4
                // this fires on the fourth character and again on any later edit that leaves four.
                if (s.length() == config.codeLength && finishListener != null) {
                    finishListener.onTextFinish(s.toString());
                }
            }
        });
        applyConfig(config);
    }

    public void applyConfig(Builder builder) {
        config = builder;
        // Replaces every earlier input filter; typed or pasted text past codeLength is cut off.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.codeLength)});
        setInputType(builder.inputType == 0 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        setBackgroundColor(builder.backgroundColor);
        // Set in sp here; onDraw reads it back in pixels through getTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        finishListener = listener;
    }

    public void setOnTextEditorStartListener(OnTextEditorStartListener listener) {
        startListener = listener;
    }

    /** Focuses the input and opens the keyboard. */
    public void startInput() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void clearText() {
        setText("");
    }

    /** Underlines in the error colour until the text changes. */
    public void showErrorState() {
        error = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        int length = config.codeLength;
        // Example: a width of 400 px and codeLength 4 give cells of 100 px, centred at 50, 150,
        // 250 and 350.
        float cell = (float) getWidth() / length;
        float density = getResources().getDisplayMetrics().density;
        float lineHeight = config.lineHeight * density;
        // Line height is in dp, so with density 2 a lineHeight of 1 gives a 2 px bar whose bottom
        // edge meets the view's bottom.
        float bottom = getHeight() - lineHeight;
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the glyphs vertically: ascent is negative, so ascent -30 and descent 8 put the
        // baseline 11 px below the middle.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < length; i++) {
            float center = cell * i + cell / 2f;
            if (i < text.length()) {
                paint.setColor(getCurrentTextColor());
                canvas.drawText(text.substring(i, i + 1), center, baseline, paint);
            }
            if (config.underlineVisible) {
                // The error colour covers every cell; otherwise only the next empty cell gets the
                // focus colour, so a full code shows none.
                paint.setColor(error ? config.errorColor
                        : (isFocused() && i == text.length()) ? config.focusLineColor : config.normalLineColor);
                // Insets each underline by an eighth of the cell on both sides, 12.5 px for a 100
                // px cell, leaving gaps between the bars.
                float gap = cell / 8f;
                canvas.drawRect(cell * i + gap, bottom, cell * (i + 1) - gap, bottom + lineHeight, paint);
            }
        }
        // The cursor sits in the next empty cell and disappears once all cells are filled.
        if (config.cursorVisible && isFocused() && text.length() < length) {
            float x = cell * text.length() + cell / 2f;
            float half = config.cursorHeight * density / 2f;
            paint.setColor(config.cursorColor);
            // The bar is 2 dp wide (density px on each side of the cell centre) and cursorHeight
            // dp tall, centred vertically.
            canvas.drawRect(x - density, getHeight() / 2f - half, x + density, getHeight() / 2f + half, paint);
        }
    }
}
