/*
 * Lets the signed-in user change their nickname. onCreateView routes inflation through
 * FragmentAspectj's advice, which calls back into inflateNicknameView. onActivityCreated then
 * binds the input and button and prefills the stored nickname. A text watcher enables submit only
 * for a changed, non-empty entry. Submitting sends modifyUserInfo with the account token; on
 * success it updates the local user, clears a session flag and pops back.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 用户设置 - 昵称
 */
public class UserModifyNicknameFragment extends BaseContentFragment {

    /**
     * Both views stay null until findViews runs from onActivityCreated, so nothing may touch them
     * earlier.
     */
    private EditText nicknameInput;
    private Button submitButton;
    private AccountManager accountManager;
    /**
     * Holds the subscriptions that onDestroyView later hands to unAllSubscription.
     */
    private RxApiRequest apiRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getUser() on this manager can return null, so every later use checks it except the
        // success path.
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
    }

    /**
     * Set by the static initializer before any instance exists, so onCreateView can always pass it
     * to Factory.makeJP.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserModifyNicknameFragment.java", UserModifyNicknameFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserModifyNicknameFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 43);
    }

    /**
     * Closure target: it calls the superclass onCreateView only for its side effects, discards
     * that view and returns the inflated layout. attachToRoot is false so the fragment manager
     * attaches it.
     */
    static final View inflateNicknameView(UserModifyNicknameFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_modify_nickname, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateNicknameView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect returns is cast to View, so the advice must hand back the
            // closure's inflated layout.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserModifyNicknameFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast never fails at runtime. The RuntimeException return type only
        // lets callers write throw.
        throw (T) thrown;
    }

    // Gives the static inflateNicknameView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must come first because initViews dereferences the fields it assigns.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        nicknameInput = (EditText) view.findViewById(R.id.edit_user_modify_nickname);
        submitButton = (Button) view.findViewById(R.id.button_user_modify_submit);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.user_modify_nick_name));

        // 默认填上昵称
        if (accountManager.getUser() != null) {
            // Prefill runs before the watcher is added, so it does not change the button's enabled
            // state.
            nicknameInput.setText(accountManager.getUser().getNickname());
        }

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the untrimmed text: with stored "Amy", input "Amy" disables the button,
                // but "Amy " enables it even though submission trims it back to "Amy".
                if (!TextUtils.isEmpty(nicknameInput.getText())) {
                    if (accountManager.getUser() != null) {
                        if (!TextUtils.equals(nicknameInput.getText(), accountManager.getUser().getNickname())) {
                            submitButton.setEnabled(true);
                        } else {
                            submitButton.setEnabled(false);
                        }
                    } else {
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid()) {
                    // Trimmed after validation, so leading or trailing spaces never reach the
                    // server.
                    final String nickname = nicknameInput.getText().toString().trim();
                    hideSoftInput();
                    submitNickname(nickname);
                }
            }
        });
    }

    /**
     * Left empty because the only data, the current nickname, comes from accountManager in
     * initViews.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Example: "   " trims to empty, shows the toast and returns false, so onClick sends nothing.
     */
    private boolean isInputValid() {
        boolean valid = true;

        if (TextUtils.isEmpty(nicknameInput.getText().toString().trim())) {
            showToast(getString(R.string.input_can_not_empty));
            valid = false;
        }

        return valid;
    }

    // 提交
    private void submitNickname(final String nickname) {
        // Builds the modifyUserInfo call against the trade API base URL, passing the token, the
        // fixed "1" argument and the nickname.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .modifyUserInfo(accountManager.getToken(), "1", nickname), true, new OnDataLoader() {
            // Assigned only in onStart, and only when isEnable() is true at that moment.
            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                Log.d("modifyUserInfo onStart");

                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext(), R.string.common_submitting);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((String) o);
            }

            public void handleSuccess(String result) {
                Log.d("modifyUserInfo onSuccess");

                if (isEnable()) {
                    loadingDialog.dismiss();
                    // 记录用户昵称
                    accountManager.getUser().setNickname(nickname);
                    // 提交成功 Toast
                    showToast(getString(R.string.user_data_committed, "昵称"));
                    // Writes false under the key made of the uid plus "_Warning" in the session
                    // store.
                    getSession().saveBoolean(accountManager.getUid() + "_Warning", false);
                    // 退回前一页
                    popBackStack();
                }
            }

            @Override
            public void onFailure(String code, String error) {
                // The server's code and message are logged before any check on isEnable().
                Log.d("modifyUserInfo onFailure code:" + code + "," + error);

                if (isEnable()) {
                    loadingDialog.dismiss();
                    // Shows the server-supplied error text as is; the nickname field keeps its
                    // value for another try.
                    showToast(error);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Runs before the superclass teardown so the request helper is cleared while this fragment
        // is still intact.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Hides the keyboard before the base class handles the up navigation.
        hideSoftInput();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean isCleanStack() {
        // Returns false for the base class's clean-stack policy.
        return false;
    }

    @Override
    public boolean isSingleton() {
        // Returns false for the base class's singleton policy.
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns null, so no specific fragment is named as the up-navigation target.
        return null;
    }
}
