/*
 * Wraps a StockDetailsTabFragment view-creation call for an AspectJ around advice: run ignores its
 * argument and passes the captured fragment, inflater, container, bundle and join point, in that
 * order, to StockDetailsTabFragment.onCreateViewAdvice.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockDetailsTabViewClosure extends AroundClosure {
    public StockDetailsTabViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return StockDetailsTabFragment.onCreateViewAdvice((StockDetailsTabFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (JoinPoint) state[4]);
    }
}
