/*
 * Shows the details of one IPO, identified by the "ipo_id" fragment argument, and lets the user
 * open related web pages. onCreate reads the id and creates the request helper. onViewCreated
 * installs a custom action bar title and looks up every view. onActivityCreated then starts a
 * single detail request, and its success callback fills the title, the four-stage timeline, the
 * price and quantity figures, the subscription stats and an optional discussion banner. The
 * prospectus link and the banner store their target URLs as view tags, which onClick reads to
 * navigate, and onDestroyView cancels requests and removes the title view.
 */
package com.lorneza.app.fragment.ipo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.ipo.CMSData;
import com.lorneza.app.model.ipo.IpoInfo;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.NewStockSpecificTitleView;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class IPONewStockSpecificFragment extends BaseContentFragment implements View.OnClickListener {
    /**
     * Created in onCreate. Every subscription made through it is cancelled in onDestroyView, so
     * callbacks do not keep running after the view is gone.
     */
    private RxApiRequest apiRequest;

    private NewStockSpecificTitleView titleView;

    private TextView subscribeStartText;

    private TextView listingText;

    private TextView closeTimeText;

    private TextView allotDateText;

    private TextView ipoPriceText;

    private TextView numText;

    private TextView ipoMoneyText;

    private TextView rateText;

    private TextView ratioText;

    private View containerView;

    private ImageView iconView;

    private TextView titleText;

    private TextView contentText;

    /**
     * Read from the "ipo_id" argument. It is null when the key is absent, and it is passed
     * unchanged to the detail request.
     */
    private String ipoId;

    private ImageView stepIcon1;

    private ImageView stepIcon2;

    private ImageView stepIcon3;

    private ImageView stepIcon4;

    private ProgressBar stepProgress1;

    private ProgressBar stepProgress2;

    private ProgressBar stepProgress3;

    /**
     * Its tag holds the info URL only when the response carries a non-empty one. Until then,
     * onClick ignores taps on it.
     */
    private View linkView;

    private View tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiRequest = new RxApiRequest();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        ipoId = getArguments().getString("ipo_id", null);
    }

    @Override
    protected void findViews(View rootView) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ipo_new_stock_specifics, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new title view is built for each view creation and removed again in onDestroyView, so
        // the action bar never keeps a title from a destroyed view.
        titleView = new NewStockSpecificTitleView(getActivity());
        getCustomActionBar().setCustomView(titleView);

        subscribeStartText = (TextView) view.findViewById(R.id.text1);
        listingText = (TextView) view.findViewById(R.id.text2);
        closeTimeText = (TextView) view.findViewById(R.id.text3);
        allotDateText = (TextView) view.findViewById(R.id.text4);
        ipoPriceText = (TextView) view.findViewById(R.id.text_ipo_price);
        numText = (TextView) view.findViewById(R.id.text_num);
        ipoMoneyText = (TextView) view.findViewById(R.id.text_ipo_num_money);
        rateText = (TextView) view.findViewById(R.id.text_rate);
        ratioText = (TextView) view.findViewById(R.id.text_ratio);
        containerView = view.findViewById(R.id.ll_container);
        // Taps do nothing until the banner data sets this view's tag to a URL.
        containerView.setOnClickListener(this);
        iconView = (ImageView) view.findViewById(R.id.icon);
        titleText = (TextView) view.findViewById(R.id.text_title);
        contentText = (TextView) view.findViewById(R.id.text_content);
        stepIcon1 = (ImageView) view.findViewById(R.id.icon1);
        stepIcon2 = (ImageView) view.findViewById(R.id.icon2);
        stepIcon3 = (ImageView) view.findViewById(R.id.icon3);
        stepIcon4 = (ImageView) view.findViewById(R.id.icon4);
        stepProgress1 = (ProgressBar) view.findViewById(R.id.progress1);
        stepProgress2 = (ProgressBar) view.findViewById(R.id.progress2);
        stepProgress3 = (ProgressBar) view.findViewById(R.id.progress3);
        linkView = view.findViewById(R.id.tv_link);
        linkView.setOnClickListener(this);
        tipsView = view.findViewById(R.id.tv_tips);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onViewCreated has assigned every view field, so the success
        // callback can write into them.
        loadDetail();
    }

    private void loadDetail() {
        // The response is delivered as an IpoInfo to applyIpoInfo. A failure only shows its
        // message as a toast.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).ipoDetail(ipoId), true, new OnDataLoader<IpoInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(IpoInfo data) {
                applyIpoInfo(data);

            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // isEnable() gates all UI work, so a late callback does not touch a fragment that
                // can no longer show anything.
                if (isEnable()) {
                    showToast(strMsg);
                }
            }

            private void applyIpoInfo(IpoInfo data) {
                Log.d("FetchIpoDetail", "data: " + data);
                // The log line runs in every case, but no view is updated once the fragment is no
                // longer enabled.
                if (!isEnable()) {
                    return;
                }
                String code = data.getProduct_code();
                String name = data.getName();
                String exchangeCode = data.getExchange_code();
                titleView.setExchangeText(exchangeCode);
                // For example, name "ABC" and code "01234" give the title "ABC(01234)".
                titleView.setTitleText(String.format("%s(%s)", name, code));

                String processStatus = data.getProcess_status();
                // A null or empty status leaves every step icon unselected and every progress bar
                // at its layout value. Any value outside "1" to "4" reaches the default branch and
                // changes nothing.
                if (!TextUtils.isEmpty(processStatus)) {
                    // Later stages fall through so that every earlier stage is marked as reached too.
                    switch (processStatus) {
                        case "4":
                            stepIcon4.setSelected(true);
                            stepProgress3.setProgress(100);
                            listingText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                        case "3":
                            stepIcon3.setSelected(true);
                            stepProgress2.setProgress(100);
                            allotDateText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                            // Worked case: status "3" selects icons 3, 2 and 1 and fills bars 2
                            // and 1 to 100, while bar 3 is set to 50 because case "4" did not run.
                            // With status "4", bar 3 is already 100, so this half-fill is skipped.
                            if (stepProgress3.getProgress() != 100) {
                                stepProgress3.setProgress(50);
                            }
                        case "2":
                            stepIcon2.setSelected(true);
                            stepProgress1.setProgress(100);
                            closeTimeText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                            if (stepProgress2.getProgress() != 100) {
                                stepProgress2.setProgress(50);
                            }
                        case "1":
                            stepIcon1.setSelected(true);
                            subscribeStartText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
                            if (stepProgress1.getProgress() != 100) {
                                stepProgress1.setProgress(50);
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Each timeline label is a fixed heading, then CRLF, then the date string.
                // String.format turns a null date into the text "null".
                String startInfo = String.format("%s\r\n%s", "开始认购", data.getApp_start_time());
                subscribeStartText.setText(startInfo);
                String listInfo = String.format("%s\r\n%s", "上市交易", data.getApp_true_listing_date());
                listingText.setText(listInfo);
                String closeInfo = String.format("%s\r\n%s", "截止认购", data.getApp_close_time());
                closeTimeText.setText(closeInfo);
                String allotInfo = String.format("%s\r\n%s", "中签公布", data.getApp_allot_date());
                allotDateText.setText(allotInfo);

                List<IpoInfo.QtyListBean> qtyList = data.getQty_list();
                ipoPriceText.setText(data.getTrue_price_range());

                // Only the first quantity entry is shown. A null or empty list leaves the quantity
                // and amount views as they were.
                if (qtyList != null && !qtyList.isEmpty()) {
                    IpoInfo.QtyListBean qtyListBean = qtyList.get(0);
                    ipoMoneyText.setText(qtyListBean.getAmount());
                    numText.setText(qtyListBean.getQty());
                }

                String alloAppStr = data.getAastocks().getAllocation_app();
                String subStr = data.getAastocks().getSub_multiples();
                // Empty stat strings keep whatever text the views already hold instead of blanking
                // them.
                if (!TextUtils.isEmpty(alloAppStr)) {
                    ratioText.setText(alloAppStr);
                }
                if (!TextUtils.isEmpty(subStr)) {
                    rateText.setText(subStr);
                }
                if (!TextUtils.isEmpty(data.getInfo_url())) {
                    linkView.setTag(data.getInfo_url());
                }

                CMSData cmsApi = data.getCms_api();
                // Only the first banner is used. With no CMS data or an empty banner list, both
                // the banner container and the tips view are hidden. A null first banner leaves
                // them visible but unfilled.
                if (cmsApi != null && !cmsApi.getBanners().isEmpty()) {
                    CMSData.Banner banner = cmsApi.getBanners().get(0);

                    if (banner != null) {
                        titleText.setText(String.format("# %s #", banner.getTitle()));
                        contentText.setText(String.format("帖子 %s", banner.getArticle_count()));
                        ImageLoader.getInstance().displayUrlWithPlaceholderAndSize(banner.getIcon(),
                                R.mipmap.icon_default_banner, iconView, 0);
                        titleText.setTag(banner.getTitle());
                        if (banner.getData() != null) {
                            // This tag is the URL that onClick opens for the banner container. It
                            // is left null, so the container stays inert, when the banner has no
                            // data object.
                            containerView.setTag(banner.getData().getUrl());
                        }
                    }
                } else {
                    containerView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A null tag means no URL has been assigned yet, so the tap is ignored.
        if (view.getTag() == null) {
            return;
        }
        // Only String values are ever stored as tags on the two clickable views, so the cast holds
        // for them.
        String url = (String) view.getTag();
        switch (view.getId()) {
            // The banner opens WebFragment in place with no title. The prospectus link instead
            // starts DynamicActivity, passing the fragment class name and arguments, with the
            // prospectus string as the title.
            case R.id.ll_container:
                replaceFragment(WebFragment.class, "WebFragment", buildArgs(url, null));
                break;
            case R.id.tv_link:
                Bundle args = buildArgs(url, getString(R.string.IPO_list_prospectus));
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", args);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Any URL containing ".pdf" anywhere is wrapped by UrlConfig.getPdfViewerUrl; other URLs are
     * stored as given. The title is added only when non-empty, so the banner path sends none. The
     * url must be non-null because contains is called on it, which onClick guarantees.
     */
    private Bundle buildArgs(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        if (url.contains(".pdf")) {
            bundle.putString("web_url", UrlConfig.getPdfViewerUrl(url));
        } else {
            bundle.putString("web_url", url);
        }
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("web_title", title);
        }
        return bundle;
    }

    @Override
    public void onDestroyView() {
        // Pending requests are cancelled and the custom title view removed before the base class
        // tears the view down.
        apiRequest.unAllSubscription();
        getCustomActionBar().removeCustomView();
        super.onDestroyView();
    }
}
