/*
 * Shows an optional label above a list of toggleable options, each an Action built from parallel
 * name and value arrays. Label, names, values and position can come from XML attributes; initViews
 * inflates the layout, wires list clicks to flip an item's selection and notify the listener, then
 * loads the arrays into the adapter. setSelectValue marks items whose value matches, and
 * getSelectValues reads back getType of each selected Action.
 */
package com.lorneza.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.fragment.adapter.ActionAdapter;
import com.lorneza.app.model.Action;
import com.lorneza.app.view.listview.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

public class MultiChoiceView extends LinearLayout {
	private String[] mNames;
	private String[] mValues;
	private boolean mIsSingle;
	private String mLabel;
	private BaseAdapter mAdapter;
	private TextView mLabelView;
	private ListView mValueList;
	private int mPosition;
	private OnItemSelectedListener mOnItemSelectedListener;

	public MultiChoiceView(Context context) {
		super(context);
		initViews(context, null);
	}

	public MultiChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	@SuppressWarnings("unused")
	public MultiChoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MultiChoiceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read by index within the MultiChoiceView styleable: 0 label, 1 names,
			// 3 values, 2 position with -1 when absent.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiChoiceView);
			mLabel = a.getString(0);
			mNames = toStringArray(a.getTextArray(1));
			mValues = toStringArray(a.getTextArray(3));
			mPosition = a.getInt(2, -1);
			// The TypedArray must not be read after recycle, so every value is copied out first.
			a.recycle();
		}
		// Inflation attaches to this layout, so the lookups below search the inflated children.
		inflate(getContext(), R.layout.layout_choice_view, this);
		mLabelView = (TextView) findViewById(android.R.id.text1);
		mValueList = (ListView) findViewById(android.R.id.list);
		// The handler reads mAdapter only when clicked, so it works although the adapter is
		// created further down.
		mValueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles rather than sets, so a second click deselects; the listener receives the
				// state after the toggle.
				mAdapter.invertSelected(position);
				if (mOnItemSelectedListener != null)
					mOnItemSelectedListener.onItemSelected(MultiChoiceView.this, position, mAdapter.getItemSelected(position));
			}
		});
		Log.d("mLabel " + mLabel + " ,mNames=" + Arrays.toString(mNames) + " ,mValues=" + Arrays.toString(mValues));
		if (mLabel == null) {
			mLabelView.setVisibility(View.GONE);
		} else {
			mLabelView.setVisibility(View.VISIBLE);
			mLabelView.setText(mLabel);
		}
		mAdapter = new ActionAdapter(getContext().getApplicationContext());
		mValueList.setAdapter(mAdapter);
		// Passes the attribute arrays, possibly null, to the adapter; an instance built in code
		// gets an empty list.
		seData(mNames, mValues);
	}

	/**
	 * <p>获取选择的项</p>
	 *
	 * @return
	 */
	public String[] getSelectValues() {
		// The result follows the order of the adapter's selected list.
		String[] selectValues = new String[mAdapter.getSelected().size()];
		for (int i = 0; i < mAdapter.getSelected().size(); i++) {
			selectValues[i] = ((Action) mAdapter.getSelected().get(i)).getType();
		}
		return selectValues;
	}

	/**
	 * <p>设置选中项</p>
	 *
	 * @param values
	 */
	public void setSelectValue(List<String> values) {
		// Requires a values array and a non-null list; matching uses TextUtils.equals, so null
		// matches null, and selection is only ever added here, never removed.
		for (int i = 0; i < mValues.length; i++) {
			for (int j = 0; j < values.size(); j++) {
				if (TextUtils.equals(mValues[i], values.get(j)))
					mAdapter.selected(i);
			}
		}
	}

	/**
	 * <p>设置选项数据</p>
	 *
	 * @param names
	 * @param values
	 */
	public void seData(String[] names, String[] values) {
		mNames = names;
		mValues = values;
		// One Action per name, pairing value i with name i, so values must be at least as long as
		// names; if either array is null an empty list is passed.
		List<Action> items = new ArrayList<>();
		if (getNames() != null && getValues() != null) {
			for (int i = 0; i < getNames().length; i++) {
				items.add(new Action(getValues()[i], getNames()[i]));
			}
		}
		mAdapter.addAll(items);
	}

	private String[] toStringArray(CharSequence[] textArray) {
		String[] stringArray = null;
		if (textArray != null) {
			stringArray = new String[textArray.length];
			for (int i = 0; i < textArray.length; i++) {
				// toString drops any styling spans from the attribute text.
				stringArray[i] = textArray[i].toString();
			}
		}
		return stringArray;
	}

	public boolean isSingle() {
		return mIsSingle;
	}

	public void setIsSingle(boolean isSingle) {
		mIsSingle = isSingle;
	}

	public String[] getNames() {
		return mNames;
	}

	/**
	 * Only stores the array; the list shows it after the next seData call.
	 */
	public void setNames(String[] names) {
		mNames = names;
	}

	public String[] getValues() {
		return mValues;
	}

	/**
	 * Only stores the array; setSelectValue matches against it, but the list rows change only
	 * through seData.
	 */
	public void setValues(String[] values) {
		mValues = values;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(MultiChoiceView choiceView, int position, boolean isSelected);
	}

}
