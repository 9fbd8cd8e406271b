/*
 * Shows one switch that turns message push on or off and stores the choice in the session under
 * "MESSAGE_PUSH". Push counts as on when nothing has been stored yet. Views are bound in
 * onActivityCreated through findViews, then initViews.
 */
package com.lorneza.app.fragment.more;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lorneza.app.R;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class SettingMessageFragment extends BaseContentFragment {
    private SwitchCompat messageSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_settings_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View parent) {
        this.messageSwitch = (SwitchCompat) parent.findViewById(R.id.settings_message_switch);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.settings_message_push);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not trigger a redundant save.
        boolean checked = getSession().getBoolean("MESSAGE_PUSH", true);
        this.messageSwitch.setChecked(checked);
        this.messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved right away, with no separate confirm step.
                SettingMessageFragment.this.getSession().saveBoolean("MESSAGE_PUSH", isChecked);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
