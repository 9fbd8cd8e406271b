/*
 * Shows IPO subscription orders in list_item_ipo_order_detail rows: title, quantity, amount,
 * price, financing, interest, allotment result and dates. Depending on mode, a row also shows
 * either a four-step progress tracker with a cancel button or a rescinded panel with the cancel
 * time. One set of view fields is shared by all rows: onBindViewHolder first points them at the
 * holder's views with bindViews, then bindOrder writes the order into them. bindOrder must
 * therefore only follow bindViews for the same holder. Cancel clicks go to the OrderCancelListener
 * set with setListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.ipo.IpoOrderNew;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.view.recyleview.BaseRecyclerAdapter;
import com.lorneza.app.view.recyleview.BaseViewHolder;

import me.grantland.widget.AutofitTextView;

public class IpoOrderDetailAdapter extends BaseRecyclerAdapter<IpoOrderNew> {

    /**
     * Views of the row most recently passed to bindViews; they are overwritten on every bind, so
     * they refer to the right row only during that bind.
     */
    private AutofitTextView nameText;
    private TextView numText ;
    private TextView numMoneyText ;
    private TextView priceText ;
    private TextView listingDateText ;

    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private ImageView stepIcon3;
    private ImageView stepIcon4;

    private ProgressBar stepProgress1;
    private ProgressBar stepProgress2;
    private ProgressBar stepProgress3;

    private TextView frozenTitleText;
    private TextView frozenDateText;

    private TextView deductTitleText;
    private TextView deductDateText;

    private TextView resultTitleText;
    private TextView resultDateText;

    private TextView tradeTitleText;
    private TextView tradeDateText;

    private LinearLayout financingLayout;
    private TextView financingMoneyText;
    private LinearLayout interestLayout;
    private TextView expectInterestText;
    private TextView resultText;
    private LinearLayout listingLayout;
    private TextView listingPauseText;

    private OrderCancelListener listener;
    private LinearLayout rescindedLayout;
    private LinearLayout subscribedLayout;
    private Button rescindButton;
    private TextView rescindedDateText;

    /**
     * 1 selects the subscribed layout with progress and cancel button; any other value selects the
     * rescinded layout.
     */
    private int mode = 1;

    /**
     * Affects only rows bound after the call; rows already shown keep their layout until they are
     * rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public IpoOrderDetailAdapter(Context context) {
        super(context);
        // Used for string lookups in bindOrder and for text appearances in updateProgress.
        this.context = context;
    }

    private Context context;

    public interface OrderCancelListener {
        void onCancel(IpoOrderNew order);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.createViewHolder(parent.getContext(), parent, R.layout.list_item_ipo_order_detail);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        IpoOrderNew order = getItem(position);
        // Runs on every bind, recycled holders included, so the shared fields always point at the
        // row being drawn before any text is written.
        bindViews(holder) ;
        bindOrder(order);
    }

    private void bindViews(BaseViewHolder holder) {
        nameText = (AutofitTextView)holder.getView(R.id.text_ipo_name) ;
        numText = (TextView)holder.getView(R.id.text_ipo_num);
        numMoneyText = (TextView)holder.getView(R.id.text_ipo_num_money);
        priceText = (TextView)holder.getView(R.id.text_ipo_price);
        listingDateText = (TextView)holder.getView(R.id.text_ipo_date);
        stepIcon1 = (ImageView) holder.getView(R.id.icon1);
        stepIcon2 = (ImageView) holder.getView(R.id.icon2);
        stepIcon3 = (ImageView) holder.getView(R.id.icon3);
        stepIcon4 = (ImageView) holder.getView(R.id.icon4);
        stepProgress1 = (ProgressBar) holder.getView(R.id.progress1);
        stepProgress2 = (ProgressBar) holder.getView(R.id.progress2);
        stepProgress3 = (ProgressBar) holder.getView(R.id.progress3);
        frozenTitleText = (TextView) holder.getView(R.id.text_ipo_froze_title);
        frozenDateText = (TextView) holder.getView(R.id.text_ipo_froze_date);
        deductTitleText = (TextView) holder.getView(R.id.text_ipo_deduct_title);
        deductDateText = (TextView) holder.getView(R.id.text_ipo_deduct_date);
        resultTitleText= (TextView) holder.getView(R.id.text_ipo_result_title);
        resultDateText = (TextView) holder.getView(R.id.text_ipo_result_date);
        tradeTitleText = (TextView) holder.getView(R.id.text_ipo_trade_title);
        tradeDateText = (TextView) holder.getView(R.id.text_ipo_trade_date);
        financingLayout = (LinearLayout) holder.getView(R.id.layout_financing_money);
        financingMoneyText= (TextView) holder.getView(R.id.text_financing_money);
        interestLayout = (LinearLayout) holder.getView(R.id.layout_expect_interest);
        expectInterestText= (TextView) holder.getView(R.id.text_expect_interest);
        resultText= (TextView) holder.getView(R.id.text_ipo_result);
        listingLayout = (LinearLayout) holder.getView(R.id.layout_ipo_trade_listing);
        listingPauseText = (TextView)holder.getView(R.id.text_ipo_trade_listing_pause);
        rescindedLayout = (LinearLayout) holder.getView(R.id.layout_style_rescinded);
        subscribedLayout = (LinearLayout) holder.getView(R.id.layout_style_subscribed);
        rescindButton = (Button) holder.getView(R.id.button_ipo_rescind);
        rescindedDateText = (TextView) holder.getView(R.id.text_rescinded_date);

    }


    /**
     * Public, but relies on bindViews having set the view fields for the target row. Optional
     * amounts skip setText when empty, and several visibility changes happen only when their
     * source value is present, so those views keep whatever state they already had.
     */
    public void bindOrder(final IpoOrderNew order) {
        nameText.setText(buildTitleSpan(order));
        // The apply quantity is passed with 0 decimals and followed by a fixed unit suffix.
        numText.setText(QuoteUtils.formatStringDecimals(order.getApply_qty(), 0) + "股");

        // Currency format strings are chosen by exchange: HKEX uses the HK resources, every other
        // exchange the US ones. The amount is passed with 2 decimals and the price with 3.
        if (order.getExchange_code().equals("HKEX")) {
            if(!TextUtils.isEmpty(order.getApply_amt())) {
                numMoneyText.setText(String.format(context.getString(R.string.IPO_trade_order_detail_num_HK_money), QuoteUtils.formatStringDecimals(order.getApply_amt(), 2)));
            }
            if(!TextUtils.isEmpty(order.getPrice())) {
                priceText.setText(String.format(context.getString(R.string.IPO_list_issue_price_HK_money), QuoteUtils.formatStringDecimals(order.getPrice(),3)));
            }
        } else {
            if(!TextUtils.isEmpty(order.getApply_amt())) {
                numMoneyText.setText(String.format(context.getString(R.string.IPO_trade_order_detail_num_US_money), QuoteUtils.formatStringDecimals(order.getApply_amt(), 2)));
            }
            if(!TextUtils.isEmpty(order.getPrice())) {
                priceText.setText(String.format(context.getString(R.string.IPO_list_issue_price_US_money), QuoteUtils.formatStringDecimals(order.getPrice(),3)));
            }
        }

        // The loan amount must parse as a double, or parseDouble throws NumberFormatException. A
        // positive value shows the financing row in the exchange's currency format, zero or below
        // hides it, and null leaves it unchanged.
        if (order.getLoan_amt() != null) {
            if (Double.parseDouble(order.getLoan_amt()) > 0) {
                financingLayout.setVisibility(View.VISIBLE);

                if (order.getExchange_code().equals("HKEX")) {
                    financingMoneyText.setText(String.format(context.getString(R.string.IPO_list_issue_price_HK_money), QuoteUtils.formatStringDecimals(order.getLoan_amt(),2)));
                } else {
                    financingMoneyText.setText(String.format(context.getString(R.string.IPO_list_issue_price_US_money), QuoteUtils.formatStringDecimals(order.getLoan_amt(),2)));
                }
            } else {
                financingLayout.setVisibility(View.GONE);
            }
        }

        // Interest follows the same rule as the loan amount: null leaves the row as it is, a
        // positive parsed value shows it, and anything else hides it.
        if (order.getInterest() != null) {
            if (Double.parseDouble(order.getInterest()) > 0) {
                interestLayout.setVisibility(View.VISIBLE);

                if (order.getExchange_code().equals("HKEX")) {
                    expectInterestText.setText(String.format(context.getString(R.string.IPO_list_issue_price_HK_money), QuoteUtils.formatStringDecimals(order.getInterest(),2)));
                } else {
                    expectInterestText.setText(String.format(context.getString(R.string.IPO_list_issue_price_US_money), QuoteUtils.formatStringDecimals(order.getInterest(),2)));
                }
            } else {
                interestLayout.setVisibility(View.GONE);
            }
        }

        // Statuses "-1", "0", "1" and "2" map to cancelled, pending, success with the actual
        // allotted quantity, and failure. Other values leave the result text unchanged, and a null
        // status throws, since a switch on a null String does.
        switch (order.getStatus()) {
            case "-1":
                resultText.setText(context.getString(R.string.IPO_trade_order_detail_status_cancel));
                break;
            case "0":
                resultText.setText(context.getString(R.string.IPO_trade_order_detail_status_tba));
                break;
            case "1":
                resultText.setText(String.format(context.getString(R.string.IPO_trade_order_detail_status_success), QuoteUtils.formatStringDecimals(order.getActual_qty(),0)));
                break;
            case "2":
                resultText.setText(context.getString(R.string.IPO_trade_order_detail_status_fail));
                break;
        }

        listingDateText.setText(order.getTrue_listing_date());
        frozenDateText.setText(order.getFrozen_date());
        deductDateText.setText(order.getApply_date());
        resultDateText.setText(order.getAllot_date());
        // The listing date fills both the header and the fourth tracker step.
        tradeDateText.setText(order.getTrue_listing_date());

        // An ipo status of "1" swaps the listing row for the pause notice, and any other non-empty
        // value restores the listing row. An empty or null status leaves both as they were.
        if (!TextUtils.isEmpty(order.getIpo_status())) {
            if (order.getIpo_status().equals("1")) {
                listingLayout.setVisibility(View.GONE);
                listingPauseText.setVisibility(View.VISIBLE);
            } else {
                listingLayout.setVisibility(View.VISIBLE);
                listingPauseText.setVisibility(View.GONE);
            }
        }

        // Only mode 1 runs the cancel button and progress updates; the other branch just fills the
        // cancel time.
        if (mode == 1) {
            subscribedLayout.setVisibility(View.VISIBLE);
            rescindedLayout.setVisibility(View.GONE);
            updateCancelButton(order);

            updateProgress(order) ;
        } else {
            subscribedLayout.setVisibility(View.GONE);
            rescindedLayout.setVisibility(View.VISIBLE);

            rescindedDateText.setText(order.getCancel_time());
        }
    }

    /**
     * Shows the cancel button only when allow_web_cancel is exactly "Y", and the value must be
     * non-null. The click calls the listener without a null check, so setListener must be called
     * before the button can be tapped.
     */
    private void updateCancelButton(final IpoOrderNew order) {
        if (order.getAllow_web_cancel().equals("Y")) {
            rescindButton.setVisibility(View.VISIBLE);
            rescindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCancel(order);
                }
            });
        } else {
            rescindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "name  CODE" with the name at 15dp and the two spaces plus code at 12dp (the true
     * flag makes AbsoluteSizeSpan use dp). For name "ABC" and symbol "00700" on HKEX, the text is
     * "ABC  00700.HK", 13 characters: span 0–3 at 15dp and 3–13 at 12dp. A non-HKEX order with
     * symbol "XYZ" on "NYSE" gets "XYZ.NYSE".
     */
    private Spannable buildTitleSpan(IpoOrderNew order) {
        String ipoCode;
        if(order.getExchange_code().equals("HKEX")) {
            ipoCode = new StringBuilder().append(order.getSymbol()).append(".HK").toString();
        } else{
            ipoCode = new StringBuilder().append(order.getSymbol()).append(".").append(order.getExchange_code()).toString();
        }
        StringBuilder title = new StringBuilder().append(order.getName()).append("  ").append(ipoCode);
        Spannable span= new SpannableString(title.toString());
        span.setSpan(new AbsoluteSizeSpan(15, true), 0, order.getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), order.getName().length(), title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return span;
    }

    /**
     * A process_status "n" from "1" to "4" selects step icons 1 to n, fills each bar before step n
     * to 100 and bar n to 50 (step 4 has no bar after it), and gives the titles and dates of steps
     * 1 to n the special style. For example, "2" selects icons 1–2, sets the bars to 100, 50 and
     * 0, and styles the frozen and deduct texts. Any other value changes nothing.
     */
    private void updateProgress(IpoOrderNew order) {
        switch (order.getProcess_status()) {
            case "1":
                stepIcon1.setSelected(true);
                stepIcon2.setSelected(false);
                stepIcon3.setSelected(false);
                stepIcon4.setSelected(false);
                stepProgress1.setProgress(50);
                stepProgress2.setProgress(0);
                stepProgress3.setProgress(0);
                // setTextAppearance applies the style's own text size, so setTextSize must come
                // after it to give titles 14 and dates 12; swapping the order would lose these
                // sizes.
                frozenTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenTitleText.setTextSize(14);
                frozenDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenDateText.setTextSize(12);
                break;
            case "2":
                stepIcon1.setSelected(true);
                stepIcon2.setSelected(true);
                stepIcon3.setSelected(false);
                stepIcon4.setSelected(false);
                stepProgress1.setProgress(100);
                stepProgress2.setProgress(50);
                stepProgress3.setProgress(0);
                frozenTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenTitleText.setTextSize(14);
                frozenDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenDateText.setTextSize(12);
                deductTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductTitleText.setTextSize(14);
                deductDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductDateText.setTextSize(12);
                break;
            case "3":
                stepIcon1.setSelected(true);
                stepIcon2.setSelected(true);
                stepIcon3.setSelected(true);
                stepIcon4.setSelected(false);
                stepProgress1.setProgress(100);
                stepProgress2.setProgress(100);
                stepProgress3.setProgress(50);
                frozenTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenTitleText.setTextSize(14);
                frozenDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenDateText.setTextSize(12);
                deductTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductTitleText.setTextSize(14);
                deductDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductDateText.setTextSize(12);
                resultTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                resultTitleText.setTextSize(14);
                resultDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                resultDateText.setTextSize(12);
                break;
            case "4":
                stepIcon1.setSelected(true);
                stepIcon2.setSelected(true);
                stepIcon3.setSelected(true);
                stepIcon4.setSelected(true);
                stepProgress1.setProgress(100);
                stepProgress2.setProgress(100);
                stepProgress3.setProgress(100);
                frozenTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenTitleText.setTextSize(14);
                frozenDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                frozenDateText.setTextSize(12);
                deductTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductTitleText.setTextSize(14);
                deductDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                deductDateText.setTextSize(12);
                resultTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                resultTitleText.setTextSize(14);
                resultDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                resultDateText.setTextSize(12);
                tradeTitleText.setTextAppearance(context, R.style.Common_TextView_Special);
                tradeTitleText.setTextSize(14);
                tradeDateText.setTextAppearance(context, R.style.Common_TextView_Special);
                tradeDateText.setTextSize(12);
                break;
        }
    }

    public void setListener(OrderCancelListener listener) {
        this.listener = listener;
    }

}
