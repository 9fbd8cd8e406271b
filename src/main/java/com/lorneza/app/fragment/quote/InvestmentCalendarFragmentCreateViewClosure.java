/*
 * Wraps a pending InvestmentCalendarFragment onCreateView for AspectJ around advice; run unpacks
 * the constructor's state array and returns what the static createFragmentView builds.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InvestmentCalendarFragmentCreateViewClosure extends AroundClosure {
  public InvestmentCalendarFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Slot order is fragment, inflater, container, bundle, join point; a value of another type
    // throws ClassCastException.
    Object[] state = ((Object[])this.state);
    InvestmentCalendarFragment ajc$this = (InvestmentCalendarFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return InvestmentCalendarFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
