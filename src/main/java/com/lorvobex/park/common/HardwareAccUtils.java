/*
 * Switches hardware acceleration for windows, views and canvases, and reads it back, while staying
 * callable on any API level. View and Canvas members are looked up by reflection behind SDK_INT
 * checks. Every failure is printed and swallowed, so callers never see an exception from a
 * reflective step. The readers then fall back to defaults: no layer, or not accelerated. The
 * setters funnel through setViewLayerType; setLayerTypeAsHardware first asks the view whether it
 * is already accelerated.
 */
package com.lorvobex.park.common;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 针对4.0以上版本对硬件加速支持的问题，作此类库
 * 
 */
public class HardwareAccUtils {

	/**
	 * 关闭4.0版本的窗口硬件加速
	 * @param activity
	 */
	public static void closeHardwareAcceleratedOnWindow(Activity activity) {
		// Acts only when SDK_INT equals 15 exactly; on every other level the call does nothing.
		if (Build.VERSION.SDK_INT == 15) {
			try {
				Window window = activity.getWindow();
				WindowManager windowManager = window.getWindowManager();
				String windowManagerClassName = windowManager.getClass()
						.getName();

				// Matching the class name first means the private field is only looked up on that
				// nested window manager type; any other manager is left untouched.
				if (windowManagerClassName
						.equals("android.view.Window$LocalWindowManager")) {
					Class<?> localWindowMangerClass = Class
							.forName("android.view.Window$LocalWindowManager");
					Field field = localWindowMangerClass
							.getDeclaredField("mHardwareAccelerated");
					field.setAccessible(true);
					field.setBoolean(windowManager, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开启窗口的硬件加速
	 * @param activity
	 */
	public static void openHardwareAcceleratedOnWindow(Activity activity) {
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				Window window = activity.getWindow();
				// Passing the same value as flags and mask sets only that bit, keeping the
				// window's other flags as they were.
				window.setFlags(16777216, 16777216);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setLayerTypeAsNone(View v) {
		setViewLayerType(v, View.LAYER_TYPE_NONE);
	}

	public static void setLayerTypeAsSoftware(View v) {
		setViewLayerType(v, View.LAYER_TYPE_SOFTWARE);
	}

	public static void setLayerTypeAsHardware(View v) {
		// The test is strictly above 11, so on level 11 this method does nothing.
		if (Build.VERSION.SDK_INT > 11) {
			Method isHADWApi = null;
			try {
				isHADWApi = View.class.getMethod("isHardwareAccelerated",
						new Class[] {});
				boolean isHAcc = ((Boolean) isHADWApi.invoke(v,
						new Object[] {})).booleanValue();

				// An already accelerated view keeps its current layer type; only a view that is
				// not accelerated gets a hardware layer.
				if (!isHAcc) {
					setViewLayerType(v, View.LAYER_TYPE_HARDWARE);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public static void setViewLayerType(View v, int layerTypeApiVal) {
		if (Build.VERSION.SDK_INT >= 11) {

			Class viewClass = View.class;
			try {
				// The method is found by its int and Paint parameters, and the Paint argument is
				// passed as null. A null view makes invoke throw NullPointerException, which none
				// of the catches below handle, so it reaches the caller.
				Method setLayerTypeApi = viewClass.getMethod("setLayerType", new Class[] {
						Integer.TYPE, Paint.class });

				setLayerTypeApi.invoke(v, new Object[] { Integer
						.valueOf(layerTypeApiVal), null });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 如果当前版本小于11，则返回0，即为LAYER_TYPE_NONE
	 * 
	 * @param v
	 * @return
	 */
	public static int getViewLayerType(View v) {
		// Returned unchanged below level 11 or when the reflective call fails.
		int layerType = View.LAYER_TYPE_NONE;

		if (Build.VERSION.SDK_INT >= 11) {
			Method getLayerTypeMethodApi = null;
			try {
				getLayerTypeMethodApi = View.class.getMethod("getLayerType",
						new Class[] {});

				layerType = ((Integer) getLayerTypeMethodApi.invoke(v,
						new Object[] {})).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return layerType;
	}

	public static boolean isHardwareAccelerated(View target) {
		// Stays false below level 11 or when the lookup or invoke fails, so false can mean either
		// "not accelerated" or "could not tell".
		boolean accelerated = false;
		if (Build.VERSION.SDK_INT >= 11) {
			Method isHAMethodApi = null;
			try {
				isHAMethodApi = View.class.getMethod("isHardwareAccelerated",
						new Class[] {});
				accelerated = ((Boolean) isHAMethodApi.invoke(target, new Object[] {}))
						.booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accelerated;
	}

	/**
	 * Mirrors the View overload, but calls the method declared on Canvas.
	 */
	public static boolean isHardwareAccelerated(Canvas canvas) {
		boolean accelerated = false;
		if (Build.VERSION.SDK_INT >= 11) {
			Method isHAMethodApi = null;
			try {
				isHAMethodApi = Canvas.class.getMethod("isHardwareAccelerated",
						new Class[] {});
				accelerated = ((Boolean) isHAMethodApi.invoke(canvas, new Object[] {}))
						.booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accelerated;
	}
}
