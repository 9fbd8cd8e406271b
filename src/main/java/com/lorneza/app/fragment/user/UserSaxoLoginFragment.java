/*
 * Builds its view through an AspectJ around closure so an analytics aspect sees onCreateView. Once
 * the activity exists, it fetches cash info for the logged-in user's token and shows one of three
 * sub-layouts depending on the result. The first sub-layout goes through the ViewStub, and later
 * ones are inflated by hand into the container because a stub can inflate only once. When the
 * session caches several broker users, the action bar title becomes a dropdown whose popup
 * switches the active user and moves to the trade screen. Request subscriptions and action bar
 * changes are undone in onDestroyView.
 */
package com.lorneza.app.fragment.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.adapter.BrokersAdapter;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.SaxoIndexCashInfo;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.HoriDoubleTextView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;
import java.util.Set;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shows the Saxo account state (login, ready or cash-in) and lets the user switch between cached broker accounts.
 */

public class UserSaxoLoginFragment extends BaseContentFragment {

    /**
     * Session holder for the current user, read for the token, account text and web URLs, and
     * given a new user when one is picked in the dropdown.
     */
    private AccountManager accountManager;
    /**
     * Placeholder for the first sub-layout. Once inflated its parent is null, which is how
     * showStub tells that it is used up; its tag also carries the cash info to the cash-in branch.
     */
    private ViewStub stubView;
    /**
     * Parent of the stub and of every hand-inflated sub-layout; it is emptied before each
     * replacement.
     */
    private FrameLayout stubContainer;
    /**
     * Owns the cash-info subscription, which onDestroyView cancels so no request stays subscribed
     * once the view is gone.
     */
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set here, before onActivityCreated starts the request that uses them.
        accountManager = AccountManager.getInstance(getContext());
        apiRequest = new RxApiRequest();
    }

    /**
     * Describes the onCreateView execution join point; the static initializer fills it before any
     * instance exists.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserSaxoLoginFragment.java", UserSaxoLoginFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserSaxoLoginFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 74);
    }

    /**
     * Real body of onCreateView, made static so the closure can call it with the fragment passed
     * in; the join point argument goes unused. It runs the superclass hook, discards that view,
     * and inflates the layout with attachToRoot false so the fragment manager attaches it.
     */
    static final View onCreateViewBody(UserSaxoLoginFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_saxo_login, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect returns whatever the closure's run produced, which is cast back to View.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserSaxoLoginFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so this cast never fails and the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here, before onActivityCreated may add a dropdown arrow to it.
        setTitle(getString(R.string.trade_account_sb));
        findViews(view);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is fired first; its result arrives asynchronously and picks the sub-layout.
        loadSaxoCashInfo();

        // Session keys of cached broker users, or null when none were saved.
        Set<String> brokerCache = getSession().getStringSet("Brokers", null);
        final BrokersAdapter brokersAdapter = new BrokersAdapter(getActivity());

        // The dropdown is only considered when more than one key is cached and a user is logged
        // in; with one key or none the title stays plain.
        if (brokerCache != null && brokerCache.size() > 1 && accountManager.isLoggedIn()) {
            for (String key : brokerCache) {
                // A key whose user is missing from the session is skipped rather than added as
                // null.
                User user = (User) getSession().getSerializable(key);
                if (user != null) {
                    brokersAdapter.add(user);
                }
            }

            // Matches by broker name. If the current user is not in the list, it is appended and
            // saved under its broker key. Example: cached users A and B with current user C give
            // the list A, B, C.
            boolean isExist = false;
            List<User> items = brokersAdapter.getItems();
            User currUser = accountManager.getUser();
            for (User user : items) {
                if (TextUtils.equals(user.getBroker(), currUser.getBroker())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                brokersAdapter.add(currUser);
                getSession().saveSerializable(currUser.getBroker(), currUser);
            }

            // Rechecked because skipped keys can shrink the list. Example: two cached keys with no
            // stored user leave only the current user, count 1, so no dropdown is set up.
            if (brokersAdapter.getCount() > 1) {
                final TextView actionBarTitle = (TextView) getCustomActionBar().findViewById(R.id.actionbar_main_title);
                Drawable triangleDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_down_gray);
                actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, triangleDrawable, null);
                actionBarTitle.setCompoundDrawablePadding(10);
                // Marks the current user as selected so the popup shows which account is active.
                brokersAdapter.setSelectedMode(true);
                brokersAdapter.selectUser(currUser);
                getCustomActionBar().setOnTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow points up while the popup is open and back down once an item
                        // is picked.
                        actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_up_gray), null);
                        // The popup lists the adapter's users and is shown at the top center of
                        // this fragment's view, offset by 60 dp converted to pixels.
                        CommonPopupWindow.build(getContext(),
                                getAttrTypedValue(R.attr.popupCenterDrawable).resourceId,
                                DensityUtil.dp2px(230.0F),
                                brokersAdapter,
                                new CommonPopupWindow.OnActionListener() {
                                    @Override
                                    public void onClick(int position) {
                                        actionBarTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                                ContextCompat.getDrawable(getActivity(), R.mipmap.ic_down_gray), null);
                                        // Picking the user who is already selected does nothing.
                                        // Otherwise the new user becomes active and its uid and
                                        // token update the auth before the activity is notified
                                        // and the trade screen opens, so both of those see the new
                                        // account.
                                        if (!brokersAdapter.getItemSelected(position)) {
                                            User user = (User) brokersAdapter.getItem(position);
                                            brokersAdapter.singleSelected(position);
                                            Log.d("FindTradeAccount_Select", user.getBroker() + ", " + user.getToken());
                                            accountManager.setUser(user);
                                            accountManager.updateUserAuth(user.getUid(), user.getToken());
                                            ((MainActivity) getActivity()).onTradeAccountChanged();
                                            setContentFragment(TradeFragment.class, "TradeFragment", null, 2);
                                        }
                                    }
                                }).showAtLocation(getView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dp2px(60.0F));
                    }
                });
            }
        }
    }

    @Override
    protected void findViews(View v) {
        // Only looks up views; both fields must be set before the cash-info callback calls
        // showStub.
        stubView = v.findViewById(R.id.viewStub);
        stubContainer = v.findViewById(R.id.fl_container);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        // Undoes the custom view and list navigation added to the shared action bar and cancels
        // pending requests before the view goes away.
        getCustomActionBar().removeCustomView();
        getCustomActionBar().clearListNavigation();
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return true;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }


    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Fetches cash info for the current token. On success, the has-cash-in and first-login flags
     * choose the sub-layout; any failure falls back to the login sub-layout.
     */
    private void loadSaxoCashInfo() {
        apiRequest.subscriber(apiRequest
                .api(UrlConfig.getServerUrl(3), ApiService.class)
                .fetchSaxoAccountCashInfo(accountManager.getToken()), new OnDataLoader<SaxoIndexCashInfo>() {
            @Override
            public void onSuccess(SaxoIndexCashInfo result) {
                Log.d("UserSaxoLoginPage", "result: " + result);
                // Views are only touched when isEnable() returns true at the time the response
                // arrives.
                if (isEnable()) {
                    // Example: has_cash_in "1" with first_login "1" shows the ready layout, and
                    // has_cash_in "1" with any other first_login shows login. Any other
                    // has_cash_in, null included, shows cash-in.
                    if (TextUtils.equals("1", result.getHas_cash_in())) {
                        if (TextUtils.equals("1", result.getFirst_login())) {
                            showStub(R.layout.stub_saxo_ready);
                        } else {
                            showStub(R.layout.stub_saxo_login);
                        }
                    } else {
                        // The cash info reaches showStub through the stub's tag, which the cash-in
                        // branch reads back.
                        stubView.setTag(result);
                        showStub(R.layout.stub_saxo_cashin);
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d("UserSaxoLoginPage_fail", "result: " + msg);
                if (isEnable()) {
                    showStub(R.layout.stub_saxo_login);
                }
            }
        });
    }

    /**
     * Shows the given sub-layout in one of two ways. The first call inflates through the ViewStub,
     * which replaces itself in the hierarchy. Later calls find its parent null, inflate the layout
     * into stubContainer by hand and replace whatever was shown there.
     */
    private void showStub(@LayoutRes int layoutId) {
        View view;
        if (stubView.getParent() == null) {
            Log.d("StubView", "already inflated");
            // Inflated with attachToRoot false so it can be added after the old content is
            // removed.
            view = LayoutInflater.from(getActivity()).inflate(layoutId, stubContainer, false);
            if (layoutId == R.layout.stub_saxo_login) {
                bindLoginStub(view);
            } else if (layoutId == R.layout.stub_saxo_ready) {
                bindReadyStub(view);
            }
            stubContainer.removeAllViews();
            stubContainer.addView(view);
        } else {
            Log.d("StubView", "not inflated");
            // The layout resource must be set before inflate, which swaps the stub for the
            // inflated view.
            stubView.setLayoutResource(layoutId);
            view = stubView.inflate();
            switch (layoutId) {
                case R.layout.stub_saxo_cashin:
                    TextView phoneTextView = view.findViewById(R.id.text_phone);
                    SpannableStringBuilder phoneStr = new SpannableStringBuilder(getString(R.string.contact_service));
                    // The tappable span covers the contact text from offset 11 to its end and
                    // opens the dialer with the service number from resources.
                    phoneStr.setSpan(new ClickableSpan() {
                        // The empty override stops ClickableSpan from applying its default link
                        // color and underline; the ForegroundColorSpan below supplies the color
                        // instead.
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {

                        }

                        @Override
                        public void onClick(@NonNull View widget) {
                            Intent intentCall = new Intent();
                            intentCall.setAction(Intent.ACTION_DIAL);
                            intentCall.setData(Uri.parse("tel:" + getString(R.string.contact_service_phone)));
                            startActivity(intentCall);
                        }
                    }, 11, phoneStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    phoneStr.setSpan(new ForegroundColorSpan(getThemeAttrColor(R.attr.commonTextLink)), 11, phoneStr.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    phoneTextView.setText(phoneStr);
                    // Without LinkMovementMethod the clickable span would not receive taps.
                    phoneTextView.setMovementMethod(LinkMovementMethod.getInstance());

                    // Read from the tag set in the success callback just before this layout was
                    // requested.
                    final SaxoIndexCashInfo cashInfo = (SaxoIndexCashInfo) stubView.getTag();
                    TextView loginTextView = view.findViewById(R.id.text_login);
                    loginTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a first login the ready layout replaces this one in place and the
                            // action bar's custom view and navigation are cleared; otherwise the
                            // login web page opens.
                            if (TextUtils.equals("1", cashInfo.getFirst_login())) {
                                View viewReady = LayoutInflater.from(getActivity()).inflate(R.layout.stub_saxo_ready, stubContainer, false);
                                bindReadyStub(viewReady);
                                stubContainer.removeAllViews();
                                stubContainer.addView(viewReady);
                                getCustomActionBar().removeCustomView();
                                getCustomActionBar().clearListNavigation();
                            } else {
                                openLoginWeb();
                            }
                        }
                    });

                    TextView notice = view.findViewById(R.id.text_notice);
                    notice.setText(cashInfo.getNotice());

                    LinearLayout linearLayout = view.findViewById(R.id.ll_container);
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and
                    // wraps its height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    // One row per info entry, with the label on the start side at weight 1.5
                    // against 2.5 for the value.
                    for (SaxoIndexCashInfo.Info info : cashInfo.getInfo()) {
                        HoriDoubleTextView horiDoubleTextView = new HoriDoubleTextView(getActivity());
                        horiDoubleTextView.setStartTextWeight(1.5F);
                        horiDoubleTextView.setEndTextWeight(2.5F);
                        horiDoubleTextView.setStartTextAppearance(R.style.Common_TextView_Content);
                        horiDoubleTextView.setEndTextAppearance(R.style.Common_TextView_Title);
                        horiDoubleTextView.setStartText(info.getLabel());
                        if (!TextUtils.isEmpty(info.getRemark())) {
                            // With a remark, the name stays plain and the appended remark gets the
                            // content color at 12 dip. Example: name "AB" with remark "CD" gives
                            // colorPosition 2, so both spans cover offsets 2 to 4.
                            SpannableStringBuilder endText = new SpannableStringBuilder(info.getName());
                            int colorPosition = endText.length();
                            endText.append(info.getRemark());
                            endText.setSpan(new ForegroundColorSpan(getThemeAttrColor(R.attr.commonTextContent)),
                                    colorPosition, endText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            endText.setSpan(new AbsoluteSizeSpan(12, true),
                                    colorPosition, endText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            horiDoubleTextView.setEndText(endText);
                        } else {
                            horiDoubleTextView.setEndText(info.getName());
                        }
                        linearLayout.addView(horiDoubleTextView, params);
                    }

                    break;
                case R.layout.stub_saxo_login:
                    bindLoginStub(view);
                    break;
                case R.layout.stub_saxo_ready:
                    bindReadyStub(view);
                    break;
            }
        }
    }

    /**
     * Fills the current user's trade account and email into format strings, and makes the button
     * open the login web page.
     */
    private void bindLoginStub(View view) {
        TextView accountTextView = view.findViewById(R.id.text_account);
        TextView emailTextView = view.findViewById(R.id.text_mail);
        accountTextView.setText(getString(R.string.user_saxo_login_acc, accountManager.getUser().getTrade_account()));
        emailTextView.setText(getString(R.string.user_saxo_login_mail, accountManager.getUser().getEmail()));

        view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginWeb();
            }
        });
    }

    /**
     * Shows the ready state: heading text from offset 4 onward in content color at 14 dip, the
     * email, the account with a tappable suffix, and links for password reset and login.
     */
    private void bindReadyStub(View view) {
        TextView textView1 = view.findViewById(R.id.text1);
        SpannableString spannableString1 = new SpannableString(getString(R.string.user_saxo_set_password));
        spannableString1.setSpan(new ForegroundColorSpan(getThemeAttrColor(R.attr.commonTextContent)), 4, spannableString1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new AbsoluteSizeSpan(14, true),
                4, spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView1.setText(spannableString1);
        HoriDoubleTextView emailTextView = view.findViewById(R.id.text_mail);
        emailTextView.setEndText(accountManager.getUser().getEmail());
        HoriDoubleTextView accountTextView = view.findViewById(R.id.text_account);
        SpannableStringBuilder accountTextStr = new SpannableStringBuilder(accountManager.getUser().getTrade_account());
        // Example: account "12345" gives colorPosition 5; only the suffix appended after it is
        // link-colored and tappable.
        int colorPosition = accountTextStr.length();
        accountTextStr.append("\t复制\t");
        accountTextStr.setSpan(new ForegroundColorSpan(getThemeAttrColor(R.attr.commonTextLink)),
                colorPosition, accountTextStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountTextStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Copies the value of accountManager.getTradeAccount(); when the clipboard service
                // or that value is missing, nothing is copied and no toast is shown.
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null && !TextUtils.isEmpty(accountManager.getTradeAccount())) {
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", accountManager.getTradeAccount()));
                    showToast("已复制您的盛宝账号", 1);
                }
            }
        }, colorPosition, accountTextStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        accountTextView.setEndText(accountTextStr);
        // getEndText exposes the inner TextView, whose movement method must be set for the span to
        // receive taps.
        accountTextView.getEndText().setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.text_setpwd_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes WebFragment's class name and an args bundle holding the user's reset URL
                // as extras to DynamicActivity.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle args = new Bundle();
                args.putString("web_url", accountManager.getUser().getSaxo_reset_url());
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", args);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.text_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginWeb();
            }
        });
    }

    /**
     * Replaces this fragment with a WebFragment that loads the user's login URL.
     */
    private void openLoginWeb() {
        Bundle loginArgs = new Bundle();
        loginArgs.putString("web_url", accountManager.getUser().getSaxo_login_url());
        // The title is the account label followed by the trade account in parentheses; for
        // example, label "X" with account "123" gives "X(123)".
        loginArgs.putString("web_title", String.format("%s(%s)", getResources().getString(R.string.trade_account_sb),
                accountManager.getTradeAccount()));
        loginArgs.putBoolean("web_shared", false);
        replaceFragment(WebFragment.class, "WebFragment", loginArgs);
    }
}
