/*
 * Stand-in for the ATOM JPEG library that com.lorrovia.utils.AtomUtils loads: its JNI entry
 * points over the plain libjpeg work of atomcore. Every encoder returns the byte count of the
 * JPEG it made, or a negative value when it fails or the JPEG does not fit the caller's buffer.
 * Bitmaps are read and written through Bitmap.getPixels / setPixels.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "atomcore.h"

static void read_options(JNIEnv *env, jobject ao, atom_options *options) {
    jclass cls = (*env)->GetObjectClass(env, ao);
    options->width = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "width", "I"));
    options->height = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "height", "I"));
    options->profile = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "profile", "I"));
    options->level = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "level", "I"));
    options->copy_exif = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "copyEXIF", "I"));
    options->rotation = (*env)->GetIntField(env, ao, (*env)->GetFieldID(env, cls, "rotation", "I"));
}

static atom_options options_of(int width, int height, int level) {
    atom_options options = { width, height, 0, level, 0, 0 };
    return options;
}

/* Reads a JPEG file, whole and decoded. */
static int load_jpeg(JNIEnv *env, jstring path, unsigned char **data, size_t *length, atom_image *image) {
    const char *name;
    int ret;
    if (path == NULL) return -1;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    ret = atom_read_file(name, data, length);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (ret != 0) return -1;
    if (atom_decode_jpeg(*data, *length, image) != 0) {
        free(*data);
        return -1;
    }
    return 0;
}

static int load_bitmap(JNIEnv *env, jobject bitmap, atom_image *image) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels;
    jint *argb;
    int ret;
    if (width <= 0 || height <= 0) return -1;
    pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return -1;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, width, 0, 0, width, height);
    if ((*env)->ExceptionCheck(env)) return -1;
    /* an Android colour 0xAARRGGBB lies in memory as B, G, R, A */
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    ret = atom_from_pixels((const unsigned char *) argb, width, height, ATOM_BGRA8888, image);
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    (*env)->DeleteLocalRef(env, pixels);
    return ret;
}

static int load_bytes(JNIEnv *env, jbyteArray src, int width, int height, int type, atom_image *image) {
    jbyte *bytes;
    int ret;
    if (src == NULL || width <= 0 || height <= 0) return -1;
    bytes = (*env)->GetByteArrayElements(env, src, NULL);
    ret = atom_from_pixels((const unsigned char *) bytes, width, height, type, image);
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    return ret;
}

static int load_ints(JNIEnv *env, jintArray src, int width, int height, int type, atom_image *image) {
    jint *ints;
    int ret;
    if (src == NULL || width <= 0 || height <= 0) return -1;
    ints = (*env)->GetIntArrayElements(env, src, NULL);
    ret = atom_from_pixels((const unsigned char *) ints, width, height, type, image);
    (*env)->ReleaseIntArrayElements(env, src, ints, JNI_ABORT);
    return ret;
}

/* Encodes the picture (freed here), optionally with the EXIF of a source JPEG. */
static long encode(atom_image *image, const atom_options *options, unsigned char *exif_source,
                   size_t exif_source_length, unsigned char **out) {
    long size = atom_encode(image, options, exif_source, exif_source_length, out);
    free(image->rgb);
    free(exif_source);
    return size;
}

static jint to_file(JNIEnv *env, unsigned char *jpeg, long size, jstring dst) {
    const char *name;
    if (size >= 0 && dst != NULL) {
        name = (*env)->GetStringUTFChars(env, dst, NULL);
        if (atom_write_file(name, jpeg, size) != 0) size = -1;
        (*env)->ReleaseStringUTFChars(env, dst, name);
    } else {
        size = -1;
    }
    free(jpeg);
    return (jint) size;
}

static jint to_bytes(JNIEnv *env, unsigned char *jpeg, long size, jbyteArray dst, jint capacity) {
    if (size < 0 || dst == NULL || size > capacity || size > (*env)->GetArrayLength(env, dst)) size = -1;
    else (*env)->SetByteArrayRegion(env, dst, 0, size, (const jbyte *) jpeg);
    free(jpeg);
    return (jint) size;
}

