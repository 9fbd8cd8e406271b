/*
 * AspectJ around-closure that, when advice proceeds, calls UserVideoPlayFragment.onCreateViewBody
 * with the fragment and view-creation arguments captured at construction.
 */
package com.lorneza.app.fragment.open;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserVideoPlayViewCreation extends AroundClosure {
    public UserVideoPlayViewCreation(Object[] objects) {
        super(objects);
    }

    /**
     * Ignores its objects argument and reads the stored state in fixed order: fragment, inflater,
     * container, saved bundle, join point.
     */
    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        return UserVideoPlayFragment.onCreateViewBody((UserVideoPlayFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2],
                (Bundle) state[3], (JoinPoint) state[4]);
    }
}
