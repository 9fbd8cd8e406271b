package com.lorneza.app.activity;

import android.os.Bundle;

import com.lorneza.app.R;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.logging.Log;

/**
 * One screen in a window of its own: the fragment class named by the extra "class", with the
 * Bundle extra "args" as its arguments. The window closes when that screen is popped.
 */
public class DynamicActivity extends BaseNavigationFragmentActivity {
    private static final String TAG = "DynamicActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme the user picked, as in MainActivity.
        setTheme(ThemeFactory.instance().getDefaultThemeType() == ThemeFactory.TYPE_LIGHT
                ? R.style.AppTheme_Light : R.style.AppTheme_Black);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        String className = getIntent().getStringExtra("class");
        Bundle args = getIntent().getBundleExtra("args");
        try {
            Class<?> cls = Class.forName(String.valueOf(className));
            replaceFragment(cls, cls.getSimpleName(), args);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "No screen class " + className, e);
            finish();
        }
    }
}
