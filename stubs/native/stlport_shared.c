/*
 * Stand-in for libstlport_shared, the C++ runtime that the face libraries were built against.
 * The stand-ins are plain C and need no runtime; the library exists so that it loads first, as
 * MainApplication asks.
 */
#include <jni.h>
