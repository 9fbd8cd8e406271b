/*
 * Lets AspectJ around advice proceed into RecommendTabFragment's onCreateView body: the
 * constructor saves the captured arguments and run forwards them to the static createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecommendTabFragmentCreateViewClosure extends AroundClosure {
  public RecommendTabFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The args array handed to run plays no part; only the saved state is read.
    Object[] state = ((Object[])this.state);
    RecommendTabFragment ajc$this = (RecommendTabFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return RecommendTabFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
