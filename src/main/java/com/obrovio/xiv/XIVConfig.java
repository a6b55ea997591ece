/*
 * Holds compile-time feature switches for XIV as static final boolean constants, grouped by area,
 * plus public static accessors that expose some of them outside the package. Most flags are
 * package-private, so only code in this package can read them directly. Each accessor just returns
 * one constant with no logic. Because the flags are compile-time constants, the compiler copies
 * their values into any class that reads them directly and can drop code guarded by a false flag.
 * Code that goes through an accessor gets the value from this class at run time instead.
 */
package com.obrovio.xiv;

public class XIVConfig {
	// Compile-time feature switches for XIV.

	/* ============================================================
		Frameworks
	============================================================ */
	static final boolean XIV_MODE = true;
	/**
	 * Public String constants are also compile-time constants: other classes that refer to them
	 * get the value copied in when they are compiled, so those classes must be recompiled after
	 * this value changes.
	 */
	public static final String XIV_VERSION = "3.9.5_AW";
	public static final String XIV_MODIFIED_DATE = "2012.08.28";
	/**
	 * Public, so code outside the package can test it directly, unlike most switches here, which
	 * are reachable only through an accessor.
	 */
	public static final boolean XIV_USE_RESIZE_CHECK = true;

	public static final boolean isUseXIVOpengles20() {
		// Returns a flag declared further down in the MTN section; a method body may refer to a
		// field declared after it, so the order of declarations in this class has no effect.
		return XIV_USE_GLES20;
	}

	public static final boolean isUseXIVYUV420() {
		return XIV_USE_YUV420;
	}

	public static final boolean isUseFileDescriptorQRB() {
		return XIV_QRB_FILE_DESCRIPTOR;
	}

	public static final boolean isUseXIVZoomAnimation() {
		// Yields false as the flags are set now, because XIV_ZOOM_ANIMATION is declared false in
		// the section below.
		return XIV_ZOOM_ANIMATION;
	}

	public static final boolean isUseWSTN() {
		return XIV_USE_WSTN;
	}

	/* ============================================================
		Debug
	============================================================ */
	static final boolean XIV_PERFORMANCE_CHECK = false;
	static final boolean XIV_DEBUG = false;
	static final boolean XIV_TEX_UPLOAD_TIME_CHECK = false;
	
	/**
	 * Outside the package XIV_DEBUG is visible only through this method.
	 */
	public static final boolean isUseXIVDebug() {
		return XIV_DEBUG;
	}


	static final boolean XIV_ADAPTIVE_THREAD_NUM = false;
	
	/* ============================================================
		Disable / Enable by Boolean
	============================================================ */
	static final boolean XIV_USE_LARGETHUMBNAIL = true;
	static final boolean XIV_MAKE_MSTN_OF_STN = true;
	static final boolean XIV_USE_XIV_TILE_SIZE = true;
	static final boolean XIV_USE_GALLERY_ACCEL = true;
	static final boolean XIV_MAKE_MTN_LATER = false;

	/**
	 * XIV_MAKE_MTN_LATER is false, so this accessor currently returns false.
	 */
	public static final boolean isUseMakingMTNLater() {
		return XIV_MAKE_MTN_LATER;
	}

	static final boolean XIV_RD_INVALIDATE_FIX = true;
	/**
	 * Set opposite to XIV_MAKE_MSTN_OF_STN, which is true and is the flag reported by
	 * isUseMSTNMode.
	 */
	static final boolean XIV_MAKE_STN_OF_MTN =  false;
	static final boolean XIV_ZOOM_ANIMATION = false;

	static final boolean XIV_CENTER_FIRST_RD = true;
	public static final boolean isUseCenterFirstRD() {
		return XIV_CENTER_FIRST_RD;
	}
	
	static final boolean XIV_DOWN_SAMPLING = false;
	
	static final boolean XIV_EXTEND_STN_SCALE_RANGE = true;
	public static final boolean extendSTNScaleRange() {
		return XIV_EXTEND_STN_SCALE_RANGE;
	}

	/* ============================================================
		Animation
	============================================================ */
	static final boolean XIV_ANIMATION = true;
	static final boolean XIV_ALPHABLENDING_ANIMATION = true;
	static final boolean XIV_MTN_TO_LTN_ALPHA_ANIM = true;
	static final boolean XIV_LTN_TO_RD_ALPHA_ANIM = true;
	static final boolean XIV_IMAGE_ROTATE_ANIMATION = true;
	static final boolean XIV_SLIDE_ANIMATION = true;

	/**
	 * Of the alpha-blending animation switches, only the LTN-to-RD one has a public accessor; the
	 * others stay package-private.
	 */
	public static final boolean isUseAlphablendingAnimationFromLTNToRD() {
		return XIV_LTN_TO_RD_ALPHA_ANIM;
	}
	public static final boolean isUseImageRotationAnimation() {
		return XIV_IMAGE_ROTATE_ANIMATION;
	}
	static final boolean XIV_DYNAMIC_SLIDE_TIME = true;
	static final boolean XIV_SHOW_RD_AFTER_COMPLETED = false;
	
