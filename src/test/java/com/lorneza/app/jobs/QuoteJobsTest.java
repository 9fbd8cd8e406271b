package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The quotes jobs (Q1-Q26) through their screens, with the stub server's HTTP side and quote socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    static Activity open(String fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", fragment);
        intent.putExtra("args", args);
        return Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached in time", done.call());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Q1: the Markets hub shows the notice marquee the stock API gives. */
    @Test
    public void marketsHubShowsTheNoticeMarquee() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.MarketsFragment", new Bundle());
        TextView marquee = activity.findViewById(R.id.text_warning_content);
        idleUntil(() -> marquee.getText().toString().contains("圣诞节假期"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_warning).getVisibility());
        assertNotNull(StubServer.get().lastRequest("/quotes/stock/notice"));
    }

    @Test
    public void explore() throws Exception {
        org.junit.Assume.assumeTrue(System.getProperty("screen") != null);
        ShadowLog.stream = System.out;
        Activity a = open(System.getProperty("screen", "com.lorneza.app.fragment.MarketsFragment"), new Bundle());
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("TEXTS " + texts(a.getWindow().getDecorView()));
        System.out.println("RECEIVED " + StubServer.get().received());
        System.out.println("QUOTES " + StubServer.get().quoteRequests());
    }
}
