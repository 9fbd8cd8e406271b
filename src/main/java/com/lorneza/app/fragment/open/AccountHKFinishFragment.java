/*
 * Shows the result screen of the HK account application, choosing its title, text and progress
 * from the audit process stored on the current account. onCreate fetches the AccountManager, then
 * onActivityCreated finds the views and fills them, so updateStepView reads views and account data
 * that the earlier steps set. The finish button opens the markets screen and logs a fund-success
 * event, a menu item opens the dialer on the service number, and back or up returns RESULT_OK and
 * pops the back stack. Inflation and clicks pass through tracking aspects, and exceptions are
 * rethrown unchanged.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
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

public class AccountHKFinishFragment extends BaseContentFragment {
    /**
     * Static description of onCreateView for the fragment aspect, created once in the static
     * initializer.
     */
    private static JoinPoint.StaticPart onCreateViewJoinPoint = null;

    private RectangleStepView stepView;
    /**
     * Set in onCreate and read by updateStepView, which needs the account's audit process.
     */
    private AccountManager accountManager;
    private TextView titleView, contentView;
    private Button finishButton;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AccountHKFinishFragment.java", AccountHKFinishFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountHKFinishFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity(), so it relies on the fragment being attached when onCreate runs.
        accountManager = AccountManager.getInstance(getActivity());
    }

    static final View onCreateViewAdvice(AccountHKFinishFragment accountHKFinishFragment, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, JoinPoint joinPoint) {
        // Inflates the HK finish layout with attachToRoot false, leaving attachment to the
        // fragment host.
        return layoutInflater.inflate(R.layout.fragment_open_hk_account_finish, viewGroup, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflation runs through the fragment tracking aspect
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            // The view returned is whatever the fragment aspect returns for this closure, cast
            // back to View.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountHKFinishOnCreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews reads its views from getView(), so it must run after onCreateView and before
        // initViews uses them.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        stepView = (RectangleStepView) findViewById(R.id.rectangle_step_view);
        // Each view found here is used by initViews or updateStepView; a missing id would leave a
        // null that fails there.
        titleView = (TextView) v.findViewById(R.id.text_title);
        contentView = (TextView) v.findViewById(R.id.text_content);
        finishButton = (Button) v.findViewById(R.id.button_finish);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.trade_account_hk));
        // Needs titleView, contentView and stepView already set by findViews.
        updateStepView();
        finishButton.setOnClickListener(new View.OnClickListener() {
            // Join point handed to the click tracking aspect
            private final JoinPoint.StaticPart onClickJoinPoint = createJoinPoint();

            private JoinPoint.StaticPart createJoinPoint() {
                Factory factory = new Factory("AccountHKFinishFragment.java", getClass());
                return factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.open.AccountHKFinishFragment$1", "android.view.View", "v", "", "void"), 76);
            }

            @Override
            public void onClick(View v) {
                try {
                    // Enter and exit calls bracket the click, and the finally block keeps them
                    // paired even if navigation throws.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
                    try {
                        // Clicks are ignored while isEnable() is false.
                        if (isEnable()) {
                            Bundle bundle = new Bundle();
                            // The recommend tab is requested through the host; the cast assumes
                            // MainActivity hosts the fragment and throws ClassCastException
                            // otherwise.
                            bundle.putString("curTab", "RecommendTabFragment");
                            ((MainActivity) getActivity()).setContentFragment(MarketsFragment.class, "MarketsFragment", bundle, 1);
                            // Logged only after the navigation call returns.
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
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    // Shows the texts and progress that match the account's audit process
    private void updateStepView() {
        // A null audit process, or any value other than "3" or "1", leaves the layout's own texts
        // in place and never calls showRectangleStepView.
        if (accountManager.getAccount().getRelated_audit_process() != null) {
            // Process "3" gives the finish texts with the bar at (9, 10) and schedule 90; process
            // "1" gives the commit texts at (3, 10) and schedule 30. In both cases the schedule is
            // the first step value times ten.
            if (accountManager.getAccount().getRelated_audit_process().equals("3")) {
                titleView.setText(getString(R.string.account_hk_finish_tips1));
                contentView.setText(getString(R.string.account_hk_finish_tips2));
                stepView.setRectangleStepViewStep(9, 10);
                stepView.setRectangleStepSchedule(90);
                stepView.showRectangleStepView(getActivity());
            } else if (accountManager.getAccount().getRelated_audit_process().equals("1")) {
                titleView.setText(getString(R.string.account_hk_commit_tips1));
                contentView.setText(getString(R.string.account_hk_commit_tips2));
                stepView.setRectangleStepViewStep(3, 10);
                stepView.setRectangleStepSchedule(30);
                stepView.showRectangleStepView(getActivity());
            }
        }
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Adds item id 1, matched by onMenuActionSelected, with its icon resolved from the theme
        // attribute commonDialDrawable.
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
        // ACTION_DIAL opens the dialer with the number filled in without placing the call.
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_service_phone)));
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Reports RESULT_OK and pops the back stack; there is no other exit path from this screen.
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Identical to onSupportNavigateUp, so back and up end the screen the same way.
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // No fixed up target is given; the overrides above handle leaving the screen.
        return null;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, letting checked exceptions escape
        // undeclared while throw sneakyThrow(...) satisfies the compiler.
        throw (T) thrown;
    }
}
