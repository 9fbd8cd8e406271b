/*
 * Lets the analytics advice on StockWebFragment.onCreateView proceed: onCreateView packs its
 * arguments into this closure, and run unpacks them and returns the layout inflated by
 * proceedOnCreateView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockWebFragmentCreateViewClosure extends AroundClosure {
  public StockWebFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The slots match the array built in onCreateView: this, inflater, container, bundle, join
    // point.
    Object[] state = ((Object[])this.state);
    StockWebFragment ajc$this = (StockWebFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return StockWebFragment.proceedOnCreateView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
