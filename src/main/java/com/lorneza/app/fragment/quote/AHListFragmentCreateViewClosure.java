/*
 * Lets AspectJ around advice resume an AHListFragment onCreateView: the constructor stores the
 * argument array as state, and run passes its values to the static proceedOnCreateView.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AHListFragmentCreateViewClosure extends AroundClosure {
  public AHListFragmentCreateViewClosure(Object[] args) {
    super(args);
  }

  @Override
  public Object run(Object[] args) {
    // run ignores its args and reads state slots 0 to 4 by fixed position.
    Object[] state = ((Object[])this.state);
    AHListFragment ajc$this = (AHListFragment)state[0];
    LayoutInflater inflater = (LayoutInflater)state[1];
    ViewGroup container = (ViewGroup)state[2];
    Bundle savedInstanceState = (Bundle)state[3];
    JoinPoint ajc$p = (JoinPoint)state[4];
    return AHListFragment.proceedOnCreateView(ajc$this, inflater, container, savedInstanceState, ajc$p);
  }
}