/* An int buffer holds the JPEG's bytes in memory order. */
static jint to_ints(JNIEnv *env, unsigned char *jpeg, long size, jintArray dst, jint capacity) {
    jint length = dst == NULL ? 0 : (*env)->GetArrayLength(env, dst);
    if (capacity > length) capacity = length;
    if (size < 0 || size > (long) capacity * 4) {
        size = -1;
    } else {
        jint *ints = (*env)->GetIntArrayElements(env, dst, NULL);
        memcpy(ints, jpeg, size);
        (*env)->ReleaseIntArrayElements(env, dst, ints, 0);
    }
    free(jpeg);
    return (jint) size;
}

/* Encodes the picture to the file dst_path when one is given, else into the byte array dst. */
static jint deliver(JNIEnv *env, atom_image *image, const atom_options *options, unsigned char *exif_source,
                    size_t exif_source_length, jstring dst_path, jbyteArray dst, jint capacity) {
    unsigned char *jpeg;
    long size = encode(image, options, exif_source, exif_source_length, &jpeg);
    return dst_path != NULL ? to_file(env, jpeg, size, dst_path) : to_bytes(env, jpeg, size, dst, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrGetImageType(JNIEnv *env, jclass cls, jstring url) {
    const char *name;
    int type;
    if (url == NULL) return 0;
    name = (*env)->GetStringUTFChars(env, url, NULL);
    type = atom_image_type(name);
    (*env)->ReleaseStringUTFChars(env, url, name);
    return type;
}

/* The file's size in bytes when it is a JPEG that decodes, else -1. */
JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrGetJPEGInfo(JNIEnv *env, jclass cls, jstring src) {
    unsigned char *data;
    size_t length;
    atom_image image;
    if (load_jpeg(env, src, &data, &length, &image) != 0) return -1;
    free(image.rgb);
    free(data);
    return (jint) length;
}

JNIEXPORT jdouble JNICALL Java_com_lorrovia_utils_AtomUtils_QrGetQualitOfJPEG(JNIEnv *env, jclass cls, jstring path) {
    unsigned char *data;
    size_t length;
    const char *name;
    double quality;
    int ret;
    if (path == NULL) return -1;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    ret = atom_read_file(name, &data, &length);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (ret != 0) return -1;
    quality = atom_estimate_quality(data, length);
    free(data);
    return quality;
}

/* Converts a JPEG file to the file dst_path when one is given, else into the byte array dst. With no
 * resize or rotation asked, a source that re-encoding would not shrink is handed back as it is. */
static jint convert(JNIEnv *env, jstring src, jobject ao, jstring dst_path, jbyteArray dst, jint capacity) {
    unsigned char *data, *jpeg;
    size_t length;
    atom_image image;
    atom_options options;
    int as_is;
    long size;
    if (load_jpeg(env, src, &data, &length, &image) != 0) return -1;
    read_options(env, ao, &options);
    as_is = options.rotation == 0 && (options.width <= 0 || options.height <= 0
            || (options.width == image.width && options.height == image.height));
    size = atom_encode(&image, &options, data, length, &jpeg);
    free(image.rgb);
    if (as_is && size >= (long) length) {
        free(jpeg);
        jpeg = data;
        size = (long) length;
    } else {
        free(data);
    }
    return dst_path != NULL ? to_file(env, jpeg, size, dst_path) : to_bytes(env, jpeg, size, dst, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrConvertJpegToAtomJPEGF2F(JNIEnv *env, jclass cls, jstring src, jstring dst, jobject ao) {
    return convert(env, src, ao, dst, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrConvertJpegToAtomJPEGF2B(JNIEnv *env, jclass cls, jstring src, jbyteArray dst, jint capacity, jobject ao) {
    return convert(env, src, ao, NULL, dst, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGBM2F(JNIEnv *env, jclass cls, jobject bitmap, jstring dst, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_bitmap(env, bitmap, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, dst, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGBM2B(JNIEnv *env, jclass cls, jobject bitmap, jbyteArray dst, jint capacity, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_bitmap(env, bitmap, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, NULL, dst, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGB2F(JNIEnv *env, jclass cls, jbyteArray src, jint width, jint height, jint type, jstring dst, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_bytes(env, src, width, height, type, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, dst, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGB2B(JNIEnv *env, jclass cls, jbyteArray src, jint width, jint height, jint type, jbyteArray dst, jint capacity, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_bytes(env, src, width, height, type, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, NULL, dst, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGI2F(JNIEnv *env, jclass cls, jintArray src, jint width, jint height, jint type, jstring dst, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_ints(env, src, width, height, type, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, dst, NULL, 0);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGI2B(JNIEnv *env, jclass cls, jintArray src, jint width, jint height, jint type, jbyteArray dst, jint capacity, jobject ao) {
    atom_image image;
    atom_options options;
    if (load_ints(env, src, width, height, type, &image) != 0) return -1;
    read_options(env, ao, &options);
    return deliver(env, &image, &options, NULL, 0, NULL, dst, capacity);
}

/* Pixels at a native address; the JPEG is left in malloc'd memory: dst[0] its address, dst[1] its size. */
JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrCompressToAtomJPEGBA2BA(JNIEnv *env, jclass cls, jlong address, jint width, jint height, jint type, jlongArray dst, jobject ao) {
    unsigned char *jpeg;
    atom_image image;
    atom_options options;
    jlong result[2];
    long size;
    if (dst == NULL || (*env)->GetArrayLength(env, dst) < 2 || width <= 0 || height <= 0
            || atom_from_pixels((const unsigned char *) (intptr_t) address, width, height, type, &image) != 0) return -1;
    read_options(env, ao, &options);
    size = encode(&image, &options, NULL, 0, &jpeg);
    if (size < 0) return -1;
    result[0] = (jlong) (intptr_t) jpeg;
    result[1] = size;
    (*env)->SetLongArrayRegion(env, dst, 0, 2, result);
    return (jint) size;
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrMakeAtomJPEGtoIntBuffer(JNIEnv *env, jclass cls, jstring src, jintArray buffer, jint capacity, jint width, jint height, jint level) {
    unsigned char *data, *jpeg;
    size_t length;
    atom_image image;
    atom_options options = options_of(width, height, level);
    if (load_jpeg(env, src, &data, &length, &image) != 0) return -1;
    long size = encode(&image, &options, data, length, &jpeg);
    return to_ints(env, jpeg, size, buffer, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrMakeAtomJPEGBitmapToIntBuffer(JNIEnv *env, jclass cls, jobject bitmap, jintArray buffer, jint capacity, jint width, jint height, jint level) {
    unsigned char *jpeg;
    atom_image image;
    atom_options options = options_of(width, height, level);
    if (load_bitmap(env, bitmap, &image) != 0) return -1;
    long size = encode(&image, &options, NULL, 0, &jpeg);
    return to_ints(env, jpeg, size, buffer, capacity);
}

JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrMakeAtomJPEGABufferToBuffer(JNIEnv *env, jclass cls, jlong address, jint width, jint height, jint type, jbyteArray buffer, jint capacity, jint dstWidth, jint dstHeight, jint level) {
    atom_image image;
    atom_options options = options_of(dstWidth, dstHeight, level);
    if (address == 0 || width <= 0 || height <= 0
            || atom_from_pixels((const unsigned char *) (intptr_t) address, width, height, type, &image) != 0) return -1;
    return deliver(env, &image, &options, NULL, 0, NULL, buffer, capacity);
}

/* RGBA bytes to a JPEG at the compress level; speed and threads change nothing here. */
JNIEXPORT jint JNICALL Java_com_lorrovia_utils_AtomUtils_QrConvertAtomJPEG(JNIEnv *env, jclass cls, jbyteArray argb, jint width, jint height, jbyteArray dst, jint capacity, jint level, jint speed, jint threads) {
    atom_image image;
    atom_options options = options_of(0, 0, level);
    if (load_bytes(env, argb, width, height, ATOM_RGBA8888, &image) != 0) return -1;
    return deliver(env, &image, &options, NULL, 0, NULL, dst, capacity);
}
