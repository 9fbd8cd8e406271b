/*
 * Holds a StockDetailsTipMyFragment call as an AspectJ around closure; run ignores its argument,
 * casts the five captured values (fragment, inflater, container, bundle, join point) and returns
 * StockDetailsTipMyFragment.createView's result.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockDetailsTipMyViewClosure extends AroundClosure {
    public StockDetailsTipMyViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return StockDetailsTipMyFragment.createView((StockDetailsTipMyFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
