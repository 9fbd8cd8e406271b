/*
 * Lets a signed-in user change their login password. It collects the old, new and confirmation
 * passwords, keeps the submit button disabled while any field is empty, and checks that the new
 * and confirmation entries match. It then sends both encoded passwords, with the account token, to
 * the trade API. Call order matters: onCreate builds the request helper, onCreateView inflates the
 * layout through an aspect hook, and onActivityCreated binds the views before wiring listeners
 * that read them. Request callbacks drive a loading dialog and pop the fragment on success, and
 * onDestroyView cancels pending subscriptions.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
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
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.Validator;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserChangePwdFragment extends BaseContentFragment {

    /**
     * Set by findViews and read by the shared text watcher and the submit handler, so they are
     * null until onActivityCreated runs.
     */
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button submitButton;
    private AccountManager userManager;
    private RxApiRequest apiRequest;
    /**
     * Created on demand by showErrorDialog and reset to null when its confirm button is pressed or
     * the view is destroyed, so the next error builds a fresh dialog.
     */
    private CommonBigAlertDialog changePwdDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the subscriptions that onDestroyView cancels with unAllSubscription.
        apiRequest = new RxApiRequest();
        // Supplies the token that submitChangePassword sends with each request.
        userManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Filled by the static initializer before any instance exists, then handed to makeJP on every
     * onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserChangePwdFragment.java", UserChangePwdFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserChangePwdFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 43);
    }

    /**
     * The closure runs this body: it calls the superclass onCreateView and ignores its result,
     * then inflates the layout with attachToRoot false so the fragment framework attaches the
     * view.
     */
    static final View inflateChangePwdView(UserChangePwdFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_change_password, container,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateChangePwdView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect gets the closure and returns the view typed as Object, hence the cast.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserChangePwdFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static inflateChangePwdView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the view made in onCreateView, which runs before onActivityCreated, so
        // findViews gets a populated layout.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        // Each ID must exist in fragment_user_change_password, or the field stays null and
        // initViews throws when it attaches listeners.
        oldPasswordInput = (EditText) v.findViewById(R.id.edit_user_changepwd_oldpassword);
        newPasswordInput = (EditText) v.findViewById(R.id.edit_user_changepwd_newpassword);
        confirmPasswordInput = (EditText) v.findViewById(R.id.edit_user_changepwd_repassword);
        submitButton = (Button) v.findViewById(R.id.button_user_changepwd_submit);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.settings_modify_login_pwd);
        // One watcher is shared by all three fields and re-checks all of them, not just the one
        // edited. For example, with old "a", new "b" and confirm empty the button is disabled;
        // typing "b" into confirm enables it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(!(TextUtils.isEmpty(oldPasswordInput.getText().toString())
                        || TextUtils.isEmpty(newPasswordInput.getText().toString())
                        || TextUtils.isEmpty(confirmPasswordInput.getText().toString())));
            }
        };
        oldPasswordInput.addTextChangedListener(textWatcher);
        newPasswordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the match check runs here, because the enabled state of the button already
                // rules out empty fields.
                if (isInputValid()) {
                    // Passwords are prefixed and Base64-encoded before being sent
                    final String oldPwdSecret = "PASSWORD_PREFIX_PLACEHOLDER" + oldPasswordInput.getText().toString().trim();
                    final String newPwdSecret = "PASSWORD_PREFIX_PLACEHOLDER" + newPasswordInput.getText().toString().trim();
                    // Input is trimmed, so surrounding spaces are dropped, and both passwords get
                    // the same prefix. Base64.DEFAULT output ends with a newline, and that newline
                    // is sent as part of each value.
                    final String oldPwd = Base64.encodeToString(oldPwdSecret.getBytes(), Base64.DEFAULT);
                    final String newPwd = Base64.encodeToString(newPwdSecret.getBytes(), Base64.DEFAULT);
                    submitChangePassword(oldPwd, newPwd);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private boolean isInputValid() {
        // On a mismatch the error dialog is shown and nothing is sent.
        if (!Validator.validateSamePassword(newPasswordInput, confirmPasswordInput)) {
            showErrorDialog(R.string.user_validate_repassword_notsame);
            return false;
        }
        return true;
    }

    protected void submitChangePassword(String oldPwd, String newPwd) {
        // onStart shows a loading dialog, and onSuccess or onFailure dismisses it. Each callback
        // first checks isEnable so it does not touch the UI once the fragment is no longer usable.
        apiRequest.subscriber(apiRequest.api(
                UrlConfig.getTradeApiUrl(), ApiService.class).changeUserPwd(userManager.getToken(), oldPwd, newPwd), true, new OnDataLoader<String>() {
            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String data) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(R.string.user_change_success);
                    // After a successful change the fragment leaves the back stack, returning to
                    // the previous screen.
                    popBackStack();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    // The server's message is shown as-is.
                    showToast(message);
                }
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }
        });
    }

    /**
     * 显示错误提示对话框
     *
     * @param message 错误信息的字符串资源 ID
     */
    private void showErrorDialog(int message) {
        // A dialog that is still held is reused, but its message and button listener are set again
        // on every call.
        if (changePwdDialog == null) {
            changePwdDialog = CommonBigAlertDialog.creatDialog(getActivity());
        }
        changePwdDialog.setMessage(message);
        changePwdDialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                if (changePwdDialog != null) {
                    if (changePwdDialog.isShow()) {
                        changePwdDialog.dismiss();
                    }
                    // Dropping the reference here makes the next error create a new dialog instead
                    // of reusing a dismissed one.
                    changePwdDialog = null;
                }
            }
        });
        changePwdDialog.show();
    }

    @Override
    public void onDestroyView() {
        if (null != apiRequest) {
            // Cancels any request still in flight, so its callbacks do not run after the views are
            // gone.
            apiRequest.unAllSubscription();
        }
        // Closes an error dialog left open when the view is torn down, so it does not outlive the
        // fragment's view.
        if (changePwdDialog != null) {
            if (changePwdDialog.isShow()) {
                changePwdDialog.dismiss();
            }
            changePwdDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
