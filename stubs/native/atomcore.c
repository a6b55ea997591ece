/* Stand-in for the ATOM JPEG codec core (see atomcore.h): plain libjpeg work. */
#include "atomcore.h"

#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

/* AtomUtils' image types */
#define TYPE_UNKNOWN 0
#define TYPE_JPEG 1
#define TYPE_BMP 2
#define TYPE_PNG 3
#define TYPE_GIF 4

/* the level codes of AtomUtils.AtomOptions.level, from high quality to extreme compression */
#define HIGH_QUALITY 0xFF00
#define NORMAL_QUALITY 0xFF01
#define HIGH_COMPRESSION 0xFF02
#define EXTREME_COMPRESSION 0xFF03
#define MAIN_PROFILE 0x100
#define ROTATION_ORIENTATION 4

/* the luminance table of the JPEG standard (Annex K), in natural order, that quality 50 uses */
static const int std_luminance[64] = {
    16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
    14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
    18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
    49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99
};

struct error_manager {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
};

static void on_error(j_common_ptr cinfo) {
    longjmp(((struct error_manager *) cinfo->err)->jump, 1);
}

int atom_read_file(const char *path, unsigned char **data, size_t *length) {
    FILE *file = fopen(path, "rb");
    long size;
    if (file == NULL) return -1;
    if (fseek(file, 0, SEEK_END) != 0 || (size = ftell(file)) < 0 || fseek(file, 0, SEEK_SET) != 0) {
        fclose(file);
        return -1;
    }
    *data = malloc(size > 0 ? size : 1);
    if (*data == NULL || fread(*data, 1, size, file) != (size_t) size) {
        free(*data);
        fclose(file);
        return -1;
    }
    fclose(file);
    *length = size;
    return 0;
}

int atom_write_file(const char *path, const unsigned char *data, size_t length) {
    FILE *file = fopen(path, "wb");
    int ok;
    if (file == NULL) return -1;
    ok = fwrite(data, 1, length, file) == length;
    return (fclose(file) == 0 && ok) ? 0 : -1;
}

int atom_image_type(const char *path) {
    unsigned char head[8] = { 0 };
    FILE *file = fopen(path, "rb");
    if (file == NULL) return TYPE_UNKNOWN;
    fread(head, 1, sizeof(head), file);
    fclose(file);
    if (head[0] == 0xFF && head[1] == 0xD8 && head[2] == 0xFF) return TYPE_JPEG;
    if (memcmp(head, "\x89PNG\r\n\x1a\n", 8) == 0) return TYPE_PNG;
    if (memcmp(head, "GIF8", 4) == 0) return TYPE_GIF;
    if (head[0] == 'B' && head[1] == 'M') return TYPE_BMP;
    return TYPE_UNKNOWN;
}

int atom_decode_jpeg(const unsigned char *data, size_t length, atom_image *image) {
    struct jpeg_decompress_struct cinfo;
    struct error_manager jerr;
    image->rgb = NULL;
    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = on_error;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_decompress(&cinfo);
        free(image->rgb);
        image->rgb = NULL;
        return -1;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_mem_src(&cinfo, (unsigned char *) data, length);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    image->width = cinfo.output_width;
    image->height = cinfo.output_height;
    image->rgb = malloc((size_t) image->width * image->height * 3);
    if (image->rgb == NULL) longjmp(jerr.jump, 1);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = image->rgb + (size_t) cinfo.output_scanline * image->width * 3;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    return 0;
}

static unsigned char clamp(int value) {
    return value < 0 ? 0 : value > 255 ? 255 : value;
}

