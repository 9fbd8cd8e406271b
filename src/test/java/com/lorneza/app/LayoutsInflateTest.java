package com.lorneza.app;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lorneza.app.stock.widget.theme.ThemeFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app inflates in both app themes. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Layouts whose view classes are not in the build yet; empty it as they come in (the mend branch brings them):
     * fragment_trade holds TradeMktView (pom excludes), stub_account_risk_saxo holds the Kotlin TradeSaxoAccountRiskView.
     */
    private static final List<String> WAITING_FOR_VIEW_CLASSES = Arrays.asList("fragment_trade", "stub_account_risk_saxo");

    @Test
    public void everyLayoutInflatesInBothThemes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<>();
        for (int type : new int[]{ThemeFactory.TYPE_LIGHT, ThemeFactory.TYPE_BLACK}) {
            // As the app's start: the stock theme first, then the matching style.
            ThemeFactory.createInstance(app).setDefaultTheme(type);
            int style = type == ThemeFactory.TYPE_LIGHT ? R.style.AppTheme_Light : R.style.AppTheme_Black;
            ContextThemeWrapper context = new ContextThemeWrapper(app, style);
            for (Field field : R.layout.class.getFields()) {
                if (WAITING_FOR_VIEW_CLASSES.contains(field.getName())) {
                    continue;
                }
                try {
                    LayoutInflater.from(context).inflate(field.getInt(null), new FrameLayout(context), true);
                } catch (Exception | Error e) {
                    Throwable cause = e;
                    while (cause.getCause() != null) {
                        cause = cause.getCause();
                    }
                    failed.add(field.getName() + " (" + (type == ThemeFactory.TYPE_LIGHT ? "light" : "black") + "): " + cause);
                }
            }
        }
        assertTrue(failed.size() + " layouts do not inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
