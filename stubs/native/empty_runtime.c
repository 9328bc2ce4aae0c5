/*
 * Stand-in for two third-party native runtimes that can't be had here, libstlport_shared (the C++
 * runtime) and libyuv_shared (the YUV conversion library): the build makes each an empty library
 * from this file, so that UnityLocalDataCallback can load them. libYUVDemo needs nothing from them.
 */
