/*
 * An edit text that shows a clear icon in its right compound-drawable slot and empties the field
 * when a touch is released over that icon. init installs a touch listener, a text watcher and a
 * focus listener on the view itself. Each of them goes through manageClearButton, addClearButton
 * or removeClearButton to decide whether the icon is shown, then forwards the event to any
 * listener set through this class's own setters. With alwaysDisplay false the icon follows whether
 * there is text. With it true the icon is added on focus gain or on edits, and removed on focus
 * loss or after a clear. While an error is set, the right slot keeps whatever drawable it already
 * holds.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorneza.app.R;

public class SearchEditText extends AppCompatEditText {

    /**
     * The clear icon, loaded once in init with bounds set to its intrinsic size, because
     * setCompoundDrawables draws a drawable using the bounds it already has.
     */
    private Drawable imgX;
    private OnClearClickListener onClearClickListener;
    private OnTextChangedListener onTextChangedListener;
    private OnFocusChangeListener onFocusChangeListener;
    private boolean alwaysDisplay = false;//是否总是显示清除按钮

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setAlwaysDisplay(boolean alwaysDisplay) {
        this.alwaysDisplay = alwaysDisplay;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }

    public void setOnClearClickListener(OnClearClickListener onClearClickListener) {
        this.onClearClickListener = onClearClickListener;
    }

    /**
     * This overload takes the nested OnFocusChangeListener type, so it only stores a callback and
     * does not replace the View focus listener that init installs; the stored callback runs after
     * the icon has been updated.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * Called from every constructor, after field initializers, so alwaysDisplay is still false
     * here and the icon starts visible only when there is initial text; imgX must be loaded before
     * manageClearButton, which reads it.
     */
    void init() {
        imgX = getResources().getDrawable(R.mipmap.ic_search_clean);
        imgX.setBounds(0, 0, imgX.getIntrinsicWidth(), imgX.getIntrinsicHeight());
        manageClearButton();
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SearchEditText et = SearchEditText.this;

                // With the right slot empty there is no icon to hit, so the touch is left to the
                // normal text handling; every path returns false so the EditText still moves the
                // cursor and takes focus.
                if (et.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit area is the strip to the right of width minus right padding minus icon
                // width; for example width 600, paddingRight 20 and an icon 48 wide clear on
                // release at x above 532.
                if (event.getX() > et.getWidth() - et.getPaddingRight() - imgX.getIntrinsicWidth()) {
                    // Clearing fires afterTextChanged, which removes the icon when alwaysDisplay
                    // is false but re-adds it when true, hence the explicit removal that follows.
                    et.setText("");
                    if (alwaysDisplay) {
                        removeClearButton();
                    }
                    if (onClearClickListener != null) {
                        onClearClickListener.OnClearClick();
                    }
                }
                return false;
            }
        });
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from code, so the icon tracks the
                // current text.
                manageClearButton();
            }
        });
        // Naming View.OnFocusChangeListener picks the View setter rather than this class's
        // overload of the same name.
        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (alwaysDisplay) {
                        removeClearButton();
                    }
                } else {
                    manageClearButton();
                }
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

    }

    /**
     * Decides visibility: always shown when alwaysDisplay is set, otherwise shown only for
     * non-empty text (TextUtils.isEmpty treats null as empty).
     */
    void manageClearButton() {
        if (alwaysDisplay) {
            addClearButton();
        } else {
            if (TextUtils.isEmpty(getText())) {
                removeClearButton();
            } else {
                addClearButton();
            }
        }
    }

    /**
     * Keeps the left, top and bottom drawables; while getError() is non-null the right slot is
     * left as it is, so the error icon is not replaced.
     */
    void addClearButton() {
        this.setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                getError() == null ? imgX : getCompoundDrawables()[2],
                getCompoundDrawables()[3]);
    }

    /**
     * Mirrors addClearButton: it empties the right slot only when no error is set.
     */
    void removeClearButton() {
        this.setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                getError() == null ? null : getCompoundDrawables()[2],
                getCompoundDrawables()[3]);
    }

    public interface OnClearClickListener {
        void OnClearClick();
    }

    public interface OnFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
