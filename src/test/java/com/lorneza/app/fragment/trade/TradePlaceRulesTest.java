/*
 * Checks the order screen's refusal messages by driving its own views and reading the latest
 * toast. Before each test, a BaseNavigationFragmentActivity opens TradePlaceFragment for a buy
 * ("bsflag" "B") of a stock traded in lots of 100 with a last price of 10. The helpers find the
 * quantity field, the price field inside AddAndSubPriceView and the submit button. The tests cover
 * whole-lot quantities, price steps that depend on the price band, and the cash needed for the
 * amount plus fees.
 */
package com.lorneza.app.fragment.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.lorneza.app.R;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.stock.model.Stock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;

/** T6: the order screen's refusals for quantity in lots, price steps and cash, through its own views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TradePlaceRulesTest.App.class)
public class TradePlaceRulesTest {

    /**
     * Only the API client is set up, since the order screen needs it and nothing else from the
     * real start.
     */
    public static class App extends CoreApplication {
        @Override
        protected void init() {
            ApiRetrofit.createInstance(this, getCacheDir());
        }
    }

    /**
     * Set by openBuyScreen from the activity's fragment list.
     */
    private TradePlaceFragment fragment;

    @Before
    public void openBuyScreen() {
        // Lot size 100 and last price 10 set the defaults the tests start from: quantity 100 and
        // price 10.00.
        Stock stock = new Stock();
        stock.setExchange("HKEX");
        stock.setSymbol("00700");
        stock.setName("Tencent");
        stock.setTradingUnit(100);
        stock.setLastPrice(10);
        Bundle args = new Bundle();
        args.putParcelable("stock", stock);
        args.putString("bsflag", "B");
        BaseNavigationFragmentActivity activity = Robolectric.buildActivity(BaseNavigationFragmentActivity.class).setup().get();
        activity.replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", args);
        shadowOf(Looper.getMainLooper()).idle();
        // replaceFragment gives back no instance, so the fragment is found among those attached
        // after the looper has run.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradePlaceFragment) {
                fragment = (TradePlaceFragment) f;
            }
        }
    }

    private EditText qty() {
        return (EditText) fragment.findViewById(R.id.edit_place_qty);
    }

    private EditText price() {
        return ((com.lorneza.app.view.AddAndSubPriceView) fragment.findViewById(R.id.view_place_price)).getEditText();
    }

    /**
     * The submit outcome is read from the latest toast text.
     */
    private String submit() {
        fragment.findViewById(R.id.button_place_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void quantityGoesInWholeLots() {
        assertEquals("100", qty().getText().toString());
        // 150 is not a multiple of the 100-share lot, so submit refuses it.
        qty().setText("150");
        assertEquals("The quantity must be whole lots of 100 shares", submit());
        // The steps start from the quantity rounded down to whole lots.
        fragment.findViewById(R.id.text_place_qty_add).performClick();
        assertEquals("200", qty().getText().toString());
        // Steps down: 200→100→0, and a third press stays at 0 rather than going negative.
        fragment.findViewById(R.id.text_place_qty_sub).performClick();
        fragment.findViewById(R.id.text_place_qty_sub).performClick();
        fragment.findViewById(R.id.text_place_qty_sub).performClick();
        assertEquals("0", qty().getText().toString());
        // A zero quantity gets its own message, separate from the lot rule.
        assertEquals("Enter a quantity", submit());
    }

    @Test
    public void priceMovesInTheTickOfItsBand() {
        // The price starts at the stock's last price, shown with two decimals.
        assertEquals("10.00", price().getText().toString());
        // At 10 the HK table steps up by 0.02 and down by 0.01.
        fragment.findViewById(R.id.view_add).performClick();
        assertEquals("10.02", price().getText().toString());
        // 10.01 lies off the 0.02 grid above 10, so submit refuses it even though 0.01 is the step
        // down.
        price().setText("10.01");
        assertEquals("The price must move in steps of 0.02", submit());
        // A pasted price loses its leading zero and the decimals past two.
        price().setText("05.123");
        assertEquals("5.12", price().getText().toString());
    }

    /**
     * With the default 100 at 10.00, the amount is 1000, so the fees come to 103.08: 102 from
     * commission and platform, plus 1.08 from the rest.
     */
    @Test
    public void buyIsRefusedWithoutTheCashForAmountAndFees() {
        // No cash has arrived: 100 at 10.00 is 1000 plus the tier-A HK fees (commission 100, platform 2, ...).
        assertEquals("Not enough cash: the order needs 1103.08, 0.00 is available", submit());
    }
}
