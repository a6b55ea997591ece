package com.beltario.android.atom4u_LITE.utils;

import android.os.Environment;

/**
 * Space figures of the external storage, in bytes.
 */
public final class FileSystemUtils {
	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static long getTotalExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}
}
