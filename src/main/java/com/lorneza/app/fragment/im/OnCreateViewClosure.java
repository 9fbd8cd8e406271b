/*
 * AspectJ around-closure that holds the arguments of an intercepted onCreateView call and, when
 * run, passes them in order (fragment, inflater, container, saved state, join point) to
 * ChatFragment.inflateFragmentView.
 */
package com.lorneza.app.fragment.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateViewClosure extends AroundClosure {

    public OnCreateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] theState) {
        return ChatFragment.inflateFragmentView(
                (ChatFragment) state[0],
                (LayoutInflater) state[1],
                (ViewGroup) state[2],
                (Bundle) state[3],
                (JoinPoint) state[4]);
    }

}
