/*
 * Carries StockDetailsLandFragment's onCreateView through AspectJ around advice; the constructor
 * stores the captured arguments and run forwards them, in parameter order, to the static
 * createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class StockDetailsLandFragmentCreateViewClosure extends AroundClosure {
  public StockDetailsLandFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Index 0 holds the fragment and index 4 the join point; the args given to run are ignored.
    Object[] state = ((Object[])this.state);
    StockDetailsLandFragment ajc$this = (StockDetailsLandFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return StockDetailsLandFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