	/* ============================================================
		Performance
	============================================================ */
	static final boolean XIV_USE_LARGE_ALBUM_CACHE = true;
	static final boolean XIV_HIGH_FRAME_RATE = true;
	static final boolean XIV_SCROLL_INTERPOLATION = true;
	
	/* ============================================================
		AW_XIV VARIABLE
	============================================================ */
	static final boolean XIV_NO_USE_SNAPBACK_ANIMATION = true;
	static final boolean XIV_TILT_ANIMATION = false;
	static final boolean XIV_QRB = true;
	static final boolean XIV_IMAGE_INFO_CACHE = false;
	
	static final boolean XIV_CHANGE_TILE_QUOTA = false;
	static final boolean XIV_TILT_SCALING_FIX = true;

	
	static final boolean XIV_DUAL_CACHE = true;

	/* ============================================================
		Decoding
	============================================================ */
	static final boolean XIV_USE_WSTN = true; 
	static final boolean XIV_PARTIAL_DECODE_WSTN = true;

	static final boolean XIV_FAST_RESIZE = true;
	static final boolean XIV_DELAY_DECODING = true;
	static final boolean XIV_RD_SCAN_MEMORY_MANAGER = true;

	public static final boolean isUseDelayDecoding() {
		return XIV_DELAY_DECODING;
	} 

	/**
	 * The method name does not match its flag: it reports XIV_MAKE_MSTN_OF_STN, so renaming either
	 * one means keeping the pair in step by hand.
	 */
	public static final boolean isUseMSTNMode() {
		return XIV_MAKE_MSTN_OF_STN;
	}

	static final boolean XIV_FAST_RD_SCAN = true;
	public static final boolean isUseFastRDScan() {
		return XIV_FAST_RD_SCAN;
	}

	static final boolean XIV_THREAD_RD = false;
	public static final boolean isUseThreadRD() {
		return XIV_THREAD_RD;
	}

	static final boolean XIV_MAKE_LTN_WHILE_RD_SCAN = false;

	static final boolean XIV_RD_SCAN_CANCELING = false;

	static final boolean XIV_USE_SPEED_MANAGER = true;

	static final boolean XIV_USE_WINK = true;

	static final boolean XIV_WINK_BMP_DECODER = true;

	static final boolean XIV_CANCELING_DECODING = true;

	/* ============================================================
		Caching
	============================================================ */
	static final boolean XIV_MAKE_LIST_EACH_FOLDER = false;
	/**
	 * This accessor comes before the field it returns; as with the other accessors, declaration
	 * order does not matter inside a method body.
	 */
	public static final boolean isUseFastLaunching() {
		return XIV_FAST_LAUNCHING;
	}
	static final boolean XIV_FAST_LAUNCHING = true;

	public static final boolean isUseDelayRDScan() {
		return XIV_DELAY_RD_SCAN;
	}
	static final boolean XIV_DELAY_RD_SCAN = true;

	/**
	 * Reports the XIV_USE_LARGETHUMBNAIL flag declared in the Enable/Disable section near the top.
	 */
	public static final boolean isUseLargeThumbnail() {
		return XIV_USE_LARGETHUMBNAIL;
	}

	// UI
	static final boolean XIV_DELAY_MTN_JOB = true;

	static final boolean XIV_CACHE_MAKING_LIMITER = false;


	static final boolean XIV_EXTEND_RD_RANGE = false;
	
	/* ============================================================
	 	Memory
	============================================================ */
	static final boolean XIV_USE_IMAGE_FIT_TEXTURE = true;
	
	public static final boolean isUseImageFitTexture() {
		return XIV_USE_IMAGE_FIT_TEXTURE;
	}
	
	static final boolean XIV_BITMAP_REUSE_MANAGER = true;
	static final boolean XIV_USE_WINK_JPEG_ENCODER = false;
	static final boolean XIV_BUFFER_REUSE_MANAGER = true;
	static final boolean XIV_BUFFER_REUSE_TEXTURE = true;

	/**
	 * Reports only XIV_BUFFER_REUSE_TEXTURE; the related XIV_BUFFER_REUSE_MANAGER and
	 * XIV_BITMAP_REUSE_MANAGER have no accessor.
	 */
	public static final boolean isUseBufferReuseTexture() {
		return XIV_BUFFER_REUSE_TEXTURE;
	}

	/* ============================================================
		MTN
	============================================================ */
	static final boolean XIV_MTN_SAMPLESIZE_FIX = true;

	static final boolean XIV_PARTIAL_DECODING = false;

	/**
	 * Read from outside the package through isUseXIVOpengles20, as XIV_USE_YUV420 below is through
	 * isUseXIVYUV420.
	 */
	static final boolean XIV_USE_GLES20 = true;
	
	static final boolean XIV_USE_YUV420 = true;

	/**
	 * False even though XIV_QRB is true, so isUseFileDescriptorQRB currently returns false.
	 */
	static final boolean XIV_QRB_FILE_DESCRIPTOR = false;

	static final boolean XIV_USE_BGTM = false;
}
