/*
 * Keeps one process-wide factory that builds the active chart theme and tells registered listeners
 * when it changes. createInstance must be called before instance(). getDefaultTheme returns null
 * until setDefaultTheme has run. Each setDefaultTheme call builds a fresh theme, stores its type,
 * then calls every listener with that type.
 */
package com.lorneza.app.stock.widget.theme;

import android.content.Context;

import java.util.ArrayList;

import mobi.brisatia.mobile.logging.Log;

public class ThemeFactory {
	private static final String TAG = "ThemeFactory";
	private static final boolean DEBUG = true;
	public static final int TYPE_BLACK = 0;
	public static final int TYPE_LIGHT = 1;
	private Context context;
	private static ThemeFactory instance;
	private BaseTheme defaultTheme;
	private int curType;
	private ThemeFactory(Context context) {
		this.context = context;
	}
	public static ThemeFactory createInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept for the static singleton. Later calls return
			// the first instance and ignore their argument.
			instance = new ThemeFactory(context.getApplicationContext());
		}
		return instance;
	}

	public static ThemeFactory instance() {
		if (instance != null) {
			return instance;
		} else {
			throw new IllegalArgumentException("Please invoke createInstance first");
		}
	}
	
	public BaseTheme getDefaultTheme(){
		return defaultTheme;
	}
	
	public int getDefaultThemeType(){
		return curType;
	}
	
	/**
	 * Any value other than TYPE_BLACK, for example 5, selects the light theme. The new theme
	 * starts with redUpGreenDown false, so a flag set on the previous theme must be set again.
	 */
	public void setDefaultTheme(int themeType){
		if(themeType==TYPE_BLACK){
			curType=TYPE_BLACK;
			defaultTheme=new BlackTheme(context);
		}else{
			curType=TYPE_LIGHT;
			defaultTheme=new LightTheme(context);
		}
		if(DEBUG){
			Log.d(TAG,"notifyChanged "+ (curType==TYPE_LIGHT?"LightTheme":"BlackTheme"));
		}
		notifyChanged(curType);
	}

	public void notifyChanged(int themeType) {
		for (OnThemeChangedListener l : mOnThemeChangeListenerList) {
			if (l != null) {
				l.onThemeChanged(themeType);
			}
		}
	}

	private ArrayList<OnThemeChangedListener> mOnThemeChangeListenerList = new ArrayList<OnThemeChangedListener>();

	public void register(OnThemeChangedListener onThemeChangeListener) {
		if (onThemeChangeListener == null) {
			throw new IllegalArgumentException("onThemeChangeListener is null!");
		} else {
			// Duplicates are found with equals, so registering the same listener twice leaves one
			// entry, and it is notified once per change.
			boolean isListener = false;
			for (OnThemeChangedListener mOnThemeChangeListener : mOnThemeChangeListenerList) {
				if (onThemeChangeListener.equals(mOnThemeChangeListener)) {
					isListener = true;
					break;
				}
			}
			if (!isListener) {
				mOnThemeChangeListenerList.add(onThemeChangeListener);
				if (DEBUG)
					Log.d(TAG, "register " + onThemeChangeListener);
			}
		}
	}

	public void unregister(OnThemeChangedListener onThemeChangeListener) {
		if (onThemeChangeListener == null) {
			throw new IllegalArgumentException("onThemeChangeListener is null!");
		} else {
			for (OnThemeChangedListener mOnThemeChangeListener : mOnThemeChangeListenerList) {
				if (onThemeChangeListener.equals(mOnThemeChangeListener)) {
					mOnThemeChangeListenerList.remove(onThemeChangeListener);
					if (DEBUG)
						Log.d(TAG, "unregister " + onThemeChangeListener);
					// Breaking right after remove ends the for-each before its iterator touches
					// the changed list. Without the break, the next step would throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
	}

	public interface OnThemeChangedListener {
		public void onThemeChanged(int type);
	}
	
	
}
