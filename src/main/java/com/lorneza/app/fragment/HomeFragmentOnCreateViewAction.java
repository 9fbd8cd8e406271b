/*
 * Rebuilds a HomeFragment onCreateView call from a five-slot state array and runs it through
 * HomeFragment.inflateHomeView, returning the view that method yields; the args passed to run are
 * ignored.
 */
package com.lorneza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

// AspectJ around-closure that runs the original onCreateView body of HomeFragment
public class HomeFragmentOnCreateViewAction extends org.aspectj.runtime.internal.AroundClosure {
    public HomeFragmentOnCreateViewAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Each cast assumes the slot order fragment, inflater, container, bundle, join point; a
        // different order throws ClassCastException.
        HomeFragment homeFragment = (HomeFragment) this.state[0];
        LayoutInflater layoutInflater = (LayoutInflater) this.state[1];
        ViewGroup viewGroup = (ViewGroup) this.state[2];
        Bundle bundle = (Bundle) this.state[3];
        org.aspectj.lang.JoinPoint joinPoint = (org.aspectj.lang.JoinPoint) this.state[4];
        return HomeFragment.inflateHomeView(homeFragment, layoutInflater, viewGroup, bundle, joinPoint);
    }
}
