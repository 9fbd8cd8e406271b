/*
 * Around closure that defers StockPlateRankFragment's view creation: run ignores the array passed
 * in and hands the captured fragment, inflater, container, bundle and join point to
 * StockPlateRankFragment.inflateListView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockPlateRankViewClosure extends AroundClosure {
    public StockPlateRankViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return StockPlateRankFragment.inflateListView((StockPlateRankFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
