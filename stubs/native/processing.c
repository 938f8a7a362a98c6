/*
 * Stand-in for the card detector library "processing" (libprocessing.so), which
 * scanning/Processing.java loads. It reads the frame it is given and returns a Decode for each
 * answer card it finds there, in the printable card encoding below (this stand-in's own).
 *
 * Build (x86_64 and aarch64 Linux):
 *   gcc -shared -fPIC -O2 -std=c99 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o "$OUT_DIR/libprocessing.so" stubs/native/processing.c
 *
 * Card encoding
 * - A card is a square of 7 x 7 equal cells (cell side at least 2 px in the frame), each cell
 *   dark or light, with a light margin at least one cell wide all round (nothing dark touches it).
 * - Ring: every cell of row 0, row 6, column 0 and column 6 is dark.
 * - Data: the 5 x 5 cells inside the ring, rows r and columns c 0..4 (card cell r+1, c+1),
 *   dark = 1, light = 0.
 * - Orientation mark: data cell (0,0) is dark and the other data corners (0,4), (4,0), (4,4) are
 *   light. A card may lie in the frame turned by 0, 90, 180 or 270 degrees clockwise; the mark
 *   gives its top left corner (mark at the frame's top right = turned 90, bottom right = 180,
 *   bottom left = 270).
 * - Bits: the other 21 data cells, row by row (r = 0..4, c = 0..4, skipping the four corners),
 *   in card orientation, are b0..b20:
 *     b0..b1    answer, MSB first: 0 = 'A', 1 = 'B', 2 = 'C', 3 = 'D'
 *     b2..b17   card number, 16 bits, MSB first (0..65535)
 *     b18..b20  check: the number of 1 bits among b0..b17, modulo 8, MSB first
 *
 * Reading
 * - The frame is the Mat whose native address Processing passes, 8 bits per channel; with 3 or
 *   4 channels the first three are averaged. Pixels at or below the midpoint between the darkest
 *   and brightest pixel are dark. A frame whose contrast is under 32 has no cards.
 * - Dark pixels are grouped into 4-connected shapes. A shape whose bounding box is square within
 *   20 % and at least 14 px wide is sampled at the centre pixel of each of its 7 x 7 cells; it is a
 *   card when the ring is whole, the mark is right and the check matches. Shapes inside a card
 *   already found are skipped.
 * - Each card gives Decode(card number, answer, centre x, centre y, box width, box height,
 *   angle), in frame pixels, angle being the clockwise turn (0, 90, 180, 270).
 * - alpha (the roll passed by the caller) is not needed: the card carries its own orientation.
 * - With settings.debug true, out.info is filled with "cards N threshold T ".
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define MAX_CARDS 256

typedef struct {
  int debug;
  int stopped;
} Detector;

typedef struct {
  int number, answer;
  float cx, cy, w, h, angle;
  int x0, y0, x1, y1;
} Card;

static jclass decodeClass, matClass;
static jmethodID decodeInit, matRows, matCols, matType, matGetB, outFill;
static jfieldID debugField;

JNIEXPORT void JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeInitIds(JNIEnv *env, jclass clazz) {
  jclass c = (*env)->FindClass(env, "com/ralvibex/client/android/scanning/Decode");
  decodeClass = (*env)->NewGlobalRef(env, c);
  decodeInit = (*env)->GetMethodID(env, c, "<init>", "(IBFFFFF)V");
  c = (*env)->FindClass(env, "org/opencv/core/Mat");
  matClass = (*env)->NewGlobalRef(env, c);
  matRows = (*env)->GetStaticMethodID(env, c, "n_rows", "(J)I");
  matCols = (*env)->GetStaticMethodID(env, c, "n_cols", "(J)I");
  matType = (*env)->GetStaticMethodID(env, c, "n_type", "(J)I");
  matGetB = (*env)->GetStaticMethodID(env, c, "nGetB", "(JIII[B)I");
  c = (*env)->FindClass(env, "com/ralvibex/client/android/scanning/ProcessingOutput");
  outFill = (*env)->GetMethodID(env, c, "fill", "(Ljava/lang/String;)V");
  c = (*env)->FindClass(env, "com/ralvibex/client/android/scanning/ProcessingSettings");
  debugField = (*env)->GetFieldID(env, c, "debug", "Z");
}

JNIEXPORT jlong JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeCreateObject(JNIEnv *env, jclass clazz) {
  return (jlong)(intptr_t)calloc(1, sizeof(Detector));
}

JNIEXPORT void JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeDestroyObject(JNIEnv *env, jclass clazz, jlong thiz) {
  free((Detector *)(intptr_t)thiz);
}

JNIEXPORT void JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeStop(JNIEnv *env, jclass clazz, jlong thiz) {
  ((Detector *)(intptr_t)thiz)->stopped = 1;
}

JNIEXPORT jboolean JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeUpdateSettings(JNIEnv *env, jclass clazz, jlong thiz, jobject settings) {
  ((Detector *)(intptr_t)thiz)->debug = (*env)->GetBooleanField(env, settings, debugField);
  return JNI_TRUE;
}

/* Reads the 7 x 7 cells of the box x0..x1, y0..y1; fills *card and returns 1 when it is a card. */
static int read_card(const unsigned char *g, int w, int t, int x0, int y0, int x1, int y1, Card *card) {
  int bw = x1 - x0 + 1, bh = y1 - y0 + 1, cell[7][7], r, c, k, i, n;
  int corners[4][2] = {{0, 0}, {0, 4}, {4, 4}, {4, 0}}; /* data corners clockwise from top left */
  int bits[21], value = 0, ones = 0;

  for (r = 0; r < 7; r++)
    for (c = 0; c < 7; c++)
      cell[r][c] = g[(y0 + (2 * r + 1) * bh / 14) * w + x0 + (2 * c + 1) * bw / 14] <= t;
  for (i = 0; i < 7; i++)
    if (!cell[0][i] || !cell[6][i] || !cell[i][0] || !cell[i][6]) return 0;
  for (k = -1, i = 0; i < 4; i++) {
    if (cell[corners[i][0] + 1][corners[i][1] + 1]) {
      if (k >= 0) return 0;
      k = i;
    }
  }
  if (k < 0) return 0;
  for (n = 0, r = 0; r < 5; r++) {
    for (c = 0; c < 5; c++) {
      int ir = r, ic = c, tmp;
      if ((r == 0 || r == 4) && (c == 0 || c == 4)) continue;
      for (i = 0; i < k; i++) { tmp = ir; ir = ic; ic = 4 - tmp; } /* one clockwise turn */
      bits[n++] = cell[ir + 1][ic + 1];
    }
  }
  for (i = 0; i < 18; i++) { value = value * 2 + bits[i]; ones += bits[i]; }
  if (bits[18] * 4 + bits[19] * 2 + bits[20] != ones % 8) return 0;
  card->answer = value >> 16;
  card->number = value & 0xFFFF;
  card->cx = x0 + bw / 2.0f;
  card->cy = y0 + bh / 2.0f;
  card->w = bw;
  card->h = bh;
  card->angle = 90.0f * k;
  card->x0 = x0; card->y0 = y0; card->x1 = x1; card->y1 = y1;
  return 1;
}

