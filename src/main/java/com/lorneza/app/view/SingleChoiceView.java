/*
 * A row view that inflates a layout into itself and implements Checkable by delegating the checked
 * state, toggling and its text to the CheckedTextView inside that layout, so anything driving it
 * as a Checkable changes that inner view.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.lorneza.app.R;

public class SingleChoiceView extends RelativeLayout implements Checkable {
    private CheckedTextView checkedTextView;

    public SingleChoiceView(Context context) {
        super(context);
        initView(context);
    }

    public SingleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, inflate returns this view as the root, so findViewById searches
        // the inflated children; the cast requires the view with that id to be a CheckedTextView.
        checkedTextView = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.list_item_open, this, true).findViewById(R.id.check_text_list_item);
    }

    public void setContent(String content) {
        checkedTextView.setText(content);
    }

    @Override
    public void setChecked(boolean checked) {
        checkedTextView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkedTextView.isChecked();
    }

    @Override
    public void toggle() {
        checkedTextView.toggle();
    }
}
