/*
 * Carries a RecommendListFragment onCreateView call through AspectJ around advice; run reads the
 * five stored values and returns the static createFragmentView's view.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecommendListFragmentCreateViewClosure extends AroundClosure {
  public RecommendListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Values are read by fixed index, so a shorter state array throws
    // ArrayIndexOutOfBoundsException.
    Object[] state = ((Object[])this.state);
    RecommendListFragment ajc$this = (RecommendListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return RecommendListFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
