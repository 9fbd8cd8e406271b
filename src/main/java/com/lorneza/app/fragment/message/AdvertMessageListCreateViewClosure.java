/*
 * Around closure that lets the FragmentAspectj onCreateView advice proceed into the view-building
 * method of AdvertMessageListFragment.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AdvertMessageListCreateViewClosure extends AroundClosure {
    public AdvertMessageListCreateViewClosure(Object[] tmp) {
        super(tmp);
    }

    /**
     * Expects state to hold, in order, the fragment, inflater, container, saved state and join
     * point; any other order fails the casts with ClassCastException. It returns whatever view
     * createListView builds from them.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        AdvertMessageListFragment fragment = (AdvertMessageListFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        ViewGroup container = (ViewGroup) state[2];
        Bundle savedInstanceState = (Bundle) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return AdvertMessageListFragment.createListView(fragment, inflater, container, savedInstanceState, joinPoint);
    }
}
