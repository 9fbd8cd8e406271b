/*
 * Shows a stock's company profile (name, listing date, chairman, industry and summary) once the
 * fragment's view exists. onCreate makes the RxApiRequest and reads the Stock argument, and
 * onCreateView inflates the layout through the FragmentAspectj wrapper. onActivityCreated then
 * binds the views, wires the prompt's retry tap and starts loadProfiles. The request's start,
 * success and failure callbacks drive the PromptView between loading, content and an error
 * message. onDestroyView calls unAllSubscription on the same apiRequest that every load used.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.quote.StockProfiles;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class StockProfilesFragment extends BaseContentFragment {

    private TextView nameView;
    private TextView dateView;
    private TextView ownerView;
    private TextView industryView;
    private TextView descView;
    /**
     * Read from the "stock" argument. loadProfiles dereferences it without a check, so the
     * argument must be supplied before the view is created.
     */
    private Stock stock;
    /**
     * Created in onCreate and reused by every load and retry. onDestroyView unsubscribes through
     * it.
     */
    private RxApiRequest apiRequest;
    private PromptView promptView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        if (getArguments() != null) {
            stock = getArguments().getParcelable("stock");
        }
    }

    /**
     * Filled by the static initializer before any instance runs onCreateView, so the join point
     * built there always has a signature.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockProfilesFragment.java", StockProfilesFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockProfilesFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 44);
    }

    /**
     * Runs as the body of onCreateView when the closure proceeds. The superclass view is
     * discarded, and fragment_stock_profiles is inflated without attaching it to container.
     */
    static final View createView(StockProfilesFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_stock_profiles, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockProfilesViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static createView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: findViews fills the view fields that initViews uses for the listener,
        // and initData starts a request whose callbacks touch promptView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);

    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        nameView = (TextView) view.findViewById(R.id.text_stock_profiles_name);
        dateView = (TextView) view.findViewById(R.id.text_stock_profiles_date);
        ownerView = (TextView) view.findViewById(R.id.text_stock_profiles_owner);
        industryView = (TextView) view.findViewById(R.id.text_stock_profiles_hangye);
        descView = (TextView) view.findViewById(R.id.text_stock_profiles_desc);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // After a failure the prompt shows the message, and a tap here sends the same request
        // again.
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View view) {
                loadProfiles();
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadProfiles();
    }

    /**
     * A field is written only when its value is non-empty, so missing values leave the layout's
     * own text. Industry comes from profiles itself but is still set only when the summary exists.
     * Content is shown even when profiles or its summary is null.
     */
    private void showProfiles(StockProfiles profiles) {
        if (profiles != null && profiles.getSummary() != null) {
            if (!TextUtils.isEmpty(profiles.getSummary().getCompany_name_zh()))
                nameView.setText(profiles.getSummary().getCompany_name_zh());

            if (!TextUtils.isEmpty(profiles.getSummary().getListing_date()))
                dateView.setText(profiles.getSummary().getListing_date());

            if (!TextUtils.isEmpty(profiles.getSummary().getChairman()))
                ownerView.setText(profiles.getSummary().getChairman());

            if (!TextUtils.isEmpty(profiles.getIndustry()))
                industryView.setText(profiles.getIndustry());

            if (!TextUtils.isEmpty(profiles.getSummary().getCompany_summary()))
                descView.setText(getString(R.string.stock_profiles_desc) + profiles.getSummary().getCompany_summary());
        }

        promptView.showContent();
    }

    @SuppressWarnings("unchecked")
    private void loadProfiles() {
        String args = "";
        // Stocks for which isHkExchange is true are sent as "hk"; any other stock sends its own
        // exchange code, with the display code as the symbol.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                .getStockBaseInfo(args, stock.isHkExchange() ? "hk" : stock.getExchange(),
                        stock.getDisplayCode()), null, true, new OnDataLoader<StockProfiles>() {
            @Override
            public void onSuccess(StockProfiles object) {
                onProfilesLoaded((StockProfiles) object);
            }

            @Override
            public void onStart() {
                // Every callback touches views only when isEnable returns true.
                if (isEnable()) {
                    promptView.showLoading();
                }
            }

            // This is not an override; onSuccess forwards to it so the reply passes the same
            // isEnable check before showProfiles.
            public void onProfilesLoaded(StockProfiles stockProfilesGetReply) {
                if (isEnable())
                    showProfiles(stockProfilesGetReply);
            }

            @Override
            public void onFailure(String code, String message) {
                if (isEnable())
                    promptView.showPrompt(message);
            }
        });

    }

    @Override
    public void onDestroyView() {
        // apiRequest is set in onCreate; the check keeps onDestroyView from failing if it was
        // never set.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }


}
