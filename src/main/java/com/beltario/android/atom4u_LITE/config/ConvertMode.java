/*
 * Lists the conversion modes: none, album, device, or multiple images.
 */
package com.beltario.android.atom4u_LITE.config;

public enum ConvertMode {
	NONE,
	OPTIMIZE_ALBUM,
	OPTIMIZE_DEVICE,
	OPTIMIZE_MULTIPLE_IMAGES 
}
