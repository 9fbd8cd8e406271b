/*
 * Shows a dialog about a trading-authorisation error that lets the user open a document, close the
 * dialog, or request authorisation. newInstance stores the error code and message as arguments,
 * and onCreate reads them back with defaults. onCreateView goes through FragmentAspectj to inflate
 * the dialog layout, then onViewCreated calls findViews, which wires every click to onClick and
 * chooses the title and button group from the error code. The next button calls authorise. On
 * success it notifies the UpgradeListener set by the caller and dismisses the dialog; on failure
 * it only dismisses. Pending requests are cancelled in onDestroyView.
 */
package com.lorneza.app.fragment.trade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.util.UrlConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

@NBSInstrumented
public class HSAuthUpgradeFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Read from arguments, "" when absent; a value matching none of the codes in findViews leaves
     * both button groups as the layout defines them.
     */
    private String errorCode;
    /**
     * Text for text_content; falls back to the hsgt_auth_tip_2 string.
     */
    private String errorMsg;

    private RxApiRequest apiRequest;

    /**
     * Optional and possibly null, so authorise checks it before calling.
     */
    private UpgradeListener upgradeListener;

    /**
     * Either argument may be null: Bundle.getString with a default returns the default for a null
     * value too, so a null message shows hsgt_auth_tip_2.
     */
    public static HSAuthUpgradeFragment newInstance(String errorCode, String errorMsg) {
        Bundle args = new Bundle();
        args.putString("code", errorCode);
        args.putString("msg", errorMsg);
        HSAuthUpgradeFragment fragment = new HSAuthUpgradeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so instances must come from newInstance.
        errorCode = getArguments().getString("code", "");
        errorMsg = getArguments().getString("msg", getString(R.string.hsgt_auth_tip_2));
        apiRequest = new RxApiRequest();
        // Style 2 is DialogFragment.STYLE_NO_FRAME; it must be set in onCreate, before the dialog
        // is built, for Common_Alert_Dialog to apply.
        setStyle(2, R.style.Common_Alert_Dialog);
    }

    /**
     * Assigned by the static block below, before any onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("HSAuthUpgradeFragment.java", HSAuthUpgradeFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.HSAuthUpgradeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 67);
    }

    /**
     * Called back by the aspect's closure: runs the superclass onCreateView for its side effects,
     * ignores that view and returns the unattached auth-upgrade layout.
     */
    static final View onCreateViewInternal(HSAuthUpgradeFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_auth_upgrade, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewInternal with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect's return value becomes the dialog's content view, so the cast relies on
            // it passing through onCreateViewInternal's result.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new HSAuthUpgradeViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewInternal access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view wiring happens here; initViews and initData are left empty.
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point; touches outside it no longer close it, so it closes
        // only through its buttons, back, or authorise's callbacks.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // Cancel (in ll_container) and ok (in fl_container) both just dismiss; only one group
        // shows for code "14001".
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.tv_link:
                Bundle args = new Bundle();
                // Broker type 1 opens one PDF and any other value opens the other, each wrapped by
                // UrlConfig.getPdfViewerUrl.
                if (AccountManager.getInstance(getActivity()).getBrokerType() == 1) {
                    args.putString("web_url",
                            UrlConfig.getPdfViewerUrl("https://fileoss.example/Array/www_upload/default1534734812.pdf"));
                } else {
                    args.putString("web_url",
                            UrlConfig.getPdfViewerUrl("https://fileoss.example/Array/www_upload/default1534734811.pdf"));
                }
                args.putString("web_title", getString(R.string.progress_text));
                // DynamicActivity gets the fragment class name and the args bundle holding the
                // page URL and title.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", args);
                startActivity(intent);
                break;
            case R.id.btn_next:
                authorise();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }

    @Override
    protected void findViews(View view) {
        TextView title = view.findViewById(R.id.title);
        TextView text = view.findViewById(R.id.text_content);
        TextView link = view.findViewById(R.id.tv_link);
        TextView next = view.findViewById(R.id.btn_next);
        TextView cancel = view.findViewById(R.id.btn_cancel);
        TextView ok = view.findViewById(R.id.btn_ok);
        ViewGroup actionContainer = view.findViewById(R.id.ll_container);
        ViewGroup okContainer = view.findViewById(R.id.fl_container);
        link.setOnClickListener(this);
        next.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        SpannableStringBuilder linkText = new SpannableStringBuilder(getString(R.string.hsgt_auth_link));
        // Colours only the first two characters of hsgt_auth_link, so that string needs at least
        // two characters or setSpan throws IndexOutOfBoundsException.
        linkText.setSpan(new ForegroundColorSpan(getThemeAttrColor(R.attr.commonTextContent)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setText(linkText);
        // Code "1" hides the ok group and keeps the default title. "14002" also hides it and sets
        // the error title. "14001" shows only the ok group with the error title. Any other code
        // changes neither group.
        if(TextUtils.equals("1", errorCode)){
            okContainer.setVisibility(View.GONE);
        } else if (TextUtils.equals("14002", errorCode)) {
            okContainer.setVisibility(View.GONE);
            title.setText(R.string.hsgt_auth_title_error);
        } else if (TextUtils.equals("14001", errorCode)) {
            okContainer.setVisibility(View.VISIBLE);
            actionContainer.setVisibility(View.GONE);
            title.setText(R.string.hsgt_auth_title_error);
        }
        text.setText(errorMsg);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Cancels an authorise request still in flight when the view goes away.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    private void authorise() {
        // Sends the account token and the value 1 to authoriseHSGT on the trade API; the callbacks
        // below handle the reply.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .authoriseHSGT(AccountManager.getInstance(getActivity()).getToken(), 1), new OnDataLoader<Object>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {
                Log.d("AuthorizeHSGT", "Success");
                // The reply can arrive after the view is gone; the listener and dismiss run only
                // while isEnable() returns true.
                if (isEnable()) {
                    if (upgradeListener != null) {
                        upgradeListener.onAuthorized();
                    }
                    dismiss();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // A failure is only logged and the dialog closed; the listener is not told.
                Log.d("AuthorizeHSGT", "error: " + strMsg);
                if (isEnable()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Kept in a plain field, so a recreated dialog has no listener until the caller sets it again.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    /**
     * onAuthorized is called only after a successful authorise reply, just before the dialog
     * dismisses.
     */
    public interface UpgradeListener {
        void onAuthorized();
    }
}
