/*
 * Holds process-wide statics: fixed data-type codes, screen size fields left at zero until
 * assigned, an image size limit, and the API level read at class load.
 */
package com.beltario.android.atom4u_LITE.config;

import android.os.Build;

public class GlobalValue {
	public static final int BELTARIO_DATATYPE_IMAGE		= 0;
	public static final int BELTARIO_DATATYPE_MOVIE		= 1;
	
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int MAX_IMAGE_SIZE = 3072;
	public static int currentapiVersion = Build.VERSION.SDK_INT;
}
