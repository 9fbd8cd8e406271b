/*
 * Closure that AspectJ around advice uses to continue MarketListFragment's onCreateView: the
 * constructor keeps the captured values as state and run feeds them to the static
 * createFragmentView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarketListFragmentCreateViewClosure extends AroundClosure {
  public MarketListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // The array passed to run is not used; only the stored state is.
    Object[] state = ((Object[])this.state);
    MarketListFragment ajc$this = (MarketListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return MarketListFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
