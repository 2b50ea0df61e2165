/*
 * Caches Android system services and default sensors in static fields so later lookups reuse the
 * first instance obtained. Each getter checks for null, then checks again inside a block
 * synchronized on the class before fetching. The sensor getters obtain their SensorManager through
 * getSensorManager. The layout inflater is not cached and is fetched fresh on every call.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

/**
 * 工具类，主要包含获取系统各种service等。
 *
 */
public class SystemServices {
	/** 用于获取手机振动器 **/
	private static Vibrator vibrator;
	/** 用于获取传感器管理器 **/
	private static SensorManager sensorManager;
	/** 用于获取手机加速度传感器 **/
	private static Sensor accelerometerSensor;
	/** 用于获取手机光线传感器 **/
	private static Sensor lightSensor;
	/** 用于获取手机通讯管理器 **/
	private static TelephonyManager telephonyManager;
	/** 用于获取手机软键盘管理器 **/
	private static InputMethodManager inputMethodManager;
	/** 用于获取位置服务 **/
	private static LocationManager locationManager;
	/** 用于获取连接管理器 **/
	private static ConnectivityManager connectivityManager;

	/**
	 * 私有化构造方法。
	 */
	private SystemServices() {
	}

	/**
	 * 获取手机振动器。
	 */
	public static Vibrator getVibrator(Context context) {
		// The instance fetched from the context of the first call is returned to every later
		// caller, whatever context they pass. A null result is not cached, so the lookup repeats
		// on the next call.
		if (vibrator == null) {
			synchronized (SystemServices.class) {
				if (vibrator == null) {
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				}
			}
		}
		return vibrator;
	}

	/**
	 * 获取传感器管理器。
	 */
	public static SensorManager getSensorManager(Context context) {
		if (sensorManager == null) {
			synchronized (SystemServices.class) {
				if (sensorManager == null) {
					sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				}
			}
		}
		return sensorManager;
	}

	/**
	 * 获取手机加速度传感器。
	 */
	public static Sensor getAccelerometer(Context context) {
		if (accelerometerSensor == null) {
			synchronized (SystemServices.class) {
				if (accelerometerSensor == null) {
					// Null when the device has no accelerometer, in which case every call repeats
					// the lookup.
					accelerometerSensor = getSensorManager(context).getDefaultSensor(
							Sensor.TYPE_ACCELEROMETER);
				}
			}
		}
		return accelerometerSensor;
	}

	/**
	 * 获取手机光线传感器。
	 */
	public static Sensor getLightSensor(Context context) {
		if (lightSensor == null) {
			synchronized (SystemServices.class) {
				if (lightSensor == null) {
					// A device without a light sensor gives null here, and the lookup repeats on
					// each call.
					lightSensor = getSensorManager(context).getDefaultSensor(Sensor.TYPE_LIGHT);
				}
			}
		}
		return lightSensor;
	}

	/**
	 * 获取手机通讯管理器。
	 */
	public static TelephonyManager getTelephonyManager(Context context) {
		if (telephonyManager == null) {
			synchronized (SystemServices.class) {
				if (telephonyManager == null) {
					telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
				}
			}
		}
		return telephonyManager;
	}

	/**
	 * 获取手机输入管理器。
	 */
	public static InputMethodManager getInputMethodManager(Context context) {
		if (inputMethodManager == null) {
			synchronized (SystemServices.class) {
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
			}
		}
		return inputMethodManager;
	}

	/**
	 * 获取系统布局服务。
	 */
	public static LayoutInflater getLayoutInflater(Context context) {
		// The inflater is bound to the caller's own context and its theme.
		return LayoutInflater.from(context);
	}

	/**
	 * 获取位置服务。
	 */
	public static LocationManager getLocationManager(Context context) {
		if (locationManager == null) {
			synchronized (SystemServices.class) {
				if (locationManager == null) {
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
				}
			}
		}
		return locationManager;
	}

	/**
	 * 获取连接管理器。
	 */
	public static ConnectivityManager getConnectivityManager(Context context) {
		if (connectivityManager == null) {
			synchronized (SystemServices.class) {
				if (connectivityManager == null) {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
				}
			}
		}
		return connectivityManager;
	}

}
