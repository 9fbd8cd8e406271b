/*
 * Pages through a fixed list of stocks with one detail fragment per stock, each created in the
 * constructor with the stock and a scrollable flag as its arguments.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.stock.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票详情页面ViewPager适配器
 */
public class StockDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private List<Stock> stocks = new ArrayList<>();
    private Context context;

    private List<Fragment> fragments;

    public StockDetailsPagerAdapter(FragmentManager fm, Context context, List<Stock> stocks) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        this.stocks = stocks;

        fragments = new ArrayList<Fragment>();
        // Fragment i is built from stocks.get(i), so a page position indexes both lists alike.
        for (int i = 0; i < stocks.size(); i++) {
            Bundle args = new Bundle();
            args.putParcelable("stock", stocks.get(i));
            args.putBoolean("scrollable", true);
            fragments.add((StockDetailsFragment) Fragment.instantiate(context, StockDetailsFragment.class.getName(), args));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance rather than creating one, so a page always gets the same
        // fragment object.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

}
