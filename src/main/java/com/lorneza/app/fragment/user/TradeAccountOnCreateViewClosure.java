/*
 * Wraps a fragment's view creation as an AspectJ around closure. The stored state array is
 * unpacked in fixed order (fragment, inflater, container, saved state, join point) and handed to
 * TradeAccountFragment.createFragmentView, whose view run returns.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TradeAccountOnCreateViewClosure extends AroundClosure {

    public TradeAccountOnCreateViewClosure(Object[] paramArrayOfObject) {
        super(paramArrayOfObject);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        Object[] arrayOfObject = (Object[])this.state;
        return TradeAccountFragment.createFragmentView((TradeAccountFragment)arrayOfObject[0], (LayoutInflater)arrayOfObject[1], (ViewGroup)arrayOfObject[2], (Bundle)arrayOfObject[3], (JoinPoint)arrayOfObject[4]);
    }
}
