/*
 * Defers StockSearchFragment's view creation for an around advice; run disregards its argument and
 * passes the stored fragment, inflater, container, bundle and join point to
 * StockSearchFragment.createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockSearchViewClosure extends AroundClosure {
    public StockSearchViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return StockSearchFragment.createFragmentView((StockSearchFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
