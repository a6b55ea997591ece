/*
 * Stand-in for the Quram JPEG library that com.obrovio.qrb loads (libqjpeg), which cannot be had
 * here. The region decoder's handle names a JPEG file decoded whole with libjpeg (through
 * atomcore); regions are read from it, averaged over the sample size. QuramImageUtils' resize,
 * crop and colour conversion work on 4-byte RGBA pixels, each rect read as x, y, width, height.
 * Bitmaps are read and written through Bitmap.getPixels / setPixels.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "atomcore.h"

#define MAX_DECODERS 64

/* handle h is decoders[h - 1]; a free slot has no pixels */
static atom_image decoders[MAX_DECODERS];
static pthread_mutex_t decoders_lock = PTHREAD_MUTEX_INITIALIZER;

static atom_image *decoder_of(int handle) {
    return handle > 0 && handle <= MAX_DECODERS && decoders[handle - 1].rgb != NULL ? &decoders[handle - 1] : NULL;
}

/* Decodes the JPEG file into a free slot; returns its handle, or 0. */
static int open_file(JNIEnv *env, jstring path) {
    unsigned char *data;
    size_t length;
    atom_image image;
    const char *name;
    int ret, i, handle = 0;
    if (path == NULL) return 0;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    ret = atom_read_file(name, &data, &length);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (ret != 0) return 0;
    ret = atom_decode_jpeg(data, length, &image);
    free(data);
    if (ret != 0) return 0;
    pthread_mutex_lock(&decoders_lock);
    for (i = 0; i < MAX_DECODERS && handle == 0; i++) {
        if (decoders[i].rgb == NULL) {
            decoders[i] = image;
            handle = i + 1;
        }
    }
    pthread_mutex_unlock(&decoders_lock);
    if (handle == 0) free(image.rgb);
    return handle;
}

/* A QuramBitmapRegionDecoderInternal, made through its private constructor, holding the handle. */
static jobject new_decoder(JNIEnv *env, int handle) {
    jclass cls;
    if (handle == 0) return NULL;
    cls = (*env)->FindClass(env, "com/obrovio/qrb/QuramBitmapRegionDecoderInternal");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(I)V"), handle);
}

/* The mean of the box [x0, x1) x [y0, y1) of a picture, clipped to it, into out. */
static void box_mean(const unsigned char *src, int width, int height, int channels,
                     int x0, int y0, int x1, int y1, unsigned char *out) {
    long sum[4] = { 0, 0, 0, 0 }, n;
    int x, y, c;
    if (x1 > width) x1 = width;
    if (y1 > height) y1 = height;
    n = (long) (x1 - x0) * (y1 - y0);
    for (y = y0; y < y1; y++)
        for (x = x0; x < x1; x++)
            for (c = 0; c < channels; c++) sum[c] += src[((size_t) y * width + x) * channels + c];
    for (c = 0; c < channels; c++) out[c] = n > 0 ? (unsigned char) ((sum[c] + n / 2) / n) : 0;
}

static jint argb_of(const unsigned char *rgb, int alpha) {
    return (jint) ((unsigned) alpha << 24 | rgb[0] << 16 | rgb[1] << 8 | rgb[2]);
}

static jboolean set_pixels(JNIEnv *env, jobject bitmap, jintArray pixels, int width, int height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           pixels, 0, width, 0, 0, width, height);
    return !(*env)->ExceptionCheck(env);
}

/* The window's pixels of a Bitmap as RGBA bytes (malloc'd), or NULL. */
static unsigned char *bitmap_rgba(JNIEnv *env, jobject bitmap, int x, int y, int width, int height) {
    jclass cls;
    jintArray pixels;
    jint *argb;
    unsigned char *rgba;
    size_t i, count = (size_t) width * height;
    if (bitmap == NULL || width <= 0 || height <= 0) return NULL;
    cls = (*env)->GetObjectClass(env, bitmap);
    pixels = (*env)->NewIntArray(env, (jsize) count);
    if (pixels == NULL) return NULL;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, width, x, y, width, height);
    if ((*env)->ExceptionCheck(env) || (rgba = malloc(count * 4)) == NULL) return NULL;
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < count; i++) {
        unsigned c = (unsigned) argb[i];
        rgba[i * 4] = c >> 16;
        rgba[i * 4 + 1] = c >> 8;
        rgba[i * 4 + 2] = c;
        rgba[i * 4 + 3] = c >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
    return rgba;
}

