/*
 * Lets an AspectJ around advice resume OrderHistoryTabFragment view creation by unpacking the
 * captured state and calling OrderHistoryTabFragment.inflateTabsPager.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OrderHistoryTabViewJoinPoint extends AroundClosure {
	public OrderHistoryTabViewJoinPoint(Object[] state) {
		super(state);
	}

	/**
	 * Ignores args; state must hold fragment, inflater, container, Bundle and JoinPoint in that
	 * order, or a cast throws ClassCastException.
	 */
	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		OrderHistoryTabFragment _this = (OrderHistoryTabFragment) state[0];
		LayoutInflater inflater = (LayoutInflater) state[1];
		ViewGroup container = (ViewGroup) state[2];
		Bundle savedInstanceState = (Bundle) state[3];
		JoinPoint joinPoint = (JoinPoint) state[4];
		return OrderHistoryTabFragment.inflateTabsPager(_this, inflater, container, savedInstanceState, joinPoint);
	}
}
