/*
 * Bridges AspectJ around advice back to PlateStockListFragment's view creation: run unpacks the
 * state array stored by the constructor and returns the view built by the static
 * createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlateStockListFragmentCreateViewClosure extends AroundClosure {
  public PlateStockListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Slots follow onCreateView's parameters, with the fragment first and the join point last.
    Object[] state = ((Object[])this.state);
    PlateStockListFragment ajc$this = (PlateStockListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return PlateStockListFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
