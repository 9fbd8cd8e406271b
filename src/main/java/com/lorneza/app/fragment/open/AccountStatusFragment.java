/*
 * Shows the user's account-opening status. It fetches that status from the server and renders a
 * three-step progress header, a row for each of seven application modules, the rejection reasons
 * per module, and an audit-progress list that collapses to one entry or expands to show them all.
 * onCreate prepares the request helper, the adapter and the entrance argument; onActivityCreated
 * then runs findViews, initViews and initData in that order, and the load callback drives
 * updateProgressHint, bindModules, showReasons and updateListExpanded. bindModules records each
 * module's label in moduleStatusMap, which onClick reads for analytics. Back and up navigation
 * return to MineFragment or TradeStatusFragment, depending on the entrance argument.
 */
package com.lorneza.app.fragment.open;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.adapter.AccountStatusAdapter;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.model.open.AccountStatus;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonLoadingDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * The fragment is its own click listener for module rows, but bindModules attaches it only to rows
 * whose status allows editing, so other rows never reach onClick.
 */
@NBSInstrumented
public class AccountStatusFragment extends BaseContentFragment implements View.OnClickListener {

    /**
     * Module status values that bindModules compares against each module's string. Only unsubmit,
     * submitted and refused have their own branches; any other string, including auditable,
     * modified and passed, falls into the default "checking" branch.
     */
    public static final String STATUS_UNSUBMIT = "unsubmit";
    public static final String STATUS_SUBMITTED = "submitted";

    public static final String STATUS_AUDITABLE = "auditable";
    public static final String STATUS_MODIFIED = "modified";
    public static final String STATUS_REFUSED = "refused";
    public static final String STATUS_PASSED = "passed";

    /**
     * Overall progress values read by updateProgressHint. STATUS_APPROVED and STATUS_PASSED hold
     * the same string, so a response of "passed" matches the third step whichever constant is
     * used.
     */
    public static final String STATUS_OPENING = "opening";
    public static final String STATUS_AUDITING = "auditing";
    public static final String STATUS_APPROVED = "passed";

    /**
     * Length of every per-module array below. Index i in each array refers to the same module in a
     * fixed order: ID card, personal info, work, finance, investment experience, risk disclosure,
     * signature. bindModules and showReasons both depend on that order.
     */
    private static final int MODULE_COUNT = 7;

    private ImageView spreadImage;
    private RelativeLayout spreadLayout;
    private RelativeLayout quickEntranceLayout;

    private TextView spreadText;
    private TextView firstText, secondText, thirdText;
    private TextView hintText;
    private TextView recordButton;

    private ImageView progressImage;
    private CommonLoadingDialog loadingDialog;
    private RxApiRequest apiRequest;
    private AccountManager accountManager;
    private AccountStatus.ModulesBean modules;
    private RecyclerView recyclerView;
    private AccountStatusAdapter auditAdapter;
    private ScrollView scrollView;
    private LinearLayout rejectLayout;
    /**
     * Layout ids of the seven module rows, in the shared module order.
     */
    private int[] MODULE_VIEW_IDS = {
            R.id.item_card_verify, R.id.item_person_info, R.id.item_work_info, R.id.item_finance_info,
            R.id.item_invest_experience, R.id.item_risk_disclose, R.id.item_hand_signature
    };
    private int[] MODULE_ICONS = {
            R.mipmap.ic_item_card, R.mipmap.ic_item_person, R.mipmap.ic_item_work, R.mipmap.ic_item_finance,
            R.mipmap.ic_item_invest, R.mipmap.ic_item_risk, R.mipmap.ic_item_signature
    };
    private int[] MODULE_NAMES = {
            R.string.account_status_card, R.string.account_status_person, R.string.account_status_work,
            R.string.account_status_finance, R.string.account_status_invest, R.string.account_status_risk,
            R.string.account_status_signature
    };
    private int[] MODULE_WARNINGS = {
            R.string.account_status_card_warn, R.string.account_status_person_warn, R.string.account_status_work_warn,
            R.string.account_status_finance_warn, R.string.account_status_invest_warn, R.string.account_status_risk_warn,
            R.string.account_status_signature_warn
    };
    /**
     * Filled by findViews and null until it runs, so any code touching these arrays must run after
     * onActivityCreated.
     */
    private TextView[] moduleStatusViews = new TextView[MODULE_COUNT];
    private ImageView[] moduleArrowViews = new ImageView[MODULE_COUNT];
    private TextView[] moduleTipViews = new TextView[MODULE_COUNT];
    private View[] moduleItemViews = new View[MODULE_COUNT];