int atom_from_pixels(const unsigned char *src, int width, int height, int type, atom_image *image) {
    size_t count = (size_t) width * height, i;
    int x, y;
    image->width = width;
    image->height = height;
    image->rgb = malloc(count * 3);
    if (image->rgb == NULL) return -1;
    if (type == ATOM_RGBA8888 || type == ATOM_BGRA8888) {
        int r = type == ATOM_RGBA8888 ? 0 : 2, b = 2 - r;
        for (i = 0; i < count; i++) {
            image->rgb[i * 3] = src[i * 4 + r];
            image->rgb[i * 3 + 1] = src[i * 4 + 1];
            image->rgb[i * 3 + 2] = src[i * 4 + b];
        }
        return 0;
    }
    if (type != ATOM_YUV420 && type != ATOM_YUV422_H2V1 && type != ATOM_YUV444) {
        free(image->rgb);
        image->rgb = NULL;
        return -1;
    }
    {
        /* planar Y, U, V; chroma halved across for 4:2:0 and 4:2:2, and down for 4:2:0 */
        int cw = type == ATOM_YUV444 ? width : (width + 1) / 2;
        int ch = type == ATOM_YUV420 ? (height + 1) / 2 : height;
        const unsigned char *u = src + count, *v = u + (size_t) cw * ch;
        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                size_t c = (size_t) (type == ATOM_YUV420 ? y / 2 : y) * cw + (type == ATOM_YUV444 ? x : x / 2);
                int yy = src[(size_t) y * width + x], uu = u[c] - 128, vv = v[c] - 128;
                unsigned char *p = image->rgb + ((size_t) y * width + x) * 3;
                p[0] = clamp(yy + (1402 * vv) / 1000);
                p[1] = clamp(yy - (344 * uu + 714 * vv) / 1000);
                p[2] = clamp(yy + (1772 * uu) / 1000);
            }
        }
    }
    return 0;
}

int atom_quality_of_level(int level) {
    switch (level) {
    case HIGH_QUALITY: return 90;
    case HIGH_COMPRESSION: return 70;
    case EXTREME_COMPRESSION: return 55;
    default: return 80; /* NORMAL_QUALITY and unknown levels */
    }
}

/* The IJG quality whose scaled standard table comes nearest to the file's luminance table. */
double atom_estimate_quality(const unsigned char *data, size_t length) {
    struct jpeg_decompress_struct cinfo;
    struct error_manager jerr;
    double scale = 0;
    int i;
    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = on_error;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_decompress(&cinfo);
        return -1;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_mem_src(&cinfo, (unsigned char *) data, length);
    jpeg_read_header(&cinfo, TRUE);
    if (cinfo.quant_tbl_ptrs[0] == NULL) longjmp(jerr.jump, 1);
    for (i = 0; i < 64; i++) {
        scale += cinfo.quant_tbl_ptrs[0]->quantval[i] * 100.0 / std_luminance[i];
    }
    jpeg_destroy_decompress(&cinfo);
    scale /= 64;
    if (scale <= 1) return 100;
    return scale <= 100 ? (200 - scale) / 2 : 5000 / scale;
}

/* Area-averaging resize; enlarging repeats pixels. */
static int scale_image(atom_image *image, int width, int height) {
    unsigned char *dst = malloc((size_t) width * height * 3);
    int x, y, sx, sy, c;
    if (dst == NULL) return -1;
    for (y = 0; y < height; y++) {
        int y0 = (int) ((long) y * image->height / height), y1 = (int) ((long) (y + 1) * image->height / height);
        if (y1 <= y0) y1 = y0 + 1;
        for (x = 0; x < width; x++) {
            int x0 = (int) ((long) x * image->width / width), x1 = (int) ((long) (x + 1) * image->width / width);
            long sum[3] = { 0, 0, 0 }, n = (long) (x1 > x0 ? x1 - x0 : 1) * (y1 - y0);
            if (x1 <= x0) x1 = x0 + 1;
            for (sy = y0; sy < y1; sy++)
                for (sx = x0; sx < x1; sx++)
                    for (c = 0; c < 3; c++) sum[c] += image->rgb[((size_t) sy * image->width + sx) * 3 + c];
            for (c = 0; c < 3; c++) dst[((size_t) y * width + x) * 3 + c] = (unsigned char) ((sum[c] + n / 2) / n);
        }
    }
    free(image->rgb);
    image->rgb = dst;
    image->width = width;
    image->height = height;
    return 0;
}

/* Turns the picture clockwise by quarter turns. */
static int rotate_image(atom_image *image, int quarters) {
    int w = image->width, h = image->height, nw = (quarters % 2) ? h : w, nh = (quarters % 2) ? w : h, x, y;
    unsigned char *dst;
    if (quarters % 4 == 0) return 0;
    dst = malloc((size_t) w * h * 3);
    if (dst == NULL) return -1;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            int nx = quarters == 1 ? h - 1 - y : quarters == 2 ? w - 1 - x : y;
            int ny = quarters == 1 ? x : quarters == 2 ? h - 1 - y : w - 1 - x;
            memcpy(dst + ((size_t) ny * nw + nx) * 3, image->rgb + ((size_t) y * w + x) * 3, 3);
        }
    }
    free(image->rgb);
    image->rgb = dst;
    image->width = nw;
    image->height = nh;
    return 0;
}

