/*
 * Native part of BIJUnity: keeps the game object name that BIJUnity.setup hands it.
 */
#include <jni.h>
#include <string.h>

static char gameObject[256] = "";

JNIEXPORT void JNICALL
Java_com_norvevan_bijunityplugin_BIJUnity_nativeSetup(JNIEnv *env, jclass clazz, jstring name)
{
    const char *chars;

    if (name == NULL) {
        gameObject[0] = '\0';
        return;
    }
    chars = (*env)->GetStringUTFChars(env, name, NULL);
    if (chars == NULL) {
        return;
    }
    strncpy(gameObject, chars, sizeof(gameObject) - 1);
    gameObject[sizeof(gameObject) - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, name, chars);
}
