/*
 * Masks an editable text field's contents and switches between masked and plain display when the
 * user taps the icon at its right edge. Each constructor calls init, which picks the icon pair
 * from a style attribute, places the icon and masks the text. A touch listener then sends taps
 * near the right edge to hideShowPassword, which swaps the transformation method and the icon
 * together and notifies an optional listener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorneza.app.R;

public class PasswordEditText extends AppCompatEditText {

    /**
     * Icon pair shown in the right compound-drawable slot; which image set fills them depends on
     * bgBlackStyle.
     */
    private Drawable hideDrawable, showDrawable;
    private boolean bgBlackStyle = true;
    private OnActionClickListener onActionClickListener;

    /**
     * Called after every toggle in either direction, with no argument saying which state was
     * reached.
     */
    public interface OnActionClickListener{
        void OnClick();
    }

    public PasswordEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, @Nullable AttributeSet attrs){
        if(null != attrs){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
            // Reads index 0 of the PasswordEditText styleable; when the attribute is absent the
            // value stays true and the dark-background icons are used.
            bgBlackStyle = typedArray.getBoolean(0, true);
            if(bgBlackStyle){
                hideDrawable = getResources().getDrawable(R.mipmap.ic_password_close);
                showDrawable = getResources().getDrawable(R.mipmap.ic_password_open);
            }else{
                hideDrawable = getResources().getDrawable(R.mipmap.ic_password_close_white);
                showDrawable = getResources().getDrawable(R.mipmap.ic_password_open_white);
            }
            typedArray.recycle();
        }else{
            // Without attributes, fall back to the default (black background) icons
            hideDrawable = getResources().getDrawable(R.mipmap.ic_password_close);
            showDrawable = getResources().getDrawable(R.mipmap.ic_password_open);
        }
        // Bounds must be set here because setCompoundDrawables draws each drawable with its own
        // bounds, which are otherwise empty.
        hideDrawable.setBounds(0, 0, hideDrawable.getIntrinsicWidth(), hideDrawable.getIntrinsicHeight());
        showDrawable.setBounds(0, 0, showDrawable.getIntrinsicWidth(), showDrawable.getIntrinsicHeight());
        // The field starts masked, so the right slot gets hideDrawable to match the
        // PasswordTransformationMethod set just after.
        showPassword();

        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PasswordEditText et = PasswordEditText.this;
                if (et.getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A tap counts only on release and only when its x lies within one icon
                        // width of the right padding edge; e.g. width 300, right padding 10 and
                        // icon 40 mean x must be above 250.
                        boolean touchable = event.getX() > et.getWidth() - et.getPaddingRight() - hideDrawable
                                .getIntrinsicWidth();
                        if (touchable) {
                            hideShowPassword();
                        }
                    }
                }
                // Returning false lets the view's own touch handling still run after the toggle.
                return false;
            }
        });
    }

    void hideShowPassword(){
        // Compares against the shared singleton instance, so any other transformation method
        // counts as unmasked and the next tap masks the text.
        if(getTransformationMethod() == PasswordTransformationMethod.getInstance()){
            hidePassword();
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            if(onActionClickListener!=null) onActionClickListener.OnClick();
        }else{
            showPassword();
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            if(onActionClickListener!=null) onActionClickListener.OnClick();
        }
    }

    void hidePassword(){
        // Keeps the left, top and bottom drawables; while an error is set, the right slot holds
        // the error icon and is left unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getError()
                == null ? showDrawable : getCompoundDrawables
                ()[2], getCompoundDrawables()[3]);
    }

    void showPassword(){
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getError()
                == null ? hideDrawable : getCompoundDrawables
                ()[2], getCompoundDrawables()[3]);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener){
        this.onActionClickListener = onActionClickListener;
    }
}
