/*
 * Stand-in for the app's JNI library "native-lib" (its source is not part of the project): the
 * audio converter behind AudioUtil.convert. It converts nothing and reports failure, so AudioUtil
 * plays the source file. Built by the Maven build into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_brilanor_supercleaner_base_util_AudioUtil_convert(JNIEnv *env, jclass type, jstring src, jstring dest) {
    return -1;
}