    /**
     * True while the audit list shows every entry. The spread row toggles it, any scroll resets it
     * to false, and each load collapses the list.
     */
    private boolean listExpanded = false;

    //记录渠道
    private String entrance;
    //记录开户各模块审核状态的map，一共7个
    HashMap<String, String> moduleStatusMap = new HashMap<>();


    /**
     * Holds the audit entries from the latest response. handleStatus replaces the list, and it may
     * be null if the response lacks it, which updateListExpanded checks for.
     */
    private List<AccountStatus.AuditProgressBean> auditProgress = new ArrayList<>();

    /**
     * Runs before any view exists, so only the request helper, the adapter and the entrance are
     * set here. Without arguments, entrance stays null, and back navigation then goes to
     * TradeStatusFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        auditAdapter = new AccountStatusAdapter(getActivity());

        if (getArguments()!=null) {
            entrance = getArguments().getString("entrance");
        }

        accountManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Join point description for onCreateView, built once by initStaticParts and reused for every
     * call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AccountStatusFragment.java", AccountStatusFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.open.AccountStatusFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 142);
    }

    /**
     * This is the body that actually runs for onCreateView. It calls the superclass onCreateView
     * only for its effects and discards its view, then inflates this fragment's layout without
     * attaching it to the container, leaving that to the fragment manager.
     */
    static final View onCreateViewAdvice(AccountStatusFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_open_account_status, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AccountStatusOnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The order matters: findViews fills the view fields that initViews wires up, and initData
     * starts the request whose callback writes into those same views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.mScrollView);
        hintText = (TextView) view.findViewById(R.id.text_hint);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        rejectLayout = (LinearLayout) view.findViewById(R.id.layout_list_reject);
        spreadLayout = (RelativeLayout) view.findViewById(R.id.layout_list_spread);

        spreadText = (TextView) view.findViewById(R.id.text_list_spread);
        spreadImage = (ImageView) view.findViewById(R.id.image_list_spread);
        firstText = (TextView) view.findViewById(R.id.text_first_text);
        secondText = (TextView) view.findViewById(R.id.text_second_text);
        thirdText = (TextView) view.findViewById(R.id.text_third_text);
        progressImage = (ImageView) view.findViewById(R.id.image_progress);

        quickEntranceLayout = (RelativeLayout) view.findViewById(R.id.layout_record_quick_entrance);
        recordButton = (TextView) view.findViewById(R.id.btn_record);

