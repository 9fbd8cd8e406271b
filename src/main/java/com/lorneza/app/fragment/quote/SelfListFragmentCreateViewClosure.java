/*
 * Continues SelfListFragment's onCreateView after AspectJ around advice: the constructor keeps the
 * captured call arguments, and run passes them to the static onCreateViewBody and returns its
 * view.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelfListFragmentCreateViewClosure extends AroundClosure {
  public SelfListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The casts below fix the slot order, from the fragment at 0 through the join point at 4.
    Object[] state = ((Object[])this.state);
    SelfListFragment ajc$this = (SelfListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return SelfListFragment.onCreateViewBody(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
