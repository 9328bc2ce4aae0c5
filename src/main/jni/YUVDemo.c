/*
 * The Unity bridge's frame library. NV12ToARGB converts a camera frame (NV12: the Y plane, then
 * interleaved U/V at half resolution) into the ARGB buffer kept here for Unity's renderer, one
 * 32-bit word 0xAARRGGBB per pixel (B, G, R, A in memory); setup prepares that buffer.
 */
#include <jni.h>
#include <stdlib.h>

static unsigned char *argb;
static size_t argb_size;

static unsigned char clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

JNIEXPORT jint JNICALL Java_com_qihoo_unityrtc_controller_UnityRenderCallback_setup(JNIEnv *env, jclass cls) {
    free(argb);
    argb = NULL;
    argb_size = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_qihoo_unityrtc_controller_UnityLocalDataCallback_NV12ToARGB(
        JNIEnv *env, jobject obj, jbyteArray nv12, jint width, jint height) {
    size_t pixels = (size_t) width * height;
    if (width <= 0 || height <= 0 || (size_t) (*env)->GetArrayLength(env, nv12) < pixels * 3 / 2) {
        return;
    }
    if (argb_size < pixels * 4) {
        unsigned char *grown = realloc(argb, pixels * 4);
        if (grown == NULL) {
            return;
        }
        argb = grown;
        argb_size = pixels * 4;
    }
    unsigned char *src = (*env)->GetPrimitiveArrayCritical(env, nv12, NULL);
    const unsigned char *uv = src + pixels;
    for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
            const unsigned char *p = uv + (size_t) (row / 2) * width + (col & ~1);
            int c = 298 * (src[(size_t) row * width + col] - 16), d = p[0] - 128, e = p[1] - 128;
            unsigned char *out = argb + ((size_t) row * width + col) * 4;
            out[0] = clamp((c + 516 * d + 128) >> 8);
            out[1] = clamp((c - 100 * d - 208 * e + 128) >> 8);
            out[2] = clamp((c + 409 * e + 128) >> 8);
            out[3] = 255;
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, nv12, src, JNI_ABORT);
}
