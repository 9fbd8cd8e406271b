/*
 * Around closure that lets the FragmentAspectj onCreateView advice proceed into the view-building
 * method of MessageCenterFragment.
 */
package com.lorneza.app.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageCenterCreateViewClosure extends AroundClosure {
	public MessageCenterCreateViewClosure(Object[] tmp) {
		super(tmp);
	}

	/**
	 * Unpacks state, which must hold the fragment, inflater, container, saved state and join point
	 * in that order, and returns the view from onCreateViewBody.
	 */
	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;

		MessageCenterFragment fragment = (MessageCenterFragment) state[0];
		LayoutInflater inflater = (LayoutInflater) state[1];
		ViewGroup container = (ViewGroup) state[2];
		Bundle savedInstanceState = (Bundle) state[3];
		JoinPoint joinPoint = (JoinPoint) state[4];
		return MessageCenterFragment.onCreateViewBody(fragment, inflater, container, savedInstanceState, joinPoint);
	}
}
