/*
 * Wraps one deferred call for AspectJ around-advice: run unpacks the state array captured at
 * construction and passes its five entries, cast in order, to
 * RecordingDialog.onCreateView_aroundBody0.
 */
package com.lorneza.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordingDialog$AjcClosure1 extends AroundClosure
{
  public RecordingDialog$AjcClosure1(Object[] state)
  {
    super(state);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    return RecordingDialog.onCreateView_aroundBody0((RecordingDialog)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);
  }
}
