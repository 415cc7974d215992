/*
 * Stand-in for Unreal Engine's C++ side, which registers the native methods of impl/UnrealEngine's
 * adapters. Each function prints one line through Java's System.out with its name, the pointer and
 * the values it got; a real engine would hand them on to the C++ object that the pointer names.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* The UTF-8 text of a Java string, "null" for none; give it back with let_go. */
static const char *text(JNIEnv *env, jstring string)
{
    return string ? (*env)->GetStringUTFChars(env, string, NULL) : "null";
}

static void let_go(JNIEnv *env, jstring string, const char *chars)
{
    if (string)
        (*env)->ReleaseStringUTFChars(env, string, chars);
}

JNIEXPORT void JNICALL Java_com_htc_viveport_impl_UnrealEngine_00024UE4StatusCallback_NativeResultCallback(
        JNIEnv *env, jobject self, jlong ptr, jint status, jstring msg)
{
    const char *m = text(env, msg);
    say(env, "NativeResultCallback ptr=%lld status=%d msg=%s", (long long) ptr, (int) status, m);
    let_go(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_htc_viveport_impl_UnrealEngine_00024UE4GetLicenseCallback_NativeGetLicenseCallback(
        JNIEnv *env, jobject self, jlong ptr, jstring prodId, jstring license)
{
    const char *id = text(env, prodId), *l = text(env, license);
    say(env, "NativeGetLicenseCallback ptr=%lld prodId=%s license=%s", (long long) ptr, id, l);
    let_go(env, prodId, id);
    let_go(env, license, l);
}

JNIEXPORT void JNICALL Java_com_htc_viveport_impl_UnrealEngine_00024UE4LicenseChecker_NativeSuccessCallback(
        JNIEnv *env, jobject self, jlong ptr, jlong startTime, jlong endTime, jint licenseType, jboolean isTrial)
{
    say(env, "NativeSuccessCallback ptr=%lld start=%lld end=%lld type=%d trial=%d",
            (long long) ptr, (long long) startTime, (long long) endTime, (int) licenseType, (int) isTrial);
}

JNIEXPORT void JNICALL Java_com_htc_viveport_impl_UnrealEngine_00024UE4LicenseChecker_NativeFailureCallback(
        JNIEnv *env, jobject self, jlong ptr, jint code, jstring msg)
{
    const char *m = text(env, msg);
    say(env, "NativeFailureCallback ptr=%lld code=%d msg=%s", (long long) ptr, (int) code, m);
    let_go(env, msg, m);
}
