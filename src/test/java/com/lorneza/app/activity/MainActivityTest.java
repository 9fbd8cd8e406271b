/*
 * Runs MainActivity on the application Robolectric provides from the app's own setup, with the
 * stub server started before and stopped after each test. The tests cover a whole application
 * init, the start screen, the first-run guide, the bottom tabs, push intents and exit on back.
 * setUp marks the guide as shown, so a plain start goes straight home; the guide tests clear that
 * flag before building the activity. Waits use idleMainLooper with a duration, which advances the
 * looper's clock so delayed posts run.
 */
package com.lorneza.app.activity;

import android.content.Intent;
import android.os.Process;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.bumptech.glide.Glide;
import com.lorneza.app.R;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.fragment.GuideFragment;
import com.lorneza.app.fragment.HomeFragment;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.sdk.im.IMClient;
import mobi.brisatia.mobile.sdk.push.PushProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 to S6 through the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The running application, used for its session and files.
     */
    private CoreApplication app;

    @Before
    public void setUp() {
        StubServer.start();
        app = (CoreApplication) RuntimeEnvironment.getApplication();
        // Default for every test; those covering the guide set it back to false before starting
        // the activity.
        app.getSession().saveBoolean("guide_shown", true);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void applicationInitRunsWhole() {
        // ForthrightApplication.init ran before the test: API client, theme, IM, push and database
        ApiRetrofit.getInstance();
        assertTrue(ThemeFactory.instance().getDefaultTheme() != null);
        assertEquals(ChatFragment.class, IMClient.getInstance().getFragmentClass());
        PushProvider.getInstance();
        // The init creates the "GoldMaster" database file.
        assertTrue(app.getDatabasePath("GoldMaster").exists());
    }

    @Test
    public void startGoesHomeAndKeepsTheStartPicture() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the delayed start work and the stub's start-picture reply
        // finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof HomeFragment);
        // The start picture URL from the stub is kept in the session for later starts.
        assertTrue(app.getSession().getString("startup_logo_picture", "").contains("/app/startPic/image"));
    }

    @Test
    public void firstRunShowsTheGuideAndItsLastPageGoesHome() {
        app.getSession().saveBoolean("guide_shown", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof GuideFragment);
        ViewPager pager = activity.findViewById(R.id.settings_userGuide_viewPager);
        // Jumps straight to page index 3 with no scroll animation, the page the test treats as the
        // last.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // Clicks the child view added last to the pager.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void theGuidesSkipGoesHome() {
        app.getSession().saveBoolean("guide_shown", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.setting_userGuide_skip).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void theGuidePageFillsTheScreenAboveItsDots() {
        app.getSession().saveBoolean("guide_shown", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = activity.findViewById(R.id.settings_userGuide_viewPager);
        View dots = activity.findViewById(R.id.setting_userGuide_indicator_dot);
        // The page and the dot row together take the whole window height, so the page leaves no
        // gap above the dots.
        assertEquals(activity.getWindow().getDecorView().getHeight(), pager.getChildAt(0).getHeight() + dots.getHeight());
    }

    @Test
    public void tabsSwitchAndTradeSendsAGuestToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_menu_mine).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof MineFragment);
        // The mine tab sets module id 4.
        assertEquals(4, activity.getCurrentModuleId());
        // A guest opening trade gets the login screen instead of the trade screen.
        activity.findViewById(R.id.layout_menu_trade).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getCustomFragmentManager().getTopFragment() instanceof UserLoginFragment);
    }

    @Test
    public void pushExtrasOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Extras "action" ipoList with type "0" open the IPO tab inside the existing activity
        // through newIntent.
        Intent ipo = new Intent(app, MainActivity.class).putExtra("action", "ipoList").putExtra("type", "0");
        controller.newIntent(ipo);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.get().getCustomFragmentManager().getTopFragment() instanceof IPOTabFragment);
        Intent web = new Intent(app, MainActivity.class).putExtra("action", "openWebView")
                .putExtra("web_url", "https://mobile.broker.example/x");
        controller.newIntent(web);
        // A web URL is not opened in place: a DynamicActivity is started with WebFragment named in
        // its "class" extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WebFragment.class.getName(), started.getStringExtra("class"));
    }

    @Test
    public void backOnTheLastScreenExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Back on the only screen finishes the activity; the destroy that follows kills the
        // process.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // image loads were stopped before
        assertTrue(Glide.with(RuntimeEnvironment.getApplication()).isPaused());
    }
}
