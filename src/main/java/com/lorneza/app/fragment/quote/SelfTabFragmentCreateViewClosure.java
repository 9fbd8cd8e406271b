/*
 * Holds SelfTabFragment's intercepted onCreateView so AspectJ around advice can proceed; run
 * unpacks the stored state and returns the static onCreateViewBody's result.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelfTabFragmentCreateViewClosure extends AroundClosure {
  public SelfTabFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The state array must hold at least five entries in this order, or run throws.
    Object[] state = ((Object[])this.state);
    SelfTabFragment ajc$this = (SelfTabFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return SelfTabFragment.onCreateViewBody(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
