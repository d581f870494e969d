/*
 * Night vision histogram: splits a frame into num x num tiles and finds, for each tile, the
 * luminance bounds that hold the middle of its pixels (from the LOW_CUT to the HIGH_CUT
 * fraction). Tile (tx, ty) is written at index tx + num * ty of the two bound arrays.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define LOW_CUT 0.02
#define HIGH_CUT 0.98
#define MAX_TILES 8

/* lum(x, y) for the tile loop: one byte per pixel, row stride given. */
static void tile_bounds(const unsigned char *lum, int stride, int w, int h, int num,
                        jint *low, jint *high) {
    int hist[256];
    if (num < 1) num = 1;
    if (num > MAX_TILES) num = MAX_TILES;
    for (int ty = 0; ty < num; ty++) {
        int y0 = h * ty / num, y1 = h * (ty + 1) / num;
        for (int tx = 0; tx < num; tx++) {
            int x0 = w * tx / num, x1 = w * (tx + 1) / num;
            int count;
            memset(hist, 0, sizeof(hist));
            for (int y = y0; y < y1; y++) {
                const unsigned char *row = lum + (size_t) y * stride;
                for (int x = x0; x < x1; x++) hist[row[x]]++;
            }
            count = (x1 - x0) * (y1 - y0);
            int lo = 0, hi = 255;
            if (count > 0) {
                long lowCount = (long) (count * LOW_CUT), highCount = (long) (count * HIGH_CUT);
                long sum = 0;
                /* lo: first value whose running count passes LOW_CUT; hi: first that reaches HIGH_CUT. */
                for (lo = 0; lo < 255 && (sum += hist[lo]) <= lowCount; lo++) {
                }
                for (hi = lo; hi < 255 && sum < highCount; ) {
                    sum += hist[++hi];
                }
                /* A flat tile still gets a range of one step. */
                if (hi <= lo) {
                    if (lo < 255) hi = lo + 1;
                    else lo = 254;
                }
            }
            low[tx + num * ty] = lo;
            high[tx + num * ty] = hi;
        }
    }
}

/* A YUV preview frame (NV21 and the other camera formats start with the w x h luminance plane). */
JNIEXPORT void JNICALL Java_com_draralix_CameraApp_CnvEffect_frameHistogram(
        JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h, jint num,
        jintArray bins1, jintArray bins2) {
    (void) cls;
    if (yuv == NULL || w <= 0 || h <= 0) return;
    if ((*env)->GetArrayLength(env, yuv) < w * h) return;
    jbyte *data = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *low = (*env)->GetIntArrayElements(env, bins1, NULL);
    jint *high = (*env)->GetIntArrayElements(env, bins2, NULL);
    tile_bounds((const unsigned char *) data, w, w, h, num, low, high);
    (*env)->ReleaseIntArrayElements(env, bins2, high, 0);
    (*env)->ReleaseIntArrayElements(env, bins1, low, 0);
    (*env)->ReleaseByteArrayElements(env, yuv, data, JNI_ABORT);
}

/* A bitmap: its pixels are read through Bitmap.getPixels and turned into luminance. */
JNIEXPORT void JNICALL Java_com_draralix_CameraApp_CnvEffect_bitmapHistogram(
        JNIEnv *env, jclass cls, jobject bitmap, jint w, jint h, jint num,
        jintArray bins1, jintArray bins2) {
    (void) cls;
    if (bitmap == NULL || w <= 0 || h <= 0) return;
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    if (getPixels == NULL) return;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (pixels == NULL) return;
    (*env)->CallVoidMethod(env, bitmap, getPixels, pixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return;
    unsigned char *lum = malloc((size_t) w * h);
    if (lum == NULL) return;
    jint *argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (long i = 0; i < (long) w * h; i++) {
        unsigned int c = (unsigned int) argb[i];
        unsigned int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        lum[i] = (unsigned char) ((77 * r + 150 * g + 29 * b) >> 8);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    jint *low = (*env)->GetIntArrayElements(env, bins1, NULL);
    jint *high = (*env)->GetIntArrayElements(env, bins2, NULL);
    tile_bounds(lum, w, w, h, num, low, high);
    (*env)->ReleaseIntArrayElements(env, bins2, high, 0);
    (*env)->ReleaseIntArrayElements(env, bins1, low, 0);
    free(lum);
}
