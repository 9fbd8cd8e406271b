/*
 * Shows a frameless dialog that lists the account's cash balances by currency and offers deposit,
 * repay and see-all actions. newInstance packs the balance list into the arguments and onCreate
 * copies it into cashes. onCreateView inflates the layout through the analytics aspect, and
 * onViewCreated binds the fixed buttons. onActivityCreated then orders the list, fills at most
 * four rows and sets the title. The inDebt flag is shared between the row building and every click
 * handler, whose tracking events report it; callbacks go to an OnDebtActionListener set through
 * setOnDebtActionListener.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class TradeDebtFragment extends BaseDialogFragment {
    private LinearLayout containerLayout;
    private TextView titleView, linkView;
    /**
     * Working copy of the balances. It stays empty if the arguments carry no list, and then no
     * rows are drawn and the see-all link is hidden.
     */
    private List<Portfolio.Cash> cashes = new ArrayList<>();
    private OnDebtActionListener listener;
    /**
     * Reset and recomputed in onActivityCreated, then read by the title and by the tracking calls
     * in the click handlers.
     */
    boolean inDebt = false;

    public static TradeDebtFragment newInstance(ArrayList<Portfolio.Cash> cashes) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putParcelableArrayList("cashes", cashes);
        TradeDebtFragment fragment = new TradeDebtFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findViews(View view) { }

    @Override
    protected void initViews(Bundle savedInstanceState) { }

    @Override
    protected void initData(Bundle savedInstanceState) { }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Portfolio.Cash> casheList = getArguments().getParcelableArrayList("cashes");
        if (casheList != null) {
            // Copying into a separate list lets onActivityCreated sort and replace cashes without
            // touching the list held in the arguments.
            cashes.clear();
            cashes.addAll(casheList);
        }
        // STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout supplies the whole
        // look.
        setStyle(STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }

    @Nullable
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeDebtFragment.java", TradeDebtFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeDebtFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 83);
    }

    /**
     * The superclass view is built but its result is discarded. The returned view is always this
     * fragment's own layout, inflated without attaching to container.
     */
    static final View onCreateViewAdvice(TradeDebtFragment fragment, LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_debt, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeDebtViewJoinPoint(state).linkClosureAndJoinPoint(69648));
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerLayout = view.findViewById(R.id.ll_container);
        titleView = view.findViewById(R.id.title);
        linkView = view.findViewById(R.id.tv_link);

        view.findViewById(R.id.dialog_common_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports inDebt as last computed in onActivityCreated.
                AnalyticsProvider.getInstance().track2("account_arrears", EventConstants.accountArrearsClick(inDebt, getString(R.string.common_dialog_cancel)));
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_common_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsProvider.getInstance().track2("account_arrears", EventConstants.accountArrearsClick(inDebt, getString(R.string.trade_deposit_now)));
                // With no listener set, this tap only tracks the event and dismisses.
                if (listener != null) {
                    listener.onDepositNow();
                }
                dismiss();
            }
        });
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, this event is tracked only when a listener is set.
                if (listener != null) {
                    listener.onSeeAll();
                    AnalyticsProvider.getInstance().track2("account_arrears", EventConstants.accountArrearsClick(inDebt, getString(R.string.account_debt_see_all)));
                }
                dismiss();
            }
        });
    }

    /**
     * States for the spacing rule in the row loop: FIRST until one non-negative row after a debt
     * row has been pushed down, SECOND afterwards.
     */
    private static final int FIRST = 0, SECOND = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("CASH", "cashes: "+this.cashes);
        // This first pass only picks the ordering: any value below zero, parsed from its grouped
        // text, selects the debt order.
        for (Portfolio.Cash cash : this.cashes) {
            if (QuoteUtils.parseGroupedDouble(cash.getValue()) < 0) {
                inDebt = true;
                break;
            }
        }

        if (inDebt) {
            Collections.sort(cashes, new Comparator<Portfolio.Cash>() {
                @Override
                public int compare(Portfolio.Cash o1, Portfolio.Cash o2) {
                    // Sorts ascending by value, so the largest debt comes first and every negative
                    // entry precedes the non-negative ones; for example -100, 20, -5 becomes -100,
                    // -5, 20.
                    return Double.compare(QuoteUtils.parseGroupedDouble(o1.getValue()), QuoteUtils.parseGroupedDouble(o2.getValue()));
                }
            });
            inDebt = false; // 下方逐项重新计算
        } else {
            List<Portfolio.Cash> sortCashes = new ArrayList<>();
            for (Portfolio.Cash cash : cashes) {// 选出USD, CNH, HKD
                String currency = cash.getCurrency();
                // The contains check uses Cash.equals, so an entry equal to one already picked is
                // not added twice.
                if (!sortCashes.contains(cash) && (TextUtils.equals("USD", currency)
                            || TextUtils.equals("CNH", currency)
                            || TextUtils.equals("HKD", currency))) {
                    sortCashes.add(cash);
                }
            }
            Collections.sort(sortCashes, new Comparator<Portfolio.Cash>() {
                @Override
                public int compare(Portfolio.Cash o1, Portfolio.Cash o2) {
                    // Reverse string order puts the picked currencies as USD, HKD, CNH.
                    return o2.getCurrency().compareTo(o1.getCurrency());
                }
            });
            // Other currencies follow the picked ones in their incoming order.
            for (Portfolio.Cash cash : cashes) {// 剩余货币
                if (!sortCashes.contains(cash)) {
                    sortCashes.add(cash);
                }
            }

            cashes.clear();
            cashes.addAll(sortCashes);
        }

        Log.d("CASH", "cashes: "+this.cashes+", in debt: "+inDebt);
        // Only four rows are drawn below, so the dialog-level link appears only when some balances
        // are left out.
        if (cashes.size() > 4) {
            linkView.setVisibility(View.VISIBLE);
        } else {
            linkView.setVisibility(View.GONE);
        }

        containerLayout.removeAllViews();
        int index = 0;
        int state = FIRST;
        for (final Portfolio.Cash cashItem: cashes) {
            if (index >= 4) {
                break;
            }
            double value = QuoteUtils.parseGroupedDouble(cashItem.getValue());
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_debt, containerLayout, false);
            TextView currencyTextView = itemView.findViewById(R.id.tv_currency);
            TextView valueTextView = itemView.findViewById(R.id.tv_currency_value);
            String currencyName = cashItem.getName();
            // A name equal to this fixed label gets a fixed prefix before display; other names are
            // shown unchanged.
            if (TextUtils.equals("人民币", currencyName)) {
                currencyName = "离岸"+currencyName;
            }
            currencyTextView.setText(currencyName.concat(": "));
            // The shown text is the raw string formatted to two decimals, while the debt test
            // below uses the parsed double.
            valueTextView.setText(QuoteUtils.formatStringDecimals(cashItem.getValue(), 2));

            // This is the row's own link view, separate from the linkView field, which is the
            // dialog's see-all link.
            View linkView = itemView.findViewById(R.id.tv_link);
            // Zero counts as non-negative, so a zero balance gets no repay link.
            if (value < 0) {
                inDebt = true;
                linkView.setVisibility(View.VISIBLE);
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // cashItem is final per iteration, so each row's handler passes its
                            // own balance.
                            listener.onRepayCash(cashItem);
                            AnalyticsProvider.getInstance().track2("account_arrears", EventConstants.accountArrearsClick(inDebt, getString(R.string.repay_dialog_into_title)));
                            AnalyticsProvider.getInstance().track2("repayment", EventConstants.repayment("是否有欠款弹窗"));
                        }
                        dismiss();
                    }
                });
            } else {
                // Because debt rows are sorted first, only the first non-negative row after them
                // gets the top margin of 50. For example, values -100, -5, 20, 300 put the gap
                // above 20 only. With no debt, no row is shifted.
                if (index != 0 && inDebt && state == FIRST) {//在欠款铺垫角色，当前为正数，第一次往下偏移
                    state = SECOND;//只偏移一次
                    ((LinearLayout.LayoutParams)itemView.getLayoutParams()).topMargin = 50;
                }

                // INVISIBLE keeps the link's space, unlike GONE, so rows without debt keep the
                // same layout as debt rows.
                linkView.setVisibility(View.INVISIBLE);
            }
            containerLayout.addView(itemView);

            index++;
        }
        // Any debt sorts into the first row, so inDebt here is true exactly when some balance is
        // negative. The title takes one of two fixed words from it.
        titleView.setText(getString(R.string.account_debt_value, (inDebt ? "有" : "无")));
    }

    /**
     * Replaces any earlier listener. With null, the buttons only track and dismiss.
     */
    public void setOnDebtActionListener(OnDebtActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three actions; the dialog dismisses itself after each.
     */
    public interface OnDebtActionListener {
        void onSeeAll();
        void onRepayCash(Portfolio.Cash cash);
        void onDepositNow();
    }
}
