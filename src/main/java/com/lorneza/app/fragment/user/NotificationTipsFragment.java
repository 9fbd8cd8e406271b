/*
 * Shows a frameless dialog that asks the user to turn on push notifications. newInstance passes in
 * a title and content, which onCreate reads back. onCreateView hands its arguments, wrapped in a
 * closure, to FragmentAspectj's view advice, and createFragmentView holds the body that inflates
 * the layout. onViewCreated binds both buttons to onClick and binds the checkbox to a listener
 * that saves the choice for the current user. Each click or check handler first builds an AspectJ
 * join point and then reports it to an analytics aspect in a finally block.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.sdk.push.PushProvider;

@NBSInstrumented
public class NotificationTipsFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Also serves as the prefix of the per-user session key under which the checkbox choice is
     * saved.
     */
    public static final String PUSH_DIALOG_TAG = "Notification_Push_Dialog";
    /**
     * Static join-point descriptors are built once in the static initializer and reused on every
     * call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;
    private static JoinPoint.StaticPart onClickStaticPart = null;
    /**
     * Copied from the arguments in onCreate; an empty value leaves the layout's own text in place.
     */
    private String title;
    private String content;

    static {
        initStaticParts();
    }

    /**
     * Describes each intercepted method by name, declaring class, parameter types and names, and
     * return type, so the join points made per call carry that signature.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("NotificationTipsFragment.java", NotificationTipsFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.NotificationTipsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 52);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.lorneza.app.fragment.user.NotificationTipsFragment", "android.view.View", "v",
                "", "void"), 88);
    }

    /**
     * Use this factory: onCreate reads these two argument keys, and an instance built without
     * arguments would have getArguments() return null there.
     */
    public static NotificationTipsFragment newInstance(String title, String content) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        NotificationTipsFragment notificationTipsFragment = new NotificationTipsFragment();
        notificationTipsFragment.setArguments(args);
        return notificationTipsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to an empty string when a key is missing, and onViewCreated treats that as no
        // override.
        title = getArguments().getString("title", "");
        content = getArguments().getString("content", "");
        // Removing the dialog frame leaves the layout and the Common_Alert_Dialog style to supply
        // the whole look.
        setStyle(STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }

    /**
     * This is the view-building body. The base onCreateView is still called, but its View is
     * thrown away, and the layout is inflated with attachToRoot false because the fragment system
     * attaches it.
     */
    static final View createFragmentView(NotificationTipsFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_msg_cb_setting, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The join point records this fragment as both this and target, along with the three
            // original arguments.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // Uses the same slot order as the view closures: fragment, inflater, container,
            // bundle, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new NotificationTipsOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * All view binding happens here, which is why findViews, initViews and initData are left
     * empty.
     */
    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        TextView tvTitle = itemView.findViewById(R.id.text_title);
        TextView tvContent = itemView.findViewById(R.id.text_content);
        itemView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        itemView.findViewById(R.id.btn_ok).setOnClickListener(this);
        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        // The listener reads the outer fragment's activity and session each time it fires, so it
        // works for whichever user is signed in at that moment.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private static JoinPoint.StaticPart onCheckedChangedStaticPart = null;

            static {
                initStaticParts();
            }

            private static void initStaticParts() {
                Factory factory = new Factory("NotificationTipsFragment.java", NotificationTipsFragment.class);
                onCheckedChangedStaticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "onCheckedChanged", "com.lorneza.app.fragment.user.NotificationTipsFragment$1",
                        "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 67);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    JoinPoint joinPoint = Factory.makeJP(onCheckedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                    try {
                        // The key joins the tag and the account's suid with an underscore; for
                        // example, suid 8841 gives Notification_Push_Dialog_8841, so each user
                        // keeps a separate choice.
                        String key = String.format("%s_%s", PUSH_DIALOG_TAG, AccountManager.getInstance(getActivity()).getSuid());
                        getSession().saveBoolean(key, isChecked);
                    } finally {
                        // Placed in finally so the analytics aspect sees the change even if saving
                        // throws.
                        CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(joinPoint);
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows any throwable without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        // Only non-empty strings replace the text the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ignoring outside taps forces the user to pick a button. The impression is tracked under
        // the same event name that the OK click uses later.
        getDialog().setCanceledOnTouchOutside(false);
        AnalyticsProvider.getInstance().track2("orderDetail_openPushAuthority_popUp",
                EventConstants.orderDetailOpenPushAuthorityPopup(getString(R.string.orderDetail_openPushAuthority_popUp)));
    }

    @Override
    protected void findViews(View itemView) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // This dialog has no up-navigation target.
        return null;
    }

    @Override
    public void onClick(View v) {
        try {
            // Paired with onClickEventExit in the finally block, which runs on every exit path.
            NBSEventTraceEngine.onClickEventEnter(v, this);
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            try {
                // Both buttons close the dialog first, and only OK goes on to request permission.
                dismiss();
                switch (v.getId()) {
                    case R.id.btn_ok:
                        PushProvider.getInstance().requestPermission(getContext(), -1);
                        // Tracks the same event as the impression but with the open label, so the
                        // impression and the acceptance can be told apart.
                        AnalyticsProvider.getInstance().track2("orderDetail_openPushAuthority_popUp",
                                EventConstants.orderDetailOpenPushAuthorityPopup(getString(R.string.orderDetail_openPushAuthority_open)));
                        break;
                    default:
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                NBSEventTraceEngine.onClickEventExit();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type lets callers write throw so the
        // compiler sees the branch end, and the unchecked cast lets checked throwables from the
        // advice pass through unwrapped.
        throw (T) thrown;
    }

    /**
     * Lets the static createFragmentView reach the base class onCreateView, which only an instance
     * method can call through super.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
