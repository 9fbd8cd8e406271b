/*
 * Adapts a fragment's view creation to AspectJ's around-closure protocol. The constructor stores
 * the state array, and run ignores its own argument, casts the five stored entries in a fixed
 * order, passes them to NotificationTipsFragment.createFragmentView and returns that view.
 */
package com.lorneza.app.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NotificationTipsOnCreateViewClosure extends AroundClosure {

    public NotificationTipsOnCreateViewClosure(Object[] paramArrayOfObject) {
        super(paramArrayOfObject);
    }

    @Override
    public Object run(Object[] paramArrayOfObject) {
        Object[] arrayOfObject = (Object[])this.state;
        return NotificationTipsFragment.createFragmentView((NotificationTipsFragment)arrayOfObject[0], (LayoutInflater)arrayOfObject[1], (ViewGroup)arrayOfObject[2], (Bundle)arrayOfObject[3], (JoinPoint)arrayOfObject[4]);
    }
}
