/*
 * Resumes SearchFragment's onCreateView for AspectJ around advice: run unpacks the constructor's
 * state array and returns the result of the static createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SearchFragmentCreateViewClosure extends AroundClosure {
  public SearchFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Every slot is cast, so a wrong type at any index throws ClassCastException.
    Object[] state = ((Object[])this.state);
    SearchFragment ajc$this = (SearchFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return SearchFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
