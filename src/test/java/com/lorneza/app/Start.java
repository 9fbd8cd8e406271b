package com.lorneza.app;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.fragment.user.UserLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import host.keystore.AndroidKeyStore;
import stubserver.StubServer;

/**
 * Starts the program with the stub back ends (not a test; surefire runs only *Test classes):
 * {@code mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=<fragment class>]
 * [-Dargs=key=value,...] [-Dlogin=mobile:password] [-Dseconds=5] [-Dlog=true]}. Robolectric makes the app's Application
 * (ForthrightApplication, named here whatever robolectric.properties says), then the launcher
 * activity of the manifest; -Dlogin logs in through the app's login screen first; a screen named by -Dscreen opens in DynamicActivity with -Dargs as its
 * String arguments. After the main looper has run the given seconds (of real time), the window is drawn to
 * target/start.png and the texts of the visible views are printed (the device has the key store
 * stand-in, a lock screen and an enrolled fingerprint); -Dlog=true prints the app's log
 * too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ForthrightApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        StubServer.start();
        try {
            run();
        } finally {
            StubServer.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        device(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String launcher = launch.getComponent().getClassName();
        Activity shown;
        try {
            shown = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("launcher " + launcher + " is not in the build yet");
            shown = null;
        }
        String login = System.getProperty("login", "");
        if (!login.isEmpty() && shown instanceof MainActivity) {
            login((MainActivity) shown, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            Intent intent = new Intent(app, DynamicActivity.class);
            intent.putExtra("class", screen);
            intent.putExtra("args", args(System.getProperty("args", "")));
            shown = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        }
        // The looper's clock keeps pace with the real one, so the stub's replies (HTTP, quote socket),
        // which come on other threads, are handled within the given seconds.
        for (long ms = Long.getLong("seconds", 5L) * 1000; ms > 0; ms -= 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        if (shown == null) {
            return;
        }
        View root = shown.getWindow().getDecorView();
        // A first frame starts the drawables' transitions (a picture fading in over its placeholder),
        // which run on the looper's clock from then on.
        draw(root);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shown.getClass().getName() + ", picture " + png.getAbsolutePath());
        printTexts(root);
    }

    /** The host's part of the device: its key store, a lock screen and one enrolled fingerprint. */
    public static void device(Application app) {
        AndroidKeyStore.install();
        ShadowKeyguardManager keyguard = Shadows.shadowOf(app.getSystemService(KeyguardManager.class));
        keyguard.setIsDeviceSecure(true);
        keyguard.setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    /** Logs in through the app's login screen, as a user types it (a number not starting with 1 is a HK one). */
    private static void login(MainActivity main, String mobile, String password) throws Exception {
        main.replaceFragment(UserLoginFragment.class, UserLoginFragment.class.getSimpleName(), null);
        ShadowLooper.idleMainLooper();
        View v = main.getCustomFragmentManager().getTopFragment().getView();
        if (!mobile.startsWith("1")) {
            v.findViewById(R.id.text_user_login_region).performClick();
            Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.text_item_phone_hk).performClick();
        }
        ((EditText) v.findViewById(R.id.edit_user_login_mobile)).setText(mobile);
        ((EditText) v.findViewById(R.id.edit_user_login_password)).setText(password);
        v.findViewById(R.id.button_user_login).performClick();
        AccountManager accounts = AccountManager.getInstance(main);
        for (int i = 0; i < 100 && !accounts.isLoggedIn(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("logged in: " + accounts.isLoggedIn());
    }

    /** "a=1,b=2" as String arguments; stock=SYMBOL:EXCHANGE[:name] as the Stock that the quote screens take. */
    private static Bundle args(String text) {
        Bundle bundle = new Bundle();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.startsWith("stock=")) {
                String[] parts = pair.substring(eq + 1).split(":");
                bundle.putAll(com.lorneza.app.jobs.QuoteChartJobsTest.stockArgs(parts[0], parts[1], parts.length > 2 ? parts[2] : parts[0]));
            } else if (eq > 0) {
                bundle.putString(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return bundle;
    }

    private static Bitmap draw(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = root.getResources().getDisplayMetrics().widthPixels;
            int h = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
