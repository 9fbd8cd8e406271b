// Stand-in for GridPasswordView (com.jungly:gridpasswordview): a row of password cells, one
// character each, typed into through a hidden input view. The listener hears every change and the
// completed password once all cells are filled.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends LinearLayout {
    /**
     * Fixed at six here; the library reads the length from the view's gpvPasswordLength attribute,
     * six by default.
     */
    private static final int PASSWORD_LENGTH = 6;
    private static final String TRANSFORMATION = "\u25CF";

    private final TextView[] cells = new TextView[PASSWORD_LENGTH];
    private EditText inputView;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public interface OnPasswordChangedListener {

        // After every change of the password.
        void onTextChanged(String psw);

        // When all cells are filled.
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        // attrs only reach LinearLayout; the library's own attributes (length, colours, divider
        // lines, password type) are ignored by this stub.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        initViews(context);
    }

    private void initViews(Context context) {
        OnClickListener focusOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        };
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setOnClickListener(focusOnClick);
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            cells[i] = cell;
        }
        // The input view takes the keys; it is one pixel wide and shows nothing itself.
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackground(null);
        inputView.setCursorVisible(false);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                showPassword(password);
                if (listener != null) {
                    listener.onTextChanged(password);
                    if (password.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(password);
                    }
                }
            }
        });
        addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        setOnClickListener(focusOnClick);
    }

    private void showPassword(String password) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            String c = i < password.length() ? String.valueOf(password.charAt(i)) : "";
            cells[i].setText(passwordVisible || c.isEmpty() ? c : TRANSFORMATION);
        }
    }

    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        showPassword(inputView.getText().toString());
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    // Gives the input view the focus and opens the soft keyboard on it.
    private void forceInputViewGetFocus() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