        // Each module row is looked up with the inherited findViewById. The row then gets its icon
        // and name from the parallel arrays, and its status, arrow, tip and row views are stored
        // at the same index for bindModules and showReasons.
        for (int i = 0; i < MODULE_COUNT; i++) {
            View itemView = findViewById(MODULE_VIEW_IDS[i]);
            ImageView iconImage = (ImageView) itemView.findViewById(R.id.image_module_icon);
            iconImage.setImageResource(MODULE_ICONS[i]);

            TextView nameText = (TextView) itemView.findViewById(R.id.text_module_name);
            nameText.setText(MODULE_NAMES[i]);

            moduleStatusViews[i] = (TextView) itemView.findViewById(R.id.text_module_status);
            moduleArrowViews[i] = (ImageView) itemView.findViewById(R.id.image_module_arrow);
            moduleTipViews[i] = (TextView) itemView.findViewById(R.id.text_module_tips);
            moduleItemViews[i] = itemView;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.trade_account_global));
        // The adapter starts collapsed before any data arrives, and updateListExpanded later fills
        // it.
        auditAdapter.setExpanded(false);
        auditAdapter.setSelectedMode(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(auditAdapter);

        // The quick entrance is shown only when upload_video_status equals "1". If that status is
        // empty, the layout keeps its XML visibility and the record button gets no listener at
        // all.
        if (accountManager != null) {
            if (!TextUtils.isEmpty(accountManager.getUser().getUpload_video_status())) {
                if (accountManager.getUser().getUpload_video_status().equals("1")) {
                    quickEntranceLayout.setVisibility(View.VISIBLE);
                }else {
                    quickEntranceLayout.setVisibility(View.GONE);
                }

                // The real name is stored Base64-encoded. It is decoded here using the platform
                // default charset and captured once, together with the last four ID digits, for
                // the click handler below.
                final String realName = new String(Base64.decode(accountManager.getUser().getReal_name(), Base64.DEFAULT));
                final String cardNum = accountManager.getUser().getLast_four_idnumber();
                recordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("entrance", "TradeStatusFragment");
                        bundle.putBoolean("stream", false);
                        bundle.putString("name", realName);
                        bundle.putString("card_num", cardNum);
                        // Opens the video fragment with request code 100. The bundle names
                        // TradeStatusFragment as the entrance and sets stream to false.
                        replaceFragmentForResult(UserVideoWatchFragment.class, "UserVideoWatchFragment",  bundle, 100);
                    }
                });
            }
        }

        // Each tap flips listExpanded and redraws the list in the new state.
        spreadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!listExpanded) {
                    listExpanded = true;
                    updateListExpanded(listExpanded);
                } else {
                    listExpanded = false;
                    updateListExpanded(listExpanded);
                }
            }
        });

        // View.OnScrollChangeListener exists only from API 23, so on older devices an expanded
        // list stays open until the spread row is tapped again. Any scroll, in any direction,
        // collapses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    if (listExpanded) {
                        listExpanded = false;
                        updateListExpanded(listExpanded);
                    }
                }
            });
        }
    }

    /**
     * With no audit entries, the reject section is hidden. Otherwise the adapter is refilled with
     * either every entry or just the first one, and the arrow, label and RecyclerView height are
     * set to match.
     */
    private void updateListExpanded(boolean expanded) {
        if (auditProgress!=null && auditProgress.size()!=0) {
            rejectLayout.setVisibility(View.VISIBLE);

            auditAdapter.setExpanded(expanded);
            if (expanded) {
                auditAdapter.clear();
                auditAdapter.addAll(auditProgress);
                spreadText.setText(R.string.account_status_retract);
                spreadImage.setImageResource(R.mipmap.ic_open_acc_arrow_retract);

                // show at most 4 items when expanded
                int tipHeight;
                // The height is 83dp per entry, capped at four entries, and the list scrolls
                // inside that height. For example, 2 entries give 166dp and 6 entries give 332dp.
                // The dp value is converted to pixels and truncated before it is multiplied.
                if (auditProgress.size()<4) {
                    tipHeight = (int) ViewUtils.dpToPx(getActivity(), 83.0F) * auditProgress.size();
                }else {
                    tipHeight = (int) ViewUtils.dpToPx(getActivity(), 83.0F) * 4;
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                params.height = tipHeight;
                recyclerView.setLayoutParams(params);
            } else {
                auditAdapter.clear();
                // The size was checked to be non-zero above, so subList(0, 1) always yields
                // exactly the first entry.
                auditAdapter.addAll(auditProgress.subList(0, 1));
                spreadText.setText(R.string.account_status_spread);
                spreadImage.setImageResource(R.mipmap.ic_open_acc_arrow_spread);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                // WRAP_CONTENT undoes the fixed height set while expanded, letting the single
                // entry size itself.
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                recyclerView.setLayoutParams(params);
                recyclerView.requestLayout();
            }
        }else {
            rejectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadAccountStatus();
    }

    /**
     * Shows a failure toast and does nothing else when no module data has been bound yet.
     */
    @Override
    public void onClick(View view) {
        if (modules == null) {
            showToast(R.string.account_status_get_fail);
            return;
        }

        // Each case passes the module's raw status string and the entrance to that module's
        // editing fragment. It then sends a "Modify" analytics event if the label stored for that
        // module in moduleStatusMap equals the modify text.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.item_card_verify://认证身份
                bundle.putString("open_account_step_status", modules.getIdcard());
                bundle.putString("entrance", entrance);
                replaceFragment(IDCardVerifyFragment.class, bundle);
                // moduleStatusMap is keyed by the module's display name and holds the label that
                // bindModules set. The modify label is stored only for refused modules, so the
                // event fires only when a rejected module is reopened.
                if (moduleStatusMap.get(getString(R.string.account_status_card)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_card)));
                }
                break;

            case R.id.item_person_info://填写个人信息
                bundle.putString("open_account_step_status", modules.getUserinfo());
                bundle.putString("entrance", entrance);
                replaceFragment(WritePersonalInfoFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_person)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_person)));
                }
                break;

            case R.id.item_work_info://填写工作信息
                bundle.putString("entrance", entrance);
                bundle.putString("open_account_step_status", modules.getWork());
                replaceFragment(EmployStatusFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_work)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_work)));
                }
                break;

            case R.id.item_finance_info://填写财务信息
                bundle.putString("entrance", entrance);
                bundle.putString("open_account_step_status", modules.getFinance());
                replaceFragment(FinanceStatusFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_finance)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_finance)));
                }
                break;

            case R.id.item_invest_experience://投资经验
                bundle.putString("entrance", entrance);
                bundle.putString("open_account_step_status", modules.getExperience());
                replaceFragment(UserInvestFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_invest)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_invest)));
                }
                break;

            case R.id.item_risk_disclose://风险披露
                bundle.putString("entrance", entrance);
                bundle.putString("open_account_step_status", modules.getRisk());
                replaceFragment(UserRiskFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_risk)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_risk)));
                }
                break;

            case R.id.item_hand_signature://手写签名
                bundle.putString("entrance", entrance);
                bundle.putString("open_account_step_status", modules.getSignature());
                replaceFragment(UserSignatureFragment.class, bundle);
                if (moduleStatusMap.get(getString(R.string.account_status_signature)).equals(getString(R.string.account_status_modify))) {
                    AnalyticsProvider.getInstance().track2("Modify", EventConstants.modifyContent(getString(R.string.account_status_signature)));
                }
                break;

            default:
                break;
        }
    }

    /**
     * A null bean returns early and leaves the previous module state and listeners in place.
     * Otherwise the statuses are gathered in the shared module order so that index i matches the
     * view arrays.
     */
    private void bindModules(AccountStatus.ModulesBean modulesBean) {
        if (modulesBean == null) {
            return;
        }
        this.modules = modulesBean;
        String[] moduleStatus = {
                modulesBean.getIdcard(), modulesBean.getUserinfo(), modulesBean.getWork(), modulesBean.getFinance(),
                modulesBean.getExperience(), modulesBean.getRisk(), modulesBean.getSignature()
        };

        for (int i = 0; i < moduleStatus.length; i++) {
            String modelStatus = moduleStatus[i];
            // There are four outcomes. Unsubmit shows a link-coloured label and the row is
            // clickable. Submitted shows a finished label with its arrow but is not clickable.
            // Refused shows the modify label and its reason tip and is clickable. Any other value
            // shows "checking" with the arrow hidden. Each branch also stores its label under the
            // module name for onClick.
            switch (modelStatus) {
                case STATUS_UNSUBMIT:
                    moduleStatusViews[i].setText(R.string.account_status_pre);
                    moduleStatusViews[i].setTextColor(getThemeAttrColor(R.attr.commonTextLink));
                    moduleTipViews[i].setVisibility(View.GONE);
                    moduleArrowViews[i].setVisibility(View.VISIBLE);
                    moduleItemViews[i].setOnClickListener(this);
                    moduleStatusMap.put(getString(MODULE_NAMES[i]), getString(R.string.account_status_pre));
                    break;
                case STATUS_SUBMITTED:
                    moduleStatusViews[i].setText(R.string.account_status_finish);
                    moduleStatusViews[i].setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                    moduleTipViews[i].setVisibility(View.GONE);
                    moduleArrowViews[i].setVisibility(View.VISIBLE);
                    // Clearing the listener removes one that an earlier bind may have attached
                    // while the module was editable.
                    moduleItemViews[i].setOnClickListener(null);
                    moduleStatusMap.put(getString(MODULE_NAMES[i]), getString(R.string.account_status_finish));
                    break;
                case STATUS_REFUSED:
                    moduleStatusViews[i].setText(R.string.account_status_modify);
                    moduleStatusViews[i].setTextColor(getThemeAttrColor(R.attr.commonTextLink));
                    moduleTipViews[i].setVisibility(View.VISIBLE);
                    moduleArrowViews[i].setVisibility(View.VISIBLE);
                    moduleItemViews[i].setOnClickListener(this);
                    moduleStatusMap.put(getString(MODULE_NAMES[i]), getString(R.string.account_status_modify));
                    break;
                default:
                    moduleStatusViews[i].setText(R.string.account_status_checking);
                    moduleStatusViews[i].setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                    moduleTipViews[i].setVisibility(View.GONE);
                    moduleArrowViews[i].setVisibility(View.INVISIBLE);
                    moduleItemViews[i].setOnClickListener(null);
                    moduleStatusMap.put(getString(MODULE_NAMES[i]), getString(R.string.account_status_checking));
                    break;
            }
        }
    }

    /**
     * Reached steps get the title colour and pending steps the hint colour, and the image shows
     * the matching step. Any other value, including null, leaves the header unchanged. Once the
     * passed branch hides the hint text, no branch here shows it again.
     */
    private void updateProgressHint(String progress) {
        if (STATUS_OPENING.equals(progress)) {
            String str = getString(R.string.account_status_continue_hint);
            hintText.setText(str);
            firstText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            secondText.setTextColor(getThemeAttrColor(R.attr.commonTextHint));
            thirdText.setTextColor(getThemeAttrColor(R.attr.commonTextHint));
            progressImage.setImageResource(R.mipmap.open_account_step1);
        } else if (STATUS_AUDITING.equals(progress)) {
            String str = getString(R.string.account_status_check_hint);
            hintText.setText(str);
            firstText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            secondText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            thirdText.setTextColor(getThemeAttrColor(R.attr.commonTextHint));
            progressImage.setImageResource(R.mipmap.open_account_step2);
        } else if (STATUS_PASSED.equals(progress)) {
            hintText.setVisibility(View.GONE);
            firstText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            secondText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            thirdText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
            progressImage.setImageResource(R.mipmap.open_account_step3);
        }
    }

    /**
     * Writes each module's joined reasons into its tip view at the shared index. A null or empty
     * list leaves that tip's earlier text in place. The tips are visible only for modules that
     * bindModules marked as refused.
     */
    private void showReasons(AccountStatus.ReasonBean reasonBean) {
        if (reasonBean.getIdcard()!= null  && reasonBean.getIdcard().size()!=0) {
            moduleTipViews[0].setText(joinReasons(reasonBean.getIdcard()));
        }
        if (reasonBean.getUserinfo() != null && reasonBean.getUserinfo().size()!=0) {
            moduleTipViews[1].setText(joinReasons(reasonBean.getUserinfo()));
        }
        if (reasonBean.getWork() != null && reasonBean.getWork().size()!=0) {
            moduleTipViews[2].setText(joinReasons(reasonBean.getWork()));
        }
        if (reasonBean.getFinance() != null && reasonBean.getFinance().size()!=0) {
            moduleTipViews[3].setText(joinReasons(reasonBean.getFinance()));
        }
        if (reasonBean.getExperience() != null && reasonBean.getExperience().size()!=0) {
            moduleTipViews[4].setText(joinReasons(reasonBean.getExperience()));
        }
        if (reasonBean.getRisk() != null && reasonBean.getRisk().size()!=0) {
            moduleTipViews[5].setText(joinReasons(reasonBean.getRisk()));
        }
        if (reasonBean.getSignature() != null && reasonBean.getSignature().size()!=0) {
            moduleTipViews[6].setText(joinReasons(reasonBean.getSignature()));
        }
    }

    /**
     * Joins the entries with a newline between them and none at the end; for example, ["a", "b"]
     * becomes "a\nb". A null or empty list gives "".
     */
    private String joinReasons(List<String> reasons) {
        String result = "";
        StringBuilder builder = new StringBuilder();
        if (reasons!=null && reasons.size()!=0) {
            for (int i=0; i<reasons.size(); i++) {
                if (i==reasons.size()-1) {
                    builder.append(reasons.get(i));
                }else {
                    builder.append(reasons.get(i)).append("\n");
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Requests the open-account status using the current user's token. Every callback checks
     * isEnable() before touching views, so a response that arrives after the fragment is disabled
     * is dropped without any UI change.
     */
    private void loadAccountStatus() {
        OnDataLoader<AccountStatus> dataLoader = new OnDataLoader<AccountStatus>() {
            @Override
            public void onSuccess(AccountStatus data) {
                handleStatus(data);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    // The dialog is kept in a field so that success, failure and onDestroyView can
                    // all close it through dismissLoading.
                    loadingDialog = CommonLoadingDialog.show(getActivity());
                }
            }

            @Override
            public void onFailure(String code, String message) {
                if (isEnable()) {
                    dismissLoading();
                    showToast(message);
                }
            }

            public void handleStatus(AccountStatus status) {
                if (isEnable()) {
                    dismissLoading();
                    if (status != null) {
                        // Each response redraws the header, the module rows and the reasons, then
                        // swaps in the new audit entries and collapses the list, which also resets
                        // the spread label and arrow.
                        updateProgressHint(status.getProgress());
                        bindModules(status.getModules());
                        if (status.getReason()!=null) {
                            showReasons(status.getReason());
                        }

                        auditProgress = status.getAudit_progress();
                        updateListExpanded(false);
                    }
                }
            }
        };
        // The call goes through the open-account base URL and uses a fresh AccountManager lookup
        // for the token. The subscription is held by apiRequest so onDestroyView can cancel it.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getOpenUrl(), ApiService.class).getOpenAccountStatus(AccountManager.getInstance(getActivity()).getToken()), true, dataLoader);
    }

    /**
     * Setting the field to null makes repeated calls do nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    /**
     * Subscriptions are cancelled before the views are torn down, so no late callback writes into
     * destroyed views, and any open loading dialog is closed.
     */
    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // An entrance of "MineFragment" returns to MineFragment with argument 4. Any other
        // entrance, including null, returns to TradeStatusFragment with 2. The result is always
        // true, marking the navigation as handled.
        if (entrance != null && entrance.equals("MineFragment")) {
            ((MainActivity)getActivity()).setContentFragment(MineFragment.class, "MineFragment", null, 4);
        }else {
            ((MainActivity)getActivity()).setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The fragment navigates only while it is enabled and attached to an activity. Otherwise
        // it returns false and leaves the back press to the caller.
        if (isEnable() && getActivity() != null) {
            if (entrance != null && entrance.equals("MineFragment")) {
                ((MainActivity)getActivity()).setContentFragment(MineFragment.class, "MineFragment", null, 4);
            }else {
                ((MainActivity)getActivity()).setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
            }
            return true;
        }
        return false;
    }


    /**
     * No target fragment is given here; up navigation is handled in onSupportNavigateUp instead.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
