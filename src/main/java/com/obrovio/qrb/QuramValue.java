/*
 * Holds the native library name passed to System.loadLibrary and the version numbers that
 * qrvGetJarVersion joins into "1.0.0".
 */
package com.obrovio.qrb;

public class QuramValue {
	public static final String QRV_LIBRARY_NAME = "qjpeg";
	public static final int QRV_VERSION_MAJOR = 1;
	public static final int QRV_VERSION_MINOR = 0;
	public static final int QRV_VERSION_MICRO = 0;

	public static String qrvGetJarVersion()
	{
		return QRV_VERSION_MAJOR + "." + QRV_VERSION_MINOR + "." + QRV_VERSION_MICRO;
	}

}
