/*
 * Lets the user switch the app between a black and a light theme, stored in the session as an int
 * under THEME_TYPE. The icons are looked up in onViewCreated. initViews then marks the stored
 * choice and puts a click listener on each row. Clicking the unselected row makes ThemeFactory
 * switch its default theme and copies the saved red-up-green-down flag onto that theme. It then
 * saves the type, sets the matching style on app, refreshes MainActivity and swaps the selected
 * icon.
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

public class SettingsThemeFragment extends BaseContentFragment {

    private ImageView blackIcon;
    private ImageView lightIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_settings_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews reads the icon fields that findViews set in onViewCreated, so it must run
        // after that callback.
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(final View v) {
        blackIcon = (ImageView) findViewById(R.id.image_settings_theme_black);
        lightIcon = (ImageView) findViewById(R.id.image_settings_theme_light);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setTitle(R.string.settings_theme_title);
        // 0 is the black theme, 1 the light theme
        int defaultTheme = getSession().getInt("THEME_TYPE", 0);
        if (defaultTheme == 0) {
            blackIcon.setSelected(true);
        } else {
            lightIcon.setSelected(true);
        }

        findViewById(R.id.layout_settings_theme_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Stops the theme that is already shown from being applied again.
                if (!blackIcon.isSelected()) {
                    ThemeFactory.instance().setDefaultTheme(0);
                    // The flag is read again from the session instead of being carried over from
                    // the old theme object, so the new default theme gets the color scheme that
                    // the color settings screen stored under THEME_REDUPGREENDOWN, or true if
                    // nothing was stored.
                    ThemeFactory.instance().getDefaultTheme().setRedUpGreenDown(getSession().getBoolean("THEME_REDUPGREENDOWN", true));
                    getSession().saveInt("THEME_TYPE", 0);
                    app.setTheme(R.style.AppTheme_Black);
                    ((MainActivity) getActivity()).refreshTheme();
                    lightIcon.setSelected(false);
                    blackIcon.setSelected(true);
                }
            }
        });
        findViewById(R.id.layout_settings_theme_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!lightIcon.isSelected()) {
                    ThemeFactory.instance().setDefaultTheme(1);
                    // The light branch copies the stored color flag in the same way, because after
                    // setDefaultTheme(1) getDefaultTheme returns the newly chosen theme, which
                    // would not otherwise get the flag.
                    ThemeFactory.instance().getDefaultTheme().setRedUpGreenDown(getSession().getBoolean("THEME_REDUPGREENDOWN", true));
                    getSession().saveInt("THEME_TYPE", 1);
                    app.setTheme(R.style.AppTheme_Light);
                    ((MainActivity) getActivity()).refreshTheme();
                    lightIcon.setSelected(true);
                    blackIcon.setSelected(false);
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
