/*
 * A two-page swipe menu in which each page inflates one layout holding five text buttons (text1 to
 * text5). Each button gets a string, a theme-resolved top icon and a click handler. tradeType
 * picks which actions fill the slots, and every tap is forwarded to the single TradeMenuListener.
 * setTradeType and setListener must be called before the pager builds pages, because
 * instantiateItem reads tradeType once per page and each handler dereferences listener on tap with
 * no null check.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.R;

import mobi.brisatia.mobile.logging.Log;

/**
 * Pages are plain Views, so the pager's key object for a position is the inflated view itself,
 * which instantiateItem returns.
 */
public class TradeMenuAdapter extends PagerAdapter{

    /**
     * Shared by every handler on both pages. It is read at tap time, not at build time, so
     * replacing it affects handlers that already exist.
     */
    private TradeMenuListener listener;

    /**
     * Selects the button set. 0 and any unmatched value fall to the default branches, 1 changes
     * only page 1, and 2 and 3 change both pages.
     */
    private int tradeType;

    /**
     * Nothing here asks the pager to rebuild, so pages already instantiated keep their labels and
     * icons. The exception is page 0's fifth handler under types 2 and 3, which rereads tradeType
     * on each tap.
     */
    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public int getCount() {
        // Fixed at two. Position 0 is the trading page and position 1 is everything else, because
        // instantiateItem tests only position == 0.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the same view it added to the container.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem. The cast holds only because every key object here
        // is a View.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the pager expects instantiateItem itself to add the page,
        // which happens after the slots are filled.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_trade_menu_item,container,false);
        // These three arrays are indexed in parallel with tvs. A slot left at 0 or null is skipped
        // in the final loop, so that button keeps whatever the layout gives it and gets no
        // handler.
        int[] resId = new int[5];
        Drawable[] drawables = new Drawable[5];
        View.OnClickListener[] clickListeners = new View.OnClickListener[5];
        TextView[] tvs = new TextView[]{
                view.findViewById(R.id.text1),
                view.findViewById(R.id.text2),
                view.findViewById(R.id.text3),
                view.findViewById(R.id.text4),
                view.findViewById(R.id.text5)
        };
        // Both switches only fill the arrays, and the loop after them applies the arrays to the
        // views. A new case only needs to set matching indexes in all three arrays.
        if (position == 0) {

            // Types 2 and 3 share this block and differ only in slot 4: type 2 gets the exchange
            // label, the exchange icon and exchange(), while type 3 gets the cash-in label, the
            // cash-in icon and cashIn().
            switch (tradeType) {
                case 2:
                case 3: {
                    //买
                    resId[0] = R.string.trade_menu_buy;
                    //卖
                    resId[1] = R.string.trade_menu_sell;
                    //撤单
                    resId[2] = R.string.trade_menu_cancel;
                    //账户
                    resId[3] = R.string.trade_menu_account;
                    //资金转入  2 -> 汇
                    resId[4] = tradeType == 2 ? R.string.trade_menu_exchange : R.string.trade_menu_cash_in;

                    //买
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeBuyDrawable);
                    //卖
                    drawables[1] = resolveAttrDrawable(container.getContext(),R.attr.tradeSellDrawable);
                    //撤单
                    drawables[2] = resolveAttrDrawable(container.getContext(),R.attr.tradeCancelDrawable);
                    //账户
                    drawables[3] = resolveAttrDrawable(container.getContext(),R.attr.tradeAccountDrawable);
                    //资金转入  2 -> 汇
                    drawables[4] = resolveAttrDrawable(container.getContext(),tradeType == 2 ? R.attr.tradeExchangeDrawable : R.attr.tradeCashinDrawable);

                    //买
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.buy();
                        }
                    };

                    //卖
                    clickListeners[1] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.sell();
                        }
                    };

                    //撤单
                    clickListeners[2] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCancel();
                        }
                    };

                    //账户
                    clickListeners[3] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.account();
                        }
                    };

                    //资金转入
                    clickListeners[4] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This compares the field at tap time, not the value seen when the
                            // page was built. If setTradeType runs later without a rebuild, the
                            // label can say exchange while the tap calls cashIn, or the other way
                            // round.
                            if (tradeType == 2) {
                                listener.exchange();
                            } else {
                                listener.cashIn();
                            }
                        }
                    };
                    break;
                }
                // case 0 is listed only for readability. Any tradeType other than 2 or 3 lands
                // here and gets all five slots: buy, sell, cancel, IPO and fund.
                case 0:
                default:{
                    //买
                    resId[0] = R.string.trade_menu_buy;
                    //卖
                    resId[1] = R.string.trade_menu_sell;
                    //撤单
                    resId[2] = R.string.trade_menu_cancel;
                    //打新
                    resId[3] = R.string.trade_menu_ipo;
                    //基金
                    resId[4] = R.string.trade_menu_fund;
                    //买
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeBuyDrawable);
                    //卖
                    drawables[1] = resolveAttrDrawable(container.getContext(),R.attr.tradeSellDrawable);
                    //撤单
                    drawables[2] = resolveAttrDrawable(container.getContext(),R.attr.tradeCancelDrawable);
                    //打新
                    drawables[3] = resolveAttrDrawable(container.getContext(),R.attr.tradeIpoDrawable);
                    //基金
                    drawables[4] = resolveAttrDrawable(container.getContext(),R.attr.tradeFundDrawable);

                    //买
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.buy();
                        }
                    };

                    //卖
                    clickListeners[1] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.sell();
                        }
                    };

                    //撤单
                    clickListeners[2] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onCancel();
                        }
                    };

                    //打新
                    clickListeners[3] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.ipo();
                        }
                    };

                    //基金
                    clickListeners[4] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.fund();
                        }
                    };
                    break;
                }
            }
        } else {
            // On page 1 the number of filled slots depends on the type. Type 2 fills five, type 3
            // fills four, type 1 fills three, and every other type fills one.
            switch (tradeType) {
                // Slot 4 is never assigned here, so text5 keeps its layout text and has no click
                // handler.
                case 3:{
                    //转出
                    resId[0] = R.string.trade_menu_cash_out;
                    //基金
                    resId[1] = R.string.trade_menu_fund;
                    //历史
                    resId[2] = R.string.trade_menu_history;
                    //分红
                    resId[3] = R.string.trade_menu_dividend;

                    //转出
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeCashoutDrawable);
                    //基金
                    drawables[1] = resolveAttrDrawable(container.getContext(),R.attr.tradeFundDrawable);
                    //历史
                    drawables[2] = resolveAttrDrawable(container.getContext(),R.attr.tradeHistoryDrawable);
                    //分红
                    drawables[3] = resolveAttrDrawable(container.getContext(),R.attr.tradeDividendDrawable);

                    //转出
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cashOut();
                        }
                    };

                    //基金
                    clickListeners[1] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.fund();
                        }
                    };

                    //历史
                    clickListeners[2] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.history();
                        }
                    };

                    //分红
                    clickListeners[3] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.dividend();
                        }
                    };
                    break;
                }
                case 2:{
                    //转入
                    resId[0] = R.string.trade_menu_cash_in;
                    //转出
                    resId[1] = R.string.trade_menu_cash_out;
                    //基金
                    resId[2] = R.string.trade_menu_fund;
                    //历史
                    resId[3] = R.string.trade_menu_history;
                    //分红
                    resId[4] = R.string.trade_menu_dividend;

                    //转入
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeCashinDrawable);
                    //转出
                    drawables[1] = resolveAttrDrawable(container.getContext(),R.attr.tradeCashoutDrawable);
                    //基金
                    drawables[2] = resolveAttrDrawable(container.getContext(),R.attr.tradeFundDrawable);
                    //历史
                    drawables[3] = resolveAttrDrawable(container.getContext(),R.attr.tradeHistoryDrawable);
                    //分红
                    drawables[4] = resolveAttrDrawable(container.getContext(),R.attr.tradeDividendDrawable);

                    //转入
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cashIn();
                        }
                    };

                    //转出
                    clickListeners[1] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cashOut();
                        }
                    };

                    //基金
                    clickListeners[2] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.fund();
                        }
                    };

                    //历史
                    clickListeners[3] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.history();
                        }
                    };

                    //分红
                    clickListeners[4] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.dividend();
                        }
                    };
                    break;
                }
                // Slots are assigned out of order, with history set last, but the final loop reads
                // by index, so the result is history, cash in, cash out in slots 0 to 2. Slots 3
                // and 4 stay empty.
                case 1:{
                    //转入
                    resId[1] = R.string.trade_menu_cash_in;
                    //转出
                    resId[2] = R.string.trade_menu_cash_out;

                    //转入
                    drawables[1] = resolveAttrDrawable(container.getContext(),R.attr.tradeCashinDrawable);
                    //转出
                    drawables[2] = resolveAttrDrawable(container.getContext(),R.attr.tradeCashoutDrawable);

                    //转入
                    clickListeners[1] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cashIn();
                        }
                    };

                    //转出
                    clickListeners[2] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.cashOut();
                        }
                    };
                    //历史
                    resId[0] = R.string.trade_menu_history;
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeHistoryDrawable);
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.history();

                        }
                    };
                    break;
                }
                // Only slot 0, history, is filled. Slots 1 to 4 keep their layout defaults with no
                // handlers.
                case 0:
                default: {
                    //历史
                    resId[0] = R.string.trade_menu_history;
                    drawables[0] = resolveAttrDrawable(container.getContext(),R.attr.tradeHistoryDrawable);
                    clickListeners[0] = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.history();
                        }
                    };
                    break;
                }
            }
        }

        // Walks all five views, including slots that were never assigned. Each of the three
        // properties is applied only if its own array entry is set, so a slot can in principle get
        // an icon without text.
        for (int i=0;i<tvs.length;i++){
            TextView tv = tvs[i];
            // Generated resource ids are nonzero, so 0 here means the branch left the slot unset.
            if (resId[i] > 0) {
                tv.setText(resId[i]);
            }
            if (drawables[i] != null) {
                Log.d("TradeMenuAdapter", "drawable: " + drawables[i]);
                // Puts the icon above the text, sized to its intrinsic bounds. The left, right and
                // bottom positions are cleared to null.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, drawables[i],null,null);
                // The value is in pixels, not dp, so the visual gap shrinks on denser screens.
                tv.setCompoundDrawablePadding(8);
            }

            // Without this guard, empty slots would get no listener at all and would not react to
            // taps.
            if (clickListeners[i] != null) {
                tv.setOnClickListener(clickListeners[i]);
            }
        }

        // The pager requires instantiateItem to add the page. destroyItem later removes this same
        // view.
        container.addView(view);
        return view;
    }

    /**
     * Maps a theme attribute to the drawable it points to, so the same menu picks up different
     * icons under different themes.
     */
    private Drawable resolveAttrDrawable(Context context, @AttrRes int attrType) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, a chain of attribute references is followed to the final
        // resource. If the theme does not define the attribute, resourceId stays 0.
        context.getTheme().resolveAttribute(attrType,typedValue,true);
        // A resourceId of 0 makes this lookup throw, so every attribute named in instantiateItem
        // must exist in the theme of the container's context.
        return ContextCompat.getDrawable(context, typedValue.resourceId);
    }

    /**
     * One callback per possible button. No single page configuration uses all of them; exchange()
     * and cashIn(), for example, are reached from different tradeType values.
     */
    public interface TradeMenuListener{
        //买
        void buy();
        //卖
        void sell();
        //历史
        void history();
        //基金
        void fund();
        //转入
        void cashIn();
        //转出
        void cashOut();
        //打新
        void ipo();
        //换汇
        void exchange();
        /**
         * 账户
         */
        void account();
        //分红
        void dividend();
        //撤单
        void onCancel();
    }

    /**
     * Can be set or replaced at any time, because handlers read the field when tapped. It must not
     * be null once a page is visible.
     */
    public void setListener(TradeMenuListener listener) {
        this.listener = listener;
    }
}
