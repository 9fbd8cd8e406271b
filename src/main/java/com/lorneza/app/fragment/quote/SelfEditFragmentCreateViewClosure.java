/*
 * AspectJ around closure for SelfEditFragment's onCreateView; run takes the fragment, inflater,
 * container, bundle and join point from state and returns the static createViewWithAspect result.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelfEditFragmentCreateViewClosure extends AroundClosure {
  public SelfEditFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // run ignores its args parameter; the values were fixed when the closure was constructed.
    Object[] state = ((Object[])this.state);
    SelfEditFragment ajc$this = (SelfEditFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return SelfEditFragment.createViewWithAspect(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
