/*
 * Stand-in for the native library libself_portrait_jni, which MainApplication loads at start. It holds no
 * calls yet: the face-finding calls are added with the detect classes.
 */
#include <jni.h>