/* Finds the EXIF APP1 segment of a JPEG: its payload after the marker and length. */
static const unsigned char *find_exif(const unsigned char *data, size_t length, size_t *exif_length) {
    size_t pos = 2;
    if (data == NULL || length < 4 || data[0] != 0xFF || data[1] != 0xD8) return NULL;
    while (pos + 4 <= length && data[pos] == 0xFF) {
        unsigned char marker = data[pos + 1];
        size_t size = ((size_t) data[pos + 2] << 8) | data[pos + 3];
        if (marker == 0xDA || size < 2 || pos + 2 + size > length) break;
        if (marker == 0xE1 && size >= 8 && memcmp(data + pos + 4, "Exif\0\0", 6) == 0) {
            *exif_length = size - 2;
            return data + pos + 4;
        }
        pos += 2 + size;
    }
    return NULL;
}

/* The EXIF orientation tag as clockwise quarter turns that set the picture upright. */
static int exif_quarters(const unsigned char *exif, size_t length) {
    const unsigned char *tiff = exif + 6;
    size_t size = length - 6, ifd, i, count;
    int little;
    if (exif == NULL || length < 14) return 0;
    little = tiff[0] == 'I';
#define U16(p) (little ? ((p)[0] | (p)[1] << 8) : ((p)[0] << 8 | (p)[1]))
#define U32(p) (little ? ((size_t) U16(p) | (size_t) U16((p) + 2) << 16) : ((size_t) U16(p) << 16 | (size_t) U16((p) + 2)))
    ifd = U32(tiff + 4);
    if (ifd + 2 > size) return 0;
    count = U16(tiff + ifd);
    for (i = 0; i < count && ifd + 2 + i * 12 + 12 <= size; i++) {
        const unsigned char *entry = tiff + ifd + 2 + i * 12;
        if (U16(entry) == 0x0112) {
            int orientation = U16(entry + 8);
            return orientation == 6 ? 1 : orientation == 3 ? 2 : orientation == 8 ? 3 : 0;
        }
    }
    return 0;
#undef U16
#undef U32
}

long atom_encode(atom_image *image, const atom_options *options, const unsigned char *exif_source,
                 size_t exif_source_length, unsigned char **out) {
    struct jpeg_compress_struct cinfo;
    struct error_manager jerr;
    unsigned long size = 0;
    size_t exif_length = 0;
    const unsigned char *exif = find_exif(exif_source, exif_source_length, &exif_length);
    int quarters = options->rotation == ROTATION_ORIENTATION ? exif_quarters(exif, exif_length) : options->rotation;
    int y;

    *out = NULL;
    if (options->width > 0 && options->height > 0
            && (options->width != image->width || options->height != image->height)
            && scale_image(image, options->width, options->height) != 0) return -1;
    if (quarters >= 0 && quarters < 4 && rotate_image(image, quarters) != 0) return -1;

    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = on_error;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_compress(&cinfo);
        free(*out);
        *out = NULL;
        return -1;
    }
    jpeg_create_compress(&cinfo);
    jpeg_mem_dest(&cinfo, out, &size);
    cinfo.image_width = image->width;
    cinfo.image_height = image->height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, atom_quality_of_level(options->level), TRUE);
    cinfo.optimize_coding = TRUE;
    if (options->profile == MAIN_PROFILE) jpeg_simple_progression(&cinfo);
    if (options->copy_exif == 1 && exif != NULL) cinfo.write_JFIF_header = FALSE;
    jpeg_start_compress(&cinfo, TRUE);
    if (options->copy_exif == 1 && exif != NULL) jpeg_write_marker(&cinfo, JPEG_APP0 + 1, exif, exif_length);
    for (y = 0; y < image->height; y++) {
        JSAMPROW row = image->rgb + (size_t) y * image->width * 3;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return (long) size;
}
