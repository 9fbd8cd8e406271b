/*
 * Adapts an AspectJ around-closure so that running it calls GuideFragment.createFragmentView,
 * casting the five state entries in order: fragment, inflater, container, saved state and join
 * point.
 */
package com.lorneza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuideFragmentCreateViewClosure extends AroundClosure{
    public GuideFragmentCreateViewClosure (Object[] args) {
        super(args);
    }
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return GuideFragment.createFragmentView((GuideFragment) state[0],(LayoutInflater) state[1],(ViewGroup) state[2],(Bundle) state[3],(JoinPoint) state[4]);
    }
}
