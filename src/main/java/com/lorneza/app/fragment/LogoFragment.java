/*
 * Shows a full-screen startup screen that loads a promotional image from the URL stored in the
 * session under "startup_logo_picture" and then moves the host to the home tab. Views are bound
 * and set up in onActivityCreated, after onCreateView has inflated fragment_logo through
 * FragmentAspectj's advice. Once the image loads, the skip control appears and a 3000 ms countdown
 * starts. The countdown's finish, a skip tap or a load failure each lead to navigateToHome. For a
 * logged-in user with a stored click URL, tapping the image opens that page in DynamicActivity.
 * The full-screen, no-action-bar mode set in initViews is undone in onDestroyView.
 */
package com.lorneza.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.view.CountDownTextView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LogoFragment extends BaseContentFragment {
    private ImageView logoImage;
    private LinearLayout skipLayout;
    private CountDownTextView countDownText;
    /**
     * Fetched in onCreate and read only inside the image-load callback, to decide whether the
     * image becomes clickable.
     */
    private AccountManager userSession;
    // Set when the fragment is paused, cleared again on resume.
    private static boolean paused = false;

    /**
     * Static, so all LogoFragment instances in the process share one flag.
     */
    public static boolean getPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        LogoFragment.paused = paused;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onActivityCreated, so the session is set before loadStartupLogo's
        // callbacks can read it.
        userSession = AccountManager.getInstance(getContext());
    }

    /**
     * Built by the static initializer when the class loads, so it is ready before any onCreateView
     * call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("LogoFragment.java", LogoFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.LogoFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 54);
    }

    /**
     * Reached through the closure built in onCreateView. The superclass view is created and its
     * result dropped, and fragment_logo is inflated with attachToRoot false, leaving attachment to
     * the fragment framework.
     */
    static final View onCreateViewAdvice(LogoFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_logo, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new LogoFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast a no-op at runtime, so the original throwable escapes as is.
        // The RuntimeException return type lets callers write "throw sneakyThrow(...)" to satisfy
        // flow analysis.
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned. findViews must run
        // before initViews, which attaches listeners to the fields it fills.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        // Uses the inherited findViewById, not the view argument.
        logoImage = (ImageView) findViewById(R.id.image_logo_pic);
        skipLayout = (LinearLayout) findViewById(R.id.layout_skip);
        countDownText = (CountDownTextView) findViewById(R.id.text_count_down_time);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Menu, full-screen and action-bar changes stay in force until onDestroyView reverses the
        // last two.
        setMenuEnable(false);
        getActionBarActivity().setFullScreen(true);
        getActionBarActivity().setActionbarShow(false);
        loadStartupLogo();

        // The tap is tracked under "Bootpage_app" after navigation has been requested.
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToHome();
                AnalyticsProvider.getInstance().track2("Bootpage_app", EventConstants.popupButtonClick("跳过按钮"));
            }
        });
        // Fires only after onLoadSuccess has started the countdown.
        countDownText.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                skipLayout.setVisibility(View.GONE);
                navigateToHome();
            }
        });
    }

    private void loadStartupLogo() {
        Log.d("displayImage AA " + System.currentTimeMillis());
        final String downloadUrl = getSession().getString("startup_logo_picture", null);
        // A missing or empty URL skips the load entirely, so no countdown starts and nothing here
        // navigates on its own.
        if (downloadUrl != null && !TextUtils.isEmpty(downloadUrl)) {
            ImageLoader.getInstance().displayUrlWithListener(downloadUrl, logoImage, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadStart() {
                    Log.d("displayImage onStart " + System.currentTimeMillis());

                }

                @Override
                public void onLoadFailed() {
                    // Failure goes straight home, without ever showing the skip control or
                    // starting the countdown.
                    navigateToHome();

                }

                @Override
                public void onLoadSuccess(Drawable resource) {
                    Log.d("displayImage onComplete " + System.currentTimeMillis());
                    // The skip control is revealed only once the image is actually displayed.
                    skipLayout.setVisibility(View.VISIBLE);
                    countDownText.setFomatSeconds(false);
                    // 3000L milliseconds gives a three-second countdown before onFinish sends the
                    // user home.
                    countDownText.starTimeByMillisInFuture(3000L);
                    // The image is clickable only when the user is logged in and a non-empty click
                    // URL is stored. Otherwise, tapping it does nothing.
                    if (userSession.isLoggedIn()) {
                        String clickUrl = getSession().getString("startup_logo_picture_click_url", null);
                        if (clickUrl != null && !TextUtils.isEmpty(clickUrl)) {
                            logoImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Stopping the countdown first keeps its onFinish from also
                                    // navigating after the web page opens.
                                    countDownText.stopTime();
                                    // Home is placed underneath, so leaving DynamicActivity
                                    // returns to the home tab.
                                    setContentFragment(HomeFragment.class, "HomeFragment", null, MenuFragment.TAB_HOME);
                                    // DynamicActivity gets the fragment class name under "class"
                                    // and its arguments, holding "web_url", under "args".
                                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("web_url", clickUrl);
                                    intent.putExtra("class", WebFragment.class.getName());
                                    intent.putExtra("args", bundle);
                                    startActivity(intent);
                                    String resName = getSession().getString("startup_logo_picture_name", null);
                                    // The click is tracked only when a resource name is stored.
                                    if (resName != null)
                                        AnalyticsProvider.getInstance().track2("Bootpage_app", EventConstants.popupButtonClick(resName));
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void navigateToHome() {
        // getActivity() is null once the fragment is detached, for example when a callback arrives
        // late. The cast requires the host to be MainActivity.
        if (getActivity() != null) {
            Log.d("displayImage BB " + System.currentTimeMillis());
            ((MainActivity) getActivity()).setContentFragment(HomeFragment.class, "HomeFragment", null, MenuFragment.TAB_HOME);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // No up-navigation target.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared flag that onPause set.
        if(getPaused())
            setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        setPaused(true);
    }

    @Override
    public void onDestroyView() {
        // The window mode is restored before the superclass tears down the view.
        getActionBarActivity().setFullScreen(false);
        getActionBarActivity().setActionbarShow(true);
        super.onDestroyView();

    }
}
