/*
 * Packages an intercepted onCreateView call so around advice can later build the view through
 * TradeResetPasswordFragment.createFragmentView.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Runs the original onCreateView body for the woven advice.
public class TradeResetPasswordViewClosure extends AroundClosure {
    public TradeResetPasswordViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Uses the stored array, not the run argument, and casts each slot by position: fragment,
        // inflater, container, bundle, then join point.
        return TradeResetPasswordFragment.createFragmentView((TradeResetPasswordFragment) this.state[0], (LayoutInflater) this.state[1],
                (ViewGroup) this.state[2], (Bundle) this.state[3], (JoinPoint) this.state[4]);
    }
}
