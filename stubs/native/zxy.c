/*
 * Stand-in for the game engine's native library libzxy.so (Cocos2d-x + Lua game, not rebuilt here).
 * It exports the native methods of uc.db.ndk.api.DBJNIInterface and keeps what they were told.
 */
#include <jni.h>
#include <stdio.h>

static int softInputShown = 0;
static int sdkInitFinished = 0;

JNIEXPORT void JNICALL Java_uc_db_ndk_api_DBJNIInterface_dbShowSoftInputHandler(JNIEnv *env, jclass cls) {
    softInputShown = 1;
}

JNIEXPORT void JNICALL Java_uc_db_ndk_api_DBJNIInterface_dbHideSoftInputHandler(JNIEnv *env, jclass cls) {
    softInputShown = 0;
}

JNIEXPORT void JNICALL Java_uc_db_ndk_api_DBJNIInterface_dbInitSDKFinished(JNIEnv *env, jclass cls) {
    sdkInitFinished++;
}

JNIEXPORT jstring JNICALL Java_uc_db_ndk_api_DBJNIInterface_dbGetUserInfo(JNIEnv *env, jclass cls) {
    char buf[96];
    snprintf(buf, sizeof buf, "{\"sdkInitFinished\":%d,\"softInput\":%d}", sdkInitFinished, softInputShown);
    return (*env)->NewStringUTF(env, buf);
}
