/*
 * AspectJ around-closure that, when advice proceeds, calls UserSignatureFragment.inflateView with
 * the fragment and view-creation arguments captured at construction.
 */
package com.lorneza.app.fragment.open;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserSignatureViewCreation extends AroundClosure {
    /**
     * The array must hold five entries in the order run casts them, or run throws
     * ClassCastException or ArrayIndexOutOfBoundsException.
     */
    public UserSignatureViewCreation(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        return UserSignatureFragment.inflateView((UserSignatureFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2],
                (Bundle) state[3], (JoinPoint) state[4]);
    }
}
