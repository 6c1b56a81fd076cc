/* Stand-in for the game's native Cocos2d-x library (libcocos2dcpp): not the game. Each native
 * method of com.fenrezo.UnityMessenger logs its call and arguments through android.util.Log
 * (tag "cocos2dcpp"), e.g. "onRewardedVideoCompleted(rewardedvideo_0, 1)". */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Logs "<name without the trailing N>(<pre or the n strings>)"; a null string prints as null. */
static void log_call(JNIEnv *env, const char *name, const char *pre, int n, jstring a, jstring b)
{
    const char *sa = n > 0 && a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = n > 1 && b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    int nl = (int) strlen(name) - 1;
    size_t len = nl + strlen(pre) + (sa ? strlen(sa) : 4) + (sb ? strlen(sb) : 4) + 8;
    char *msg = malloc(len);
    if (n == 0)
        snprintf(msg, len, "%.*s(%s)", nl, name, pre);
    else if (n == 1)
        snprintf(msg, len, "%.*s(%s)", nl, name, sa ? sa : "null");
    else
        snprintf(msg, len, "%.*s(%s, %s)", nl, name, sa ? sa : "null", sb ? sb : "null");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "cocos2dcpp");
    jstring text = (*env)->NewStringUTF(env, msg);
    (*env)->CallStaticIntMethod(env, log, i, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(msg);
}

#define FN(name) JNIEXPORT void JNICALL Java_com_fenrezo_UnityMessenger_##name
#define V(name) FN(name)(JNIEnv *env, jclass c) { log_call(env, #name, "", 0, NULL, NULL); }
#define Z(name) FN(name)(JNIEnv *env, jclass c, jboolean v) { log_call(env, #name, v ? "true" : "false", 0, NULL, NULL); }
#define S(name) FN(name)(JNIEnv *env, jclass c, jstring a) { log_call(env, #name, "", 1, a, NULL); }
#define SS(name) FN(name)(JNIEnv *env, jclass c, jstring a, jstring b) { log_call(env, #name, "", 2, a, b); }

V(onAppQuitN)
V(onBackPressedN)
Z(onQueryNotificatonSettingN)
SS(onBannerLoadedN)
SS(onBbannerLoadedN)
SS(onNativeAdLoadedN)
SS(onInterstitialLoadedN)
SS(onRewardedVideoLoadedN)
SS(onBannerShownN)
SS(onBannerClickedN)
SS(onBbannerShownN)
SS(onBbannerClickedN)
SS(onNativeAdShownN)
SS(onNativeAdClickedN)
SS(onInterstitialShownN)
SS(onInterstitialClickedN)
SS(onInterstitialDismissedN)
SS(onRewardedVideoShownN)
SS(onRewardedVideoCompletedN)
SS(onRewardedVideoDismissedN)
SS(onRewardedVideoClickedN)
Z(onUnityShareResultN)
S(onProductPurchaseSucceededN)
S(onProductPurchaseFailedN)
S(onSubscriptionsN)
S(onProductValidateSucceededN)
V(onInterstitalDidCloseN)
Z(onConsentDismissWithResultN)
SS(onDataDidChangeN)

FN(onMoreDidRefreshN)(JNIEnv *env, jclass c, jlong size, jlong caches)
{
    char pre[48];
    snprintf(pre, sizeof pre, "%lld, %lld", (long long) size, (long long) caches);
    log_call(env, "onMoreDidRefreshN", pre, 0, NULL, NULL);
}
