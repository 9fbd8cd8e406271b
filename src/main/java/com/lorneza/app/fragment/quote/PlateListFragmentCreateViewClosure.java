/*
 * Resumes PlateListFragment's onCreateView from AspectJ around advice: run splits the state given
 * to the constructor into five typed values, passes them to the static createFragmentView and
 * returns its result.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PlateListFragmentCreateViewClosure extends AroundClosure {
  public PlateListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // run's own args are ignored in favour of the stored state.
    Object[] state = ((Object[])this.state);
    PlateListFragment ajc$this = (PlateListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return PlateListFragment.createFragmentView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
