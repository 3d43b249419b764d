/* Stand-in for the product's native security library libpdplatform (not in the tree): it keeps the HTTP key state and hands bytes back unchanged; no cipher, no decoder. */
#include <jni.h>
#include <string.h>

#define FWL(name) Java_com_obvanix_sdk_channel_platform_tools_FWLUtil_##name

/* HTTP key state: set once getHttpKey has been given the key parts. */
static jboolean key_set = JNI_FALSE;

static jbyteArray to_bytes(JNIEnv *env, const char *data, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL && len > 0) {
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    }
    return out;
}

/* The bytes of a Java string in UTF-8, as String.getBytes("UTF-8") gives them. */
static jbyteArray string_bytes(JNIEnv *env, jstring str) {
    if (str == NULL) {
        return to_bytes(env, "", 0);
    }
    jclass cls = (*env)->GetObjectClass(env, str);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    return (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, charset);
}

JNIEXPORT jint JNICALL FWL(startNativeThread)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jstring JNICALL FWL(stringFromJNI)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "pdplatform stand-in");
}

JNIEXPORT jboolean JNICALL FWL(isKeySet)(JNIEnv *env, jclass cls) {
    return key_set;
}

JNIEXPORT jbyteArray JNICALL FWL(getKey)(JNIEnv *env, jclass cls, jobject context, jstring channel) {
    return string_bytes(env, channel);
}

JNIEXPORT jbyteArray JNICALL FWL(getActivity)(JNIEnv *env, jclass cls, jobject context, jstring channel) {
    return string_bytes(env, channel);
}

JNIEXPORT jint JNICALL FWL(getCode)(JNIEnv *env, jclass cls, jobject context) {
    return 0;
}

JNIEXPORT void JNICALL FWL(getHttpKey)(JNIEnv *env, jclass cls, jstring game, jstring versionCode,
                                       jstring app, jstring channel, jchar c) {
    key_set = JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL FWL(getEncrptCodeString)(JNIEnv *env, jclass cls, jstring str_code) {
    return string_bytes(env, str_code);
}

JNIEXPORT jbyteArray JNICALL FWL(getDecrptString)(JNIEnv *env, jclass cls, jbyteArray input_code) {
    if (input_code == NULL) {
        return to_bytes(env, "", 0);
    }
    jsize len = (*env)->GetArrayLength(env, input_code);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *data = (*env)->GetByteArrayElements(env, input_code, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, data);
    (*env)->ReleaseByteArrayElements(env, input_code, data, JNI_ABORT);
    return out;
}
