/*
 * Resumes an intercepted onCreateView from inside an around advice: run ignores its arguments and
 * passes the stored fragment, inflater, container, bundle and join point, in that order, to
 * EmployStatusFragment.inflateView.
 */
package com.lorneza.app.fragment.open;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EmployStatusOnCreateViewClosure extends AroundClosure
{
  public EmployStatusOnCreateViewClosure(Object[] stateIn)
  {
    super(stateIn);
  }

  @Override
  public Object run(Object[] paramArgs)
  {
    Object[] state = this.state;
    return EmployStatusFragment.inflateView((EmployStatusFragment)state[0], (LayoutInflater)state[1], (ViewGroup)state[2], (Bundle)state[3], (JoinPoint)state[4]);
  }
}