static int rect_fits(JNIEnv *env, jintArray rect, int *r) {
    if (rect == NULL || (*env)->GetArrayLength(env, rect) < 4) return 0;
    (*env)->GetIntArrayRegion(env, rect, 0, 4, r);
    return r[2] > 0 && r[3] > 0;
}

static int bytes_fit(JNIEnv *env, jbyteArray array, long count) {
    return array != NULL && (*env)->GetArrayLength(env, array) >= count;
}

JNIEXPORT jobject JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeNewInstance(JNIEnv *env, jclass cls, jstring fileName, jboolean share, jobject options) {
    return new_decoder(env, open_file(env, fileName));
}

/* The decoded bitmap only spares a real decoder work; the file is opened the same way. */
JNIEXPORT jobject JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeNewInstanceWithDec(JNIEnv *env, jclass cls, jstring fileName, jobject decoded, jint sampleSize, jboolean share, jobject options) {
    return new_decoder(env, open_file(env, fileName));
}

/* A decoder over the handle the options carry, when it is open. */
JNIEXPORT jobject JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeNewInstanceWithOpt(JNIEnv *env, jclass cls, jobject options, jint handle) {
    return new_decoder(env, decoder_of(handle) != NULL ? handle : 0);
}

/* Fills the bitmap (width x height) with the region at the sampled origin; each pixel is the mean
 * of its sample x sample block. The bitmap's own config takes the format into account. */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeDoDecodeRegion(JNIEnv *env, jclass cls, jobject bitmap, jint handle, jint startX, jint startY, jint width, jint height, jint format, jint sample) {
    atom_image *image = decoder_of(handle);
    jintArray pixels;
    jint *argb;
    int x, y;
    unsigned char rgb[3];
    if (image == NULL || bitmap == NULL || width <= 0 || height <= 0 || sample <= 0) return -1;
    pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return -1;
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (y = 0; y < height; y++) {
        for (x = 0; x < width; x++) {
            int x0 = (startX + x) * sample, y0 = (startY + y) * sample;
            box_mean(image->rgb, image->width, image->height, 3, x0, y0, x0 + sample, y0 + sample, rgb);
            argb[y * width + x] = argb_of(rgb, 0xFF);
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
    return set_pixels(env, bitmap, pixels, width, height) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeGetWidth(JNIEnv *env, jclass cls, jint handle) {
    atom_image *image = decoder_of(handle);
    return image != NULL ? image->width : 0;
}

JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeGetHeight(JNIEnv *env, jclass cls, jint handle) {
    atom_image *image = decoder_of(handle);
    return image != NULL ? image->height : 0;
}

JNIEXPORT void JNICALL Java_com_obrovio_qrb_QuramBitmapRegionDecoderNative_nativeClean(JNIEnv *env, jclass cls, jint handle) {
    atom_image *image;
    pthread_mutex_lock(&decoders_lock);
    image = decoder_of(handle);
    if (image != NULL) {
        free(image->rgb);
        image->rgb = NULL;
    }
    pthread_mutex_unlock(&decoders_lock);
}

/* Scales the source picture (srect's width x height) to drect's width x height by area means. */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramImageUtils_QrResizeImage(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jintArray srect, jintArray drect) {
    jint s[4], d[4];
    jbyte *in, *out;
    int x, y;
    if (!rect_fits(env, srect, s) || !rect_fits(env, drect, d)
            || !bytes_fit(env, src, 4L * s[2] * s[3]) || !bytes_fit(env, dst, 4L * d[2] * d[3])) return -1;
    in = (*env)->GetByteArrayElements(env, src, NULL);
    out = (*env)->GetByteArrayElements(env, dst, NULL);
    for (y = 0; y < d[3]; y++) {
        int y0 = (int) ((long) y * s[3] / d[3]), y1 = (int) ((long) (y + 1) * s[3] / d[3]);
        for (x = 0; x < d[2]; x++) {
            int x0 = (int) ((long) x * s[2] / d[2]), x1 = (int) ((long) (x + 1) * s[2] / d[2]);
            box_mean((unsigned char *) in, s[2], s[3], 4, x0, y0, x1 > x0 ? x1 : x0 + 1, y1 > y0 ? y1 : y0 + 1,
                     (unsigned char *) out + ((size_t) y * d[2] + x) * 4);
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
    return 0;
}

/* Copies the window drect out of the source picture (srect's width x height). */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramImageUtils_QrCropImage(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jintArray srect, jintArray drect) {
    jint s[4], d[4];
    jbyte *in;
    int y;
    if (!rect_fits(env, srect, s) || !rect_fits(env, drect, d) || d[0] < 0 || d[1] < 0
            || d[0] + d[2] > s[2] || d[1] + d[3] > s[3]
            || !bytes_fit(env, src, 4L * s[2] * s[3]) || !bytes_fit(env, dst, 4L * d[2] * d[3])) return -1;
    in = (*env)->GetByteArrayElements(env, src, NULL);
    for (y = 0; y < d[3]; y++) {
        (*env)->SetByteArrayRegion(env, dst, y * d[2] * 4, 4 * d[2], in + ((size_t) (d[1] + y) * s[2] + d[0]) * 4);
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    return 0;
}

/* Copies the window drect of the bitmap (srect's width x height) as RGBA bytes. */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramImageUtils_QrCropImageWithBitmap(JNIEnv *env, jclass cls, jobject bitmap, jbyteArray dst, jintArray srect, jintArray drect) {
    jint s[4], d[4];
    unsigned char *rgba;
    if (!rect_fits(env, srect, s) || !rect_fits(env, drect, d) || d[0] < 0 || d[1] < 0
            || d[0] + d[2] > s[2] || d[1] + d[3] > s[3] || !bytes_fit(env, dst, 4L * d[2] * d[3])
            || (rgba = bitmap_rgba(env, bitmap, d[0], d[1], d[2], d[3])) == NULL) return -1;
    (*env)->SetByteArrayRegion(env, dst, 0, 4 * d[2] * d[3], (const jbyte *) rgba);
    free(rgba);
    return 0;
}

/* The bitmap's pixels as RGBA bytes from the start of a direct or array-backed byte buffer. */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramImageUtils_QrMakeBufferFromBitmap(JNIEnv *env, jclass cls, jobject bitmap, jobject buffer) {
    jclass bitmap_class;
    int width, height;
    long size;
    unsigned char *rgba, *address;
    if (bitmap == NULL || buffer == NULL) return -1;
    bitmap_class = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_class, "getHeight", "()I"));
    size = 4L * width * height;
    if ((rgba = bitmap_rgba(env, bitmap, 0, 0, width, height)) == NULL) return -1;
    address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address != NULL && (*env)->GetDirectBufferCapacity(env, buffer) >= size) {
        memcpy(address, rgba, size);
    } else {
        jclass buffer_class = (*env)->GetObjectClass(env, buffer);
        jmethodID array = (*env)->GetMethodID(env, buffer_class, "array", "()[B");
        jbyteArray bytes = address == NULL && array != NULL ? (*env)->CallObjectMethod(env, buffer, array) : NULL;
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        if (!bytes_fit(env, bytes, size)) size = -1;
        else (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) rgba);
    }
    free(rgba);
    return size < 0 ? -1 : 0;
}

/* Planar YUV 4:2:0 (Y, then U, then V) of width x height into the bitmap. */
JNIEXPORT jint JNICALL Java_com_obrovio_qrb_QuramImageUtils_QrConvertYUV420ToRGBA(JNIEnv *env, jclass cls, jobject bitmap, jbyteArray yuv, jint width, jint height) {
    atom_image image;
    jbyte *bytes;
    jintArray pixels;
    jint *argb;
    size_t i, count = (size_t) width * height;
    int ret;
    if (bitmap == NULL || width <= 0 || height <= 0
            || !bytes_fit(env, yuv, (long) count + 2L * ((width + 1) / 2) * ((height + 1) / 2))) return -1;
    bytes = (*env)->GetByteArrayElements(env, yuv, NULL);
    ret = atom_from_pixels((const unsigned char *) bytes, width, height, ATOM_YUV420, &image);
    (*env)->ReleaseByteArrayElements(env, yuv, bytes, JNI_ABORT);
    if (ret != 0 || (pixels = (*env)->NewIntArray(env, (jsize) count)) == NULL) {
        free(image.rgb);
        return -1;
    }
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < count; i++) argb[i] = argb_of(image.rgb + i * 3, 0xFF);
    (*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
    free(image.rgb);
    return set_pixels(env, bitmap, pixels, width, height) ? 0 : -1;
}