/* Finds the cards of the w x h gray image g; returns how many, *threshold gets the threshold. */
static int find_cards(const unsigned char *g, int w, int h, Card *cards, int *threshold) {
  int lo = 255, hi = 0, t, i, count = 0;
  unsigned char *seen;
  int *stack;

  for (i = 0; i < w * h; i++) {
    if (g[i] < lo) lo = g[i];
    if (g[i] > hi) hi = g[i];
  }
  *threshold = t = (lo + hi) / 2;
  if (hi - lo < 32) return 0;
  seen = calloc((size_t)w * h, 1);
  stack = malloc(sizeof(int) * (size_t)w * h);
  for (i = 0; i < w * h && count < MAX_CARDS; i++) {
    int top = 0, x0 = w, y0 = h, x1 = -1, y1 = -1, j, inside = 0;
    if (seen[i] || g[i] > t) continue;
    seen[i] = 1;
    stack[top++] = i;
    while (top > 0) {
      int p = stack[--top], x = p % w, y = p / w;
      int next[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
      if (x < x0) x0 = x;
      if (x > x1) x1 = x;
      if (y < y0) y0 = y;
      if (y > y1) y1 = y;
      for (j = 0; j < 4; j++) {
        if (next[j] >= 0 && !seen[next[j]] && g[next[j]] <= t) {
          seen[next[j]] = 1;
          stack[top++] = next[j];
        }
      }
    }
    for (j = 0; j < count; j++)
      if (x0 > cards[j].x0 && x1 < cards[j].x1 && y0 > cards[j].y0 && y1 < cards[j].y1) inside = 1;
    if (inside || x1 - x0 + 1 < 14 || y1 - y0 + 1 < 14) continue;
    if ((x1 - x0 + 1) * 5 > (y1 - y0 + 1) * 6 || (y1 - y0 + 1) * 5 > (x1 - x0 + 1) * 6) continue;
    count += read_card(g, w, t, x0, y0, x1, y1, &cards[count]);
  }
  free(stack);
  free(seen);
  return count;
}

JNIEXPORT jobjectArray JNICALL
Java_com_ralvibex_client_android_scanning_Processing_nativeDetect(JNIEnv *env, jclass clazz, jlong thiz,
                                                                   jlong inputImage, jfloat alpha, jobject out) {
  Detector *detector = (Detector *)(intptr_t)thiz;
  int rows = (*env)->CallStaticIntMethod(env, matClass, matRows, inputImage);
  int cols = (*env)->CallStaticIntMethod(env, matClass, matCols, inputImage);
  int type = (*env)->CallStaticIntMethod(env, matClass, matType, inputImage);
  int channels = (type >> 3) + 1, count = 0, threshold = 0, i;
  Card *cards = malloc(sizeof(Card) * MAX_CARDS);
  jobjectArray result;

  /* only 8-bit frames (CV_8U or CV_8S) are read */
  if (!detector->stopped && (type & 7) <= 1 && rows > 0 && cols > 0) {
    int n = rows * cols * channels;
    jbyteArray data = (*env)->NewByteArray(env, n);
    unsigned char *gray = malloc((size_t)rows * cols);
    jbyte *px;
    (*env)->CallStaticIntMethod(env, matClass, matGetB, inputImage, 0, 0, n, data);
    px = (*env)->GetByteArrayElements(env, data, NULL);
    for (i = 0; i < rows * cols; i++) {
      const unsigned char *p = (const unsigned char *)px + (size_t)i * channels;
      gray[i] = channels >= 3 ? (unsigned char)((p[0] + p[1] + p[2]) / 3) : p[0];
    }
    (*env)->ReleaseByteArrayElements(env, data, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, data);
    count = find_cards(gray, cols, rows, cards, &threshold);
    free(gray);
  }

  result = (*env)->NewObjectArray(env, count, decodeClass, NULL);
  for (i = 0; i < count; i++) {
    jobject decode = (*env)->NewObject(env, decodeClass, decodeInit, cards[i].number, (jbyte)('A' + cards[i].answer),
                                       cards[i].cx, cards[i].cy, cards[i].w, cards[i].h, cards[i].angle);
    (*env)->SetObjectArrayElement(env, result, i, decode);
    (*env)->DeleteLocalRef(env, decode);
  }
  if (detector->debug && out != NULL) {
    char info[64];
    jstring s;
    snprintf(info, sizeof info, "cards %d threshold %d ", count, threshold);
    s = (*env)->NewStringUTF(env, info);
    (*env)->CallVoidMethod(env, out, outFill, s);
  }
  free(cards);
  return result;
}
