/*
 * Lets an AspectJ around advice resume TradeChangePasswordFragment view creation by unpacking the
 * captured state and calling TradeChangePasswordFragment.onCreateViewAdvice.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TradeChangePasswordViewJoinPoint extends AroundClosure {
	public TradeChangePasswordViewJoinPoint(Object[] state) {
		super(state);
	}

	/**
	 * Ignores args; state must hold fragment, inflater, container, Bundle and JoinPoint in that
	 * order, or a cast throws ClassCastException.
	 */
	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		TradeChangePasswordFragment _this = (TradeChangePasswordFragment) state[0];
		LayoutInflater inflater = (LayoutInflater) state[1];
		ViewGroup container = (ViewGroup) state[2];
		Bundle savedInstanceState = (Bundle) state[3];
		JoinPoint joinPoint = (JoinPoint) state[4];
		return TradeChangePasswordFragment.onCreateViewAdvice(_this, inflater, container, savedInstanceState, joinPoint);
	}
}
