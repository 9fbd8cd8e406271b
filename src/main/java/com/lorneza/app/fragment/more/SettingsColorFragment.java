/*
 * Lets the user choose between two price-color schemes by toggling the red-up-green-down flag,
 * which is stored as a session boolean under THEME_REDUPGREENDOWN. findViews fetches the two check
 * icons once the view exists. initViews then marks the icon that matches the stored flag and puts
 * a click listener on each row. Clicking the unselected row sets the flag on ThemeFactory's
 * default theme, saves it to the session, asks MainActivity to refresh its theme and swaps which
 * icon is selected.
 */
package com.lorneza.app.fragment.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class SettingsColorFragment extends BaseContentFragment {

    /**
     * The selected state of these two icons is the current choice on screen, and after initViews
     * exactly one of them is selected.
     */
    private ImageView defaultIcon;
    private ImageView reverseIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_settings_color, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs here, after onViewCreated has filled the icon fields through findViews,
        // so the fields are set when it reads them.
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(final View v) {
        defaultIcon = (ImageView) findViewById(R.id.image_settings_color_default);
        reverseIcon = (ImageView) findViewById(R.id.image_settings_color_reverse);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setTitle(R.string.settings_color_title);
        // A missing key reads as true, so when nothing has been saved yet the default row is shown
        // selected.
        boolean isRedUpGreenDown = getSession().getBoolean("THEME_REDUPGREENDOWN", true);
        if (isRedUpGreenDown) {
            defaultIcon.setSelected(true);
        } else {
            reverseIcon.setSelected(true);
        }

        findViewById(R.id.layout_settings_color_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Clicking the row that is already selected does nothing, so no save or theme
                // refresh is repeated.
                if (!defaultIcon.isSelected()) {
                    ThemeFactory.instance().getDefaultTheme().setRedUpGreenDown(true);
                    getSession().saveBoolean("THEME_REDUPGREENDOWN", true);
                    ((MainActivity) getActivity()).refreshTheme();
                    reverseIcon.setSelected(false);
                    defaultIcon.setSelected(true);
                }
            }
        });
        findViewById(R.id.layout_settings_color_reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!reverseIcon.isSelected()) {
                    ThemeFactory.instance().getDefaultTheme().setRedUpGreenDown(false);
                    getSession().saveBoolean("THEME_REDUPGREENDOWN", false);
                    ((MainActivity) getActivity()).refreshTheme();
                    reverseIcon.setSelected(true);
                    defaultIcon.setSelected(false);
                }
            }
        });

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }
}
