/*
 * Drives an ad manager class that is found only at runtime by its name, so the app compiles
 * without it. When that class is absent, calls throw ClassNotFoundException. Each public call
 * reflects the class's static getInstance() to get its singleton and then invokes a method on that
 * object.
 */
package com.calbevex.simpletools.common.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KuguoUtils2 {

	/**
	 * Errors from fetching the instance propagate to the caller. Errors from finding or calling
	 * showKuguoSprite(Context, int) are only printed, and 0 is passed as the int.
	 */
	public static void showKuguoSprite(Context context)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException {
		Object target = getInstance();
		showKuguoSprite(context, target);
	}

	public static void recycle(Context context) throws IllegalArgumentException,
			SecurityException, IllegalAccessException,
			InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException {
		Object target = getInstance();
		// The method is looked up on the instance's runtime class rather than the named class, and
		// invoke failures are rethrown to the caller.
		Method mRecycle = target.getClass().getMethod("recycle", Context.class);
		mRecycle.invoke(target, context);
	}

	private static void showKuguoSprite(Context context, Object target)
			throws ClassNotFoundException {
		Class kuguoClass = getKuguoClass();
		Method mShowKuguoSprite;
		try {
			mShowKuguoSprite = kuguoClass.getMethod("showKuguoSprite",
					new Class[] { Context.class, int.class });
			try {
				mShowKuguoSprite.invoke(target, context, new Integer(0));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	private static Class getKuguoClass() throws ClassNotFoundException {
		return Class.forName("com.kuguo.ad.KuguoAdsManager");
	}

	private static Object getInstance() throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			SecurityException, NoSuchMethodException, ClassNotFoundException {
		Class kuguoClass = getKuguoClass();
		Method mGetInstance = kuguoClass.getDeclaredMethod("getInstance");
		return mGetInstance.invoke(null);
	}
}
