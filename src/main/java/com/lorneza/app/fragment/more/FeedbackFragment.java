/*
 * Lets the user type feedback, shows a live character count and posts the text through the API
 * along with the account token. onCreate builds the request helper, onViewCreated binds the views,
 * and onActivityCreated wires the listeners, which depend on those bound views, so this order must
 * hold. A submit validates the text first. The request then shows a loading dialog on start; on
 * success it dismisses the dialog, toasts and pops this screen, and on failure it toasts the
 * returned message. Pending subscriptions are cancelled when the view is destroyed.
 */
package com.lorneza.app.fragment.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.Validator;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class FeedbackFragment extends BaseContentFragment {
    private Button submitButton;
    private EditText contentEdit;
    private TextView contentNumView;
    /**
     * Created in onCreate, so it outlives view recreation. Its subscriptions are cancelled in
     * onDestroyView.
     */
    private RxApiRequest apiRequest;
    /**
     * Assigned in the request's onStart only while isEnable() holds. For that reason the failure
     * path checks it for null before dismissing.
     */
    private CommonLoadingDialog loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        submitButton=findViewById(R.id.button_feedback_submit);
        contentEdit=findViewById(R.id.edit_feedback_content);
        contentNumView=findViewById(R.id.edit_feedback_content_num);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.mine_feedback);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput shows its own toast and returns false when the text is empty or
                // rejected by Validator.validateContent, so nothing is sent in those cases.
                if(validateInput()){
                String content=contentEdit.getText().toString();
                // The feedback type is always sent as "1".
                submitFeedback("1",content);
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @SuppressLint("StringFormatMatches")
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. For example, typing 12 characters formats the count
                // string with 12.
                contentNumView.setText(String.format(getString(R.string.feedback_content_num), s.length()));
                // Enables submit once the length passes 10. Eleven characters enables it, while
                // exactly 10 does not.
                if (s.length() > 10) {
                    submitButton.setEnabled(true);
                }
            }
        });
        // Shows a count of 0 up front, because afterTextChanged fires only when the text changes.
        contentNumView.setText(String.format(getString(R.string.feedback_content_num), 0));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    /**
     * The empty check comes first, so empty input gets the "null" message rather than the "short"
     * one. The method returns true only when both checks pass.
     */
    protected boolean validateInput() {
        boolean isValid=false;
        if(!Validator.validateNotEmpty(contentEdit)){
            showToast(R.string.feedback_validate_content_null);
        }else if(!Validator.validateContent(contentEdit)){
            showToast(R.string.feedback_validate_content_short);
        }else{
            isValid=true;
        }
        return isValid;
    }
    private void submitFeedback(String type, String content) {
        // The request goes to the trade API base URL with the current account token, the type and
        // the text. The handler below receives start, success and failure callbacks.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).feedback(AccountManager.getInstance(getContext()).getToken(), type, content), true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
                Log.d("upgrade onStart");
                // Each callback touches the UI only when isEnable() holds, since the response
                // arrives asynchronously and the screen may have moved on.
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext(), R.string.common_waiting);
                }
            }
            @Override
            public void onSuccess(Object response) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(R.string.feedback_success);
                    // After a successful send, the screen pops itself and returns to whatever was
                    // below it on the back stack.
                    popBackStack();
                }
            }
            @Override
            public void onFailure(String apiName, String errMsg) {
                Log.d(TAG,"upgrade onFailure code:"+apiName+","+errMsg);
                if (isEnable()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showToast(errMsg);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        // Unsubscribing before super means callbacks from a request still in flight are dropped
        // once the views are gone.
        if(apiRequest!=null){
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }
}
