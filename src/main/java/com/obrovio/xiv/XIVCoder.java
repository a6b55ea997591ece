/*
 * Declares the Java side of a native image codec for Android bitmaps. A static initializer loads
 * the native library once, when the class is first initialized. Every other member is a static
 * native method that works only on the bitmaps, byte buffers, int arrays and paths the caller
 * passes in: encoding, decoding, parsing, capability queries and clearing buffer ranges. No state
 * is kept on the Java side, so results come back as int return codes and through the arrays handed
 * in.
 */
package com.obrovio.xiv;

import android.graphics.Bitmap;
import android.util.Log;

public class XIVCoder {
	/**
	 * Log tag used only by the library-load failure message in the static initializer.
	 */
	private static final String TAG = "XIVCoder";

	/**
	 * Status codes shared with the native side; IsStandardJPEG is documented to return only one of
	 * these two values.
	 */
	public static final int QURAM_WINK_SUCCESS = 0x01;
	public static final int QURAM_WINK_FAIL = 0x00;

	static{
		// A load failure is only logged, so the class still initializes; each native method then
		// throws UnsatisfiedLinkError when called, because it has no implementation bound to it.
		try{
			System.loadLibrary("XIVCoder");
		}catch(Exception | UnsatisfiedLinkError e){
			Log.e(TAG, "Load fail : " + e.toString());
		}
	}

	/*
	 * Encode / Decode Functions
	 */
	public native static int EncodeImage(Bitmap src, byte[] dstBuff);
	public native static int EncodeImageLite(Bitmap src, byte[] dstBuff);
	/**
	 * srcBuffSize is passed apart from the array, so the native side can be told to use fewer
	 * bytes than srcBuff.length.
	 */
	public native static int DecodeImage(Bitmap dstBmp, byte[] srcBuff, int srcBuffSize);
	public native static int DecodeImageOffset(Bitmap dstBmp, int offset, byte[] srcBuff, int srcBuffSize );
	public native static int DecodeWSTNToBitmap(Bitmap dstBmp, int offset, byte[] srcBuff, int srcBuffSize, boolean decodeLTN );

	/*
	 * Parse Functions
	 */
	public native static int ParseImage(byte[] inputBuffer, int[] outputBuffer, int[] metaDataBuffer);
	public native static int ParseImageFromFile(String filePath, int[] imageInfo, int option);
	public native static int ParseImageFromMemory(byte[] inputBuffer,int startOffset, int bufferSize,int [] inputbuf,int blockIndex);
	public native static int ParseImageOffset(byte[] inputBuffer, int startOffset, int[] width, int[] height);
	public native static int ParseWSTN(byte[] buffer, int startOffset, int[] width, int[] height);

	public native static int ParseVCodecFromFile(String filePath, int[]buffer);

    public native static int DecodeImageFromFile(String filePath, Bitmap dstBmp);
    public native static int DecodeImageFromFileLite(String filePath, Bitmap dstBmp);


    /**
     * These capability probes take no arguments and report through an int return value rather than
     * a boolean.
     */
    public native static int IsNeonEnable();
    public native static int IsNormalDualcoreEnable();
    public native static int IsRegionDualcoreEnable();
    public native static int IsNeonDCTEnable();
    public native static int IsNeonEncEnable();
    
    /*
	 * Check if .jpg file is standard or not. Only returns QURAM_WINK_SUCCESS(1) or QURAM_WINK_FAIL(0)
	 * Parameters : 
	 * 	sourcePath : path of input image
	 */
	public native static int IsStandardJPEG(String sourcePath);


	// JPEG Codec : Quram
	public native static int DecodeJPEGFromFile(String filePath, Bitmap dstBmp, int mode, int dstWidth, int dstHeight);
	public native static int DecodeJPEGFromMemory(byte[] inputBuffer, int buffreSize, int option, Bitmap dstBmp, int mode, int dstWidth, int dstHeight);

	//Decode LargeThumbNail 
	public native static int DecodeJPEGFromFileAndGetThumnail(String filePath, Bitmap dstBmp);
	
	 //Clear Buffer
    public native static int ByteBuffermemsetValue(byte[] buffer, int startIndex, int endIndex);
    public native static int ByteBuffermemsetForYUV(byte[] buffer, int startIndex, int endIndex, int imageMode);

	public native static int EncodeBitmapToWSTN(Bitmap srcBmp, byte[] dstBuff);
}
