/*
 * Shows the closing screen of an account upgrade, with the title and tip text chosen from two
 * boolean arguments read in onCreate. View creation goes through FragmentAspectj's onCreateView
 * hook, using a join point built from a static part prepared when the class loads, and the layout
 * itself is inflated in inflateFinishView. onActivityCreated then calls findViews, initViews and
 * initData in that order, because initViews writes to the tipsText field that findViews fills. The
 * finish button moves MainActivity to MarketsFragment and records an analytics event, a menu item
 * opens the phone dialer, and both back and up navigation report RESULT_OK before popping the back
 * stack.
 */
package com.lorneza.app.fragment.open;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.MarketsFragment;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class AccountUpgradeFinishFragment extends BaseContentFragment {


    private TextView tipsText;

    /**
     * Chooses the tip text only: the Hong Kong tip when true, the general tip otherwise.
     */
    private boolean isHkAccount;

    /**
     * Chooses the title only, so it can be combined freely with isHkAccount.
     */
    private boolean isHsgtAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with a key missing, both flags stay false and the default title
        // and tip are shown.
        if (getArguments() != null){
            isHkAccount = getArguments().getBoolean("isHK", false);
            isHsgtAccount = getArguments().getBoolean("isHSGT", false);
        }
    }

    /**
     * Assigned by initStaticParts in the static block, so it is set before any onCreateView call
     * builds a join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountUpgradeFinishFragment.java", AccountUpgradeFinishFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountUpgradeFinishFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 48);
    }

    /**
     * Only the inflater and container are used; attachToRoot is false, so the container only
     * supplies layout parameters and the fragment manager attaches the returned view.
     */
    static final View inflateFinishView(AccountUpgradeFinishFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_upgrade_finish, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFinishView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountUpgradeFinishOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view produced by onCreateView, so this runs only after the
        // aspect-wrapped inflation has completed.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tipsText = (TextView) view.findViewById(R.id.text_apply_commit_tips);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if(isHsgtAccount){
            setTitle(R.string.mine_upgrade_account_HSGT);
        }else{
            setTitle(R.string.mine_upgrade_account);
        }
        findViewById(R.id.button_account_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks have an effect only while isEnable() returns true.
                if (isEnable()){

                    Bundle bundle  = new Bundle();
                    bundle.putString("curTab", "RecommendTabFragment");
                    ((MainActivity) getActivity()).setContentFragment(MarketsFragment.class,
                            "MarketsFragment", bundle, 1);

                    AnalyticsProvider.getInstance().track2("Immediatel_stocks",EventConstants.fundSuccess(true));

                }
            }
        });

        // Set after the click listener is attached, and it relies on findViews having already
        // assigned tipsText; otherwise this line throws NullPointerException.
        if (isHkAccount){
            tipsText.setText(getResources().getString(R.string.mine_upgrade_apply_commit_hk_tips));
        }else{
            tipsText.setText(getResources().getString(R.string.mine_upgrade_apply_commit_tips));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        // Menu id 1 is the value that onMenuActionSelected matches to dial the service number.
        actionMenu.addMenu(1, R.string.action_menu_service, getAttrTypedValue(R.attr.commonDialDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {

        switch (item.getId()) {
            case 1:
                dialServicePhone();
                break;
        }

        // The base class still handles every item, including id 1 after the dialer has been
        // opened.
        return super.onMenuActionSelected(item);
    }

    private void dialServicePhone(){
        // Trimming and removing newlines keep the string resource from putting whitespace into the
        // tel: URI; ACTION_DIAL only opens the dialer with the number filled in and does not place
        // the call.
        Intent intent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + getString(R.string.contact_service_phone).trim().replaceAll("\n","")));
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up and back do the same thing: both report success to the caller, pop this screen, and
        // return true to consume the event.
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        setResult(Activity.RESULT_OK);
        popBackStack();
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
