/*
 * Lets AspectJ around advice finish StockDetailsFragment's onCreateView: run casts the five stored
 * state values back to their types and returns the static proceedOnCreateView's result.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockDetailsFragmentCreateViewClosure extends AroundClosure {
  public StockDetailsFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // A value of the wrong type at any slot throws ClassCastException here.
    Object[] state = ((Object[])this.state);
    StockDetailsFragment ajc$this = (StockDetailsFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return StockDetailsFragment.proceedOnCreateView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
