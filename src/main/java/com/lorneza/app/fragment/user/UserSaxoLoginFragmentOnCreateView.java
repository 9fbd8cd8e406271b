/*
 * Lets AspectJ around advice proceed into UserSaxoLoginFragment.onCreateViewBody, reusing the
 * arguments captured in state when the closure was made.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class UserSaxoLoginFragmentOnCreateView extends org.aspectj.runtime.internal.AroundClosure {
    public UserSaxoLoginFragmentOnCreateView(Object[] objects) {
        super(objects);
    }

    /**
     * Reads only this.state, not the objects argument; a missing or mistyped slot among indices 0
     * to 4 throws at the cast.
     */
    @Override
    public Object run(Object[] objects) {
        Object[] state = this.state;
        return UserSaxoLoginFragment.onCreateViewBody((UserSaxoLoginFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2], (Bundle) state[3], (org.aspectj.lang.JoinPoint) state[4]);
    }
}
