/*
 * Around closure that lets the FragmentAspectj onCreateView advice proceed into
 * SaxoMessageListFragment.onCreateViewBody.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaxoMessageListCreateViewClosure extends AroundClosure {
    public SaxoMessageListCreateViewClosure(Object[] tmp) {
        super(tmp);
    }

    /**
     * Reads state at the indexes SaxoMessageListFragment.onCreateView fills: fragment, inflater,
     * container, saved state, join point. It returns the inflated view.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        SaxoMessageListFragment fragment = (SaxoMessageListFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        ViewGroup container = (ViewGroup) state[2];
        Bundle savedInstanceState = (Bundle) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return SaxoMessageListFragment.onCreateViewBody(fragment, inflater, container, savedInstanceState, joinPoint);
    }
}
