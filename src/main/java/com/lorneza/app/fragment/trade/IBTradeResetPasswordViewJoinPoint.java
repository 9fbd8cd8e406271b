/*
 * Lets an AspectJ around advice resume IBTradeResetPasswordFragment view creation by unpacking the
 * captured state and calling IBTradeResetPasswordFragment.onCreateViewAdvice.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IBTradeResetPasswordViewJoinPoint extends AroundClosure {
	public IBTradeResetPasswordViewJoinPoint(Object[] state) {
		super(state);
	}

	/**
	 * Ignores args; state must hold fragment, inflater, container, Bundle and JoinPoint in that
	 * order, or a cast throws ClassCastException.
	 */
	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		IBTradeResetPasswordFragment _this = (IBTradeResetPasswordFragment) state[0];
		LayoutInflater inflater = (LayoutInflater) state[1];
		ViewGroup container = (ViewGroup) state[2];
		Bundle savedInstanceState = (Bundle) state[3];
		JoinPoint joinPoint = (JoinPoint) state[4];
		return IBTradeResetPasswordFragment.onCreateViewAdvice(_this, inflater, container, savedInstanceState, joinPoint);
	}
}
