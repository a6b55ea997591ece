/*
 * Stand-in for the ATOM JPEG codec core, which cannot be had here: plain JPEG decoding and
 * re-encoding with libjpeg (optimised Huffman tables, progressive on request, EXIF copied),
 * scaling, rotation, pixel-format conversion and a JPEG quality estimate.
 */
#ifndef ATOMCORE_H
#define ATOMCORE_H

#include <stddef.h>

/* pixel types as com.lorrovia.utils.AtomUtils names them */
#define ATOM_YUV420 2
#define ATOM_YUV422_H2V1 3
#define ATOM_YUV444 15
#define ATOM_RGBA8888 7
#define ATOM_BGRA8888 8

typedef struct {
    int width, height, profile, level, copy_exif, rotation;
} atom_options;

/* An RGB picture, 3 bytes a pixel. */
typedef struct {
    unsigned char *rgb;
    int width, height;
} atom_image;

int atom_image_type(const char *path);
int atom_read_file(const char *path, unsigned char **data, size_t *length);
int atom_write_file(const char *path, const unsigned char *data, size_t length);
int atom_decode_jpeg(const unsigned char *data, size_t length, atom_image *image);
int atom_from_pixels(const unsigned char *src, int width, int height, int type, atom_image *image);
int atom_quality_of_level(int level);
double atom_estimate_quality(const unsigned char *data, size_t length);
/* Scales to options->width x height when both are set, rotates, and encodes. The EXIF segment
 * of exif_source, a JPEG, is copied when options->copy_exif is 1. Returns the byte count, with
 * *out malloc'd, or a negative value. */
long atom_encode(atom_image *image, const atom_options *options, const unsigned char *exif_source,
                 size_t exif_source_length, unsigned char **out);

#endif
