/*
 * Holds a captured MarketTabFragment onCreateView for AspectJ around advice; run calls the static
 * createFragmentView with the stored fragment, inflater, container, bundle and join point.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MarketTabFragmentCreateViewClosure extends AroundClosure {
  public MarketTabFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // Each slot is cast to its expected type, so a misordered state array fails with
    // ClassCastException.
    Object[] state = ((Object[])this.state);
    MarketTabFragment ajc$this = (MarketTabFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return MarketTabFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
