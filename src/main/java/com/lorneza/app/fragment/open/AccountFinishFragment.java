/*
 * Shows the final screen of account opening: a progress bar set to (7, 7), a button that jumps to
 * the markets screen, and a menu item that opens the phone dialer on the service number. Arguments
 * read in onCreate (entrance and the stream flag) decide where back and up go: to
 * AccountStatusFragment with the same arguments, or back to the caller with RESULT_OK.
 * onActivityCreated runs setup in a fixed order, finding views before configuring them. Inflation
 * and button clicks pass through tracking aspects, and any exception is rethrown unchanged.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.MarketsFragment;
import com.lorneza.app.view.RectangleStepView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 开通账号完成
 */
public class AccountFinishFragment extends BaseContentFragment {
    /**
     * Static description of onCreateView for the fragment aspect, built once in the static
     * initializer so each call only has to create its per-call join point.
     */
    private static JoinPoint.StaticPart onCreateViewJoinPoint = null;

    private RectangleStepView stepView;
    private String entrance;
    /**
     * Stays false when there are no arguments or no "stream" key, which sends back and up
     * navigation down the pop-back-stack path.
     */
    private boolean fromStream = false;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AccountFinishFragment.java", AccountFinishFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountFinishFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 43);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: entrance null and fromStream false.
        if (getArguments() != null) {
            entrance = getArguments().getString("entrance");
            fromStream = getArguments().getBoolean("stream", false);
        }
    }

    /**
     * Inflates the finish layout with attachToRoot false, so the view is not added to container
     * here and the fragment host can attach it itself.
     */
    static final View onCreateViewAdvice(AccountFinishFragment accountFinishFragment, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, JoinPoint joinPoint) {
        return layoutInflater.inflate(R.layout.fragment_open_account_finish, viewGroup, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflation runs through the fragment tracking aspect
        try {
            // Arguments are packed in parameter order so the join point reports them to the aspect
            // as onCreateView received them.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            // The view returned is whatever the fragment aspect returns for this closure, cast
            // back to View.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountFinishOnCreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initViews, which calls methods on stepView and would throw a
        // NullPointerException if it were still unset.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.trade_account_global);
        // The bar is set to (7, 7) before it is shown, so it is drawn with those values.
        stepView.setRectangleStepViewStep(7, 7);
        stepView.showRectangleStepView(getActivity());
        findViewById(R.id.button_account_finish).setOnClickListener(new View.OnClickListener() {
            // Join point handed to the click tracking aspect
            private final JoinPoint.StaticPart onClickJoinPoint = createJoinPoint();

            private JoinPoint.StaticPart createJoinPoint() {
                Factory factory = new Factory("AccountFinishFragment.java", getClass());
                return factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.AccountFinishFragment$1", "android.view.View", "v", "", "void"), 68);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Enter and exit calls to the trace engine bracket the click; the finally
                    // block below keeps them paired even when navigation throws.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
                    try {
                        // Clicks are ignored while isEnable() is false, as with the dial menu
                        // item.
                        if (isEnable()) {
                            Bundle bundle = new Bundle();
                            // The recommend tab is requested through the host; the cast assumes
                            // the fragment sits in MainActivity and throws ClassCastException
                            // otherwise.
                            bundle.putString("curTab", "RecommendTabFragment");
                            ((MainActivity) getActivity()).setContentFragment(MarketsFragment.class, "MarketsFragment", bundle, 1);
                            // The fund-success event is recorded only after the navigation call
                            // has returned.
                            AnalyticsProvider.getInstance().track("Immediatel_stocks", EventConstants.fundSuccess(true));
                        }
                    } finally {
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }
        });
        // Removes the left action-bar menu, leaving the way back to onBackPressed and
        // onSupportNavigateUp.
        getCustomActionBar().clearLeftMenu();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Registers item id 1, the id that onMenuActionSelected matches; its icon is resolved from
        // the theme attribute commonDialDrawable.
        menu.addMenu(1, R.string.action_menu_service, getAttrTypedValue(R.attr.commonDialDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem menu) {
        switch (menu.getId()) {
            case 1:
                if (isEnable()) dialService();
                break;
            default:
                break;
        }
        // The superclass result is returned for every item, including the handled dial item.
        return super.onMenuActionSelected(menu);
    }

    private void dialService() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_service_phone)));
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // From the stream flow the screen is replaced by AccountStatusFragment carrying the same
        // entrance and stream values this one received; otherwise RESULT_OK is set and the back
        // stack popped.
        if (fromStream) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance", entrance);
            bundle.putBoolean("stream", fromStream);
            replaceFragment(AccountStatusFragment.class, "AccountStatusFragment", bundle);
        } else {
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
        // Returning true marks the up event as handled.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Mirrors onSupportNavigateUp, so the back key and the up arrow leave the screen the same
        // way.
        if (fromStream) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance", entrance);
            bundle.putBoolean("stream", fromStream);
            replaceFragment(AccountStatusFragment.class, "AccountStatusFragment", bundle);
        } else {
            setResult(Activity.RESULT_OK);
            popBackStack();
        }
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // No fixed up target is given; leaving the screen is handled by the two overrides above.
        return null;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so checked exceptions pass out
        // undeclared; callers write throw sneakyThrow(...) so the compiler sees that branch end.
        throw (T) thrown;
    }
}
