/*
 * Calls the app's utilities with the inputs their screens pass. It covers the decimal price filter
 * on a Robolectric EditText, FeeCalculator's IPO and order figures and price precision, grouped
 * rounding, TimeUtils2's date strings and QuoteSorter's orderings. The helpers type keys into a
 * filtered field or build named Stock rows for the sorting checks.
 */
package com.lorneza.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.text.SpannableString;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rules of the utilities, called as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    /** The price field of StockDetailsTipSettingFragment, typed one key at a time. */
    private String type(int decimals, String keys) {
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new DecimalInputFilter(decimals)});
        // Appending one character per edit makes the filter judge each key against the text
        // already there, as typing does.
        for (char key : keys.toCharArray()) {
            input.getText().append(String.valueOf(key));
        }
        return input.getText().toString();
    }

    @Test
    public void priceInputKeepsDigitsAndTheDecimalLimit() {
        // A refused key is dropped and typing goes on: the sixth key of 12.3456 would be a fourth
        // decimal.
        assertEquals("12.345", type(3, "12.3456"));
        assertEquals("12.34", type(2, "12.345"));
        assertEquals("12", type(2, "1a2"));
        // No leading dot, no second dot.
        assertEquals("1.5", type(2, ".1.5"));
        // Nothing above 1000000.
        assertEquals("1000000", type(2, "10000000"));
        // A keyboard that commits styled text: its second dot is refused as well.
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        input.getText().append("1.2");
        input.getText().append(new SpannableString("."));
        assertEquals("1.2", input.getText().toString());
    }

    @Test
    public void ipoPreviewFigures() {
        // Cash mode: the amount plus the charge.
        assertEquals(10020.0, FeeCalculator.calcNetAmount(10000, 20, 0.9, 50, true), 1e-9);
        // Financing: amount less the financed share, plus the loan charge and the charge.
        assertEquals(1070.0, FeeCalculator.calcNetAmount(10000, 20, 0.9, 50, false), 1e-6);
        // The financing figure above is 10000 − 9000 + 50 + 20 = 1070, where 9000 is what
        // calcAmount gives here.
        assertEquals(9000.0, FeeCalculator.calcAmount(10000, 0.9), 1e-9);
        // Interest accrues per day on a 365-day year: 30 days at 5% on 10000 is about 41.10.
        assertEquals(30 * 0.05 / 365.0 * 10000, FeeCalculator.calcInterest(30, 0.05, 10000), 1e-9);
    }

    @Test
    public void saxoUsMaxQuantityLeavesRoomForTheFees() {
        Stock us = new Stock("Tesla", "TSLA", "US");
        us.setExchange("US");
        // At a price of 10, ten shares already cost 100. The returned 9 is priced by calcFee with
        // its flag true, and the result must stay within 115.05.
        int quantity = FeeCalculator.calcMaxQuantity(3, us, 1, 1, 10, 115.05);
        assertEquals(9, quantity);
        assertTrue(FeeCalculator.calcFee(3, us, true, quantity, 10) <= 115.05);
    }

    /** The rounding of the positions' profit and the new shares' return. */
    @Test
    public void thousandsKeepTheirValueWhenRounded() {
        // Rounding to three places keeps the thousands: 1234.5678 comes back as 1234.568.
        assertEquals(1234.568, QuoteUtils.roundDoubleGrouped(1234.5678, 3), 1e-9);
    }

    @Test
    public void priceDecimalsByMarket() {
        // Type 2 gives 2 places at 12.5 but 3 below 1. Type 1 gives 0 places at 1500, 1 at 150, 2
        // at 5 and 3 at 0.3. Type 0 gives 2 places even at 0.3.
        assertEquals(2, FeeCalculator.getPriceDecimalPlacesByType(2, 12.5));
        assertEquals(3, FeeCalculator.getPriceDecimalPlacesByType(2, 0.8));
        assertEquals(0, FeeCalculator.getPriceDecimalPlacesByType(1, 1500));
        assertEquals(1, FeeCalculator.getPriceDecimalPlacesByType(1, 150));
        assertEquals(2, FeeCalculator.getPriceDecimalPlacesByType(1, 5));
        assertEquals(3, FeeCalculator.getPriceDecimalPlacesByType(1, 0.3));
        assertEquals(2, FeeCalculator.getPriceDecimalPlacesByType(0, 0.3));
    }

    @Test
    public void messageTimesAndHistoryPeriods() {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        // A time of now gets the method's fixed phrase, and an empty input gives an empty string.
        assertEquals("刚刚", TimeUtils2.getRelativeTimeDescription(full.format(now.getTime())));
        assertEquals("", TimeUtils2.getRelativeTimeDescription(""));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        // Both expected dates come from the local clock in the same yyyy-MM-dd form the methods
        // return.
        assertEquals(day.format(weekAgo.getTime()), TimeUtils2.getDateOneWeekAgo());
        assertEquals(day.format(now.getTime()), TimeUtils2.getTodayDate());
        assertEquals(true, TimeUtils2.isSameDay(now.getTimeInMillis(), now.getTimeInMillis()));
    }

    private static Stock stock(String name, int sno, double lastPrice, double rate) {
        // The name also serves as the code, so names() can identify rows after sorting.
        Stock stock = new Stock(name, name, "HK");
        stock.setSno(sno);
        stock.setLastPrice(lastPrice);
        stock.setRate(rate);
        return stock;
    }

    private static List<String> names(List<Stock> stocks) {
        List<String> names = new ArrayList<>();
        for (Stock stock : stocks) {
            names.add(stock.getName());
        }
        return names;
    }

    @Test
    public void listSortingByRate() {
        // A rises 5%, B 3%, C has no price yet: C stays last both ways; order 0 is by sno.
        List<Stock> stocks = new ArrayList<>(Arrays.asList(stock("C", 1, 0, 9), stock("B", 2, 10, 3), stock("A", 3, 10, 5)));
        // Order 1 puts the highest rate first and order 2 the lowest. C has a last price of 0, so
        // it follows both priced rows either way, even though its rate of 9 is the highest.
        QuoteSorter.sortStocks(stocks, "rate", 1);
        assertEquals(Arrays.asList("A", "B", "C"), names(stocks));
        QuoteSorter.sortStocks(stocks, "rate", 2);
        assertEquals(Arrays.asList("B", "A", "C"), names(stocks));
        // Order 0 ignores rate and sorts by sno ascending: C 1, B 2, A 3.
        QuoteSorter.sortStocks(stocks, "rate", 0);
        assertEquals(Arrays.asList("C", "B", "A"), names(stocks));
    }

    @Test
    public void ahListSortingByPremium() {
        List<AhListInfo.AhInfo> list = new ArrayList<>();
        for (double premium : new double[]{10, 30, 20}) {
            AhListInfo.AhInfo info = new AhListInfo.AhInfo();
            info.setPremium(premium);
            list.add(info);
        }
        // Order 0 puts the highest premium first and order 1 the lowest.
        QuoteSorter.sortAhList(list, 0);
        assertEquals(30, list.get(0).getPremium(), 0);
        assertEquals(10, list.get(2).getPremium(), 0);
        QuoteSorter.sortAhList(list, 1);
        assertEquals(10, list.get(0).getPremium(), 0);
        assertEquals(30, list.get(2).getPremium(), 0);
    }
}
