/*
 * Around closure for StockDetailsDialogFragment's onCreateView: the constructor stores the
 * captured arguments as state, and run recovers them by index and returns the static
 * onCreateViewBody's view.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockDetailsDialogFragmentCreateViewClosure extends AroundClosure {
  public StockDetailsDialogFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Values come only from state; the args passed to run are not read.
    Object[] state = ((Object[])this.state);
    StockDetailsDialogFragment ajc$this = (StockDetailsDialogFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return StockDetailsDialogFragment.onCreateViewBody(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
