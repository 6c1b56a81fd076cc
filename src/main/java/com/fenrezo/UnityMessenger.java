/*
 * Forwards app, ad, share, purchase, subscription, consent and data-change events from the Java
 * side to native methods, each one a static native declaration ending in N. Every forwarding
 * wrapper hands the native call to Cocos2dxHelper.runOnGLThread so the native code runs on the GL
 * thread rather than on the caller's thread. Most wrappers replace a null String with "" first,
 * and a null subscriptions array becomes "[]". Dismissal, share, purchase, validation, refresh and
 * consent events are also delayed through the Utils handler and re-posted every sDelayMills while
 * Utils.isAppPaused() is true, so they reach native code only once the app is running. Several
 * callbacks have empty bodies and forward nothing.
 */
package com.fenrezo;

import android.util.Log;

import com.cocos2d.melteno.template.Utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class UnityMessenger {

    /**
     * Delay in milliseconds used by every deferred wrapper, both as the retry interval while
     * paused and as the wait before forwarding once resumed. For example, with a call at 0 ms and
     * a pause that ends at 250 ms, the checks at 100 and 200 ms re-post and the check at 300 ms
     * schedules forwarding. The runnable then reaches the GL queue at about 400 ms.
     */
    final static int sDelayMills = 100;

    /**
     * Implemented in native code; in this class it is reached only from the GL-thread runnable in
     * onAppQuit.
     */
    public static native void onAppQuitN();

    public static void onAppQuit() {
        // Queues rather than calls directly, so the native handler runs on the renderer thread
        // after this method has already returned.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAppQuitN();
            }
        });
    }

    public static native void onBackPressedN();

    public static void onBackPressed() {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBackPressedN();
            }
        });
    }


    public static native void onQueryNotificatonSettingN(boolean isOn);

    /**
     * The parameter is final so the anonymous runnable can capture it for use on the GL thread.
     */
    public static void onQueryNotificatonSetting(final boolean isOn) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onQueryNotificatonSettingN(isOn);
            }
        });
    }


    public static native void onBannerLoadedN(String placementId, String customData);

    /**
     * Both strings are checked for null inside the runnable, so the native side receives "" in
     * place of null and never null.
     */
    public static void onBannerLoaded(final String placementId, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBannerLoadedN(placementId == null ? "" : placementId, customData == null ? "" : customData);
            }
        });
    }


    /**
     * Same shape as onBannerLoaded but routed to its own native entry, onBbannerLoadedN, so the
     * native side can tell the two channels apart.
     */
    public static native void onBbannerLoadedN(String placementId, String customData);

    public static void onBbannerLoaded(final String placementId, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBbannerLoadedN(placementId == null ? "" : placementId, customData == null ? "" : customData);
            }
        });
    }

    public static native void onNativeAdLoadedN(String placementId, String customData);

    public static void onNativeAdLoaded(final String placementId, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onNativeAdLoadedN(placementId == null ? "" : placementId, customData == null ? "" : customData);
            }
        });
    }

    public static native void onInterstitialLoadedN(String placementId, String customData);

    public static void onInterstitialLoaded(final String placementId, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialLoadedN(placementId == null ? "" : placementId, customData == null ? "" : customData);
            }
        });
    }
    public static native void onRewardedVideoLoadedN(String placementId, String customData);

    public static void onRewardedVideoLoaded(final String placementId, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoLoadedN(placementId == null ? "" : placementId, customData == null ? "" : customData);
            }
        });
    }

    /**
     * Shown and clicked events carry a token instead of the placement id used by the loaded
     * events, and apply the same null-to-"" rule.
     */
    public static native void onBannerShownN(String token, String customData);

    public static void onBannerShown(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBannerShownN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onBannerClickedN(String token, String customData);

    public static void onBannerClicked(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBannerClickedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onBbannerShownN(String token, String customData);

    public static void onBbannerShown(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBbannerShownN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onBbannerClickedN(String token, String customData);

    public static void onBbannerClicked(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onBbannerClickedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onNativeAdShownN(String token, String customData);

    public static void onNativeAdShown(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onNativeAdShownN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onNativeAdClickedN(String token, String customData);

    public static void onNativeAdClicked(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onNativeAdClickedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    /**
     * Empty body; a dismissed native ad produces no call into native code.
     */
    public static void onNativeXDismissed(String token) {
    }

    public static native void onInterstitialShownN(String token, String customData);

    public static void onInterstitialShown(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialShownN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onInterstitialClickedN(String token, String customData);

    public static void onInterstitialClicked(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialClickedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onInterstitialDismissedN(String token, String customData);

    /**
     * Unlike shown and clicked, a dismissal is never forwarded immediately, so native code
     * receives it at least sDelayMills after this call.
     */
    public static void onInterstitialDismissed(final String token, final String customData) {
        // While paused, the event is not dropped: the whole method is re-run after the delay and
        // checks the pause state again.
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This calls the Java wrapper rather than the native method, so each retry
                    // repeats the pause check; there is no cap on the number of retries.
                    onInterstitialDismissed(token, customData);
                }
            }, sDelayMills);
        } else {
            // Even when not paused, the handler waits one sDelayMills before queueing on the GL
            // thread, so the earliest native delivery is about 100 ms after the call.
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onInterstitialDismissedN(token == null ? "" : token, customData == null ? "" : customData);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onRewardedVideoShownN(String token, String customData);

    public static void onRewardedVideoShown(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoShownN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onRewardedVideoCompletedN(String token, String customData);

    public static void onRewardedVideoCompleted(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoCompletedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onRewardedVideoDismissedN(String token, String customData);

    /**
     * Uses the same pause-aware, delayed path as onInterstitialDismissed, with the same null-to-""
     * rule on both strings.
     */
    public static void onRewardedVideoDismissed(final String token, final String customData) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRewardedVideoDismissed(token, customData);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onRewardedVideoDismissedN(token == null ? "" : token, customData == null ? "" : customData);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onRewardedVideoClickedN(String token, String customData);

    public static void onRewardedVideoClicked(final String token, final String customData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoClickedN(token == null ? "" : token, customData == null ? "" : customData);
            }
        });
    }

    public static native void onUnityShareResultN(boolean completed);

    /**
     * Defers the share result through the same retry loop; the boolean needs no null handling.
     */
    public static void onUnityShareResult(final boolean completed) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUnityShareResult(completed);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onUnityShareResultN(completed);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    /**
     * Empty body; permission results are not forwarded.
     */
    public static void onRequestPermissionsResult(String result) {
    }

    public static native void onProductPurchaseSucceededN(String purchase);

    /**
     * Waits until the app is not paused, then, after one more delay, hands the purchase string to
     * the GL thread.
     */
    public static void onProductPurchaseSucceeded(final String purchase) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onProductPurchaseSucceeded(purchase);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onProductPurchaseSucceededN(purchase);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onProductPurchaseFailedN(String id);

    /**
     * Retries while paused; a null id reaches native code as "".
     */
    public static void onProductPurchaseFailed(final String id) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onProductPurchaseFailed(id);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onProductPurchaseFailedN(id == null ? "" : id);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onSubscriptionsN(String jsonString);

    /**
     * Serialization with toString happens inside the GL runnable, so the array's contents at that
     * moment are sent, not those at call time. A null array is sent as "[]" so native code always
     * receives JSON array text.
     */
    public static void onSubscriptions(final JSONArray subscriptions) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSubscriptions(subscriptions);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onSubscriptionsN(subscriptions == null ? "[]" : subscriptions.toString());
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onProductValidateSucceededN(String skuPrices);

    /**
     * Delivers the sku price string after the pause check and delay; a null value becomes "".
     */
    public static void onProductValidateSucceeded(final String skuPrices) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onProductValidateSucceeded(skuPrices);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onProductValidateSucceededN(skuPrices == null ? "" : skuPrices);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    /**
     * Empty body; short URLs are not forwarded.
     */
    public static void onFirebaseShortUrl(String url) {
    }

    /**
     * Empty body; dynamic link values are ignored.
     */
    public static void onFirebaseDynamicLink(long value, String url) {
    }

    /**
     * Empty body; stickee shown events are not forwarded.
     */
    public static void stickeeDidShow(String token) {
    }

    /**
     * Empty body; stickee clicks are not forwarded.
     */
    public static void stickeeDidClick(String token) {
    }

    /**
     * Empty body; currency amounts are ignored here.
     */
    public static void addTapjoyCurrency(int value) {
    }

    /**
     * Empty body; interstitialDidShow is not forwarded.
     */
    public static void interstitialDidShow(String token) {
    }

    /**
     * Empty body; interstitialDidClick is not forwarded.
     */
    public static void interstitialDidClick(String token) {
    }

    /**
     * Takes no arguments, so the token given to interstitialDidClose never reaches native code.
     */
    public static native void onInterstitalDidCloseN();

    /**
     * The token is used only to re-run this method while paused, then dropped when the
     * parameterless native method is called.
     */
    public static void interstitialDidClose(final String token) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialDidClose(token);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onInterstitalDidCloseN();
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    /**
     * Empty body; start interstitial show is not forwarded.
     */
    public static void startInterstitialDidShow(String token) {

    }

    /**
     * Empty body; start interstitial close is not forwarded.
     */
    public static void startInterstitialDidClose() {

    }

    /**
     * Empty body; start interstitial click is not forwarded.
     */
    public static void startInterstitialDidClick(String token) {

    }

    /**
     * Empty body; the rewarded flag is ignored.
     */
    public static void videoDismiss(int rewarded) {

    }

    /**
     * Empty body; moreDidShow is not forwarded.
     */
    public static void moreDidShow(String token) {

    }

    /**
     * Empty body; moreDidClick is not forwarded.
     */
    public static void moreDidClick(String token) {

    }

    /**
     * Empty body; content readiness is not forwarded.
     */
    public static void tapjoyContentIsReady() {

    }

    public static native void onMoreDidRefreshN(long size, long caches);

    /**
     * Passes both long counts unchanged to native code after the pause check and delay.
     */
    public static void moreDidRefresh(final long size, final long caches) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreDidRefresh(size, caches);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onMoreDidRefreshN(size, caches);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onConsentDismissWithResultN(boolean consented);

    /**
     * Defers the consent result until the app is not paused, then queues it on the GL thread.
     */
    public static void onConsentDismissWithResult(final boolean consented) {
        if (Utils.isAppPaused()) {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onConsentDismissWithResult(consented);
                }
            }, sDelayMills);
        } else {
            Utils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onConsentDismissWithResultN(consented);
                        }
                    });
                }
            }, sDelayMills);
        }
    }

    public static native void onDataDidChangeN(String key, String data);

    public static void onDataDidChange(final String key, final String data) {
        // With no activity on either helper, the event is dropped outright and never scheduled or
        // retried.
        if (Utils.getActivity() == null || Cocos2dxHelper.getActivity() == null) {
            return;
        }
        // Scheduling is delegated to Utils.run with sDelayMills instead of the explicit handler
        // loop used above.
        Utils.run(new Utils.ConditionalRunnable() {
            @Override
            public boolean prepared() {
                // Reports readiness as "not paused"; Utils.run decides when and how often this is
                // checked.
                return !Utils.isAppPaused();
            }

            @Override
            public void run() {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only data gets the null-to-"" rule; the key is passed as received.
                        onDataDidChangeN(key, data == null ? "" : data);
                    }
                });
            }
        }, sDelayMills);
    }

    /**
     * Extracts the routing key from the payload itself and forwards the full JSON text under it.
     * For example, {"key":"coins","v":5} becomes onDataDidChange("coins", that same string).
     */
    public static void onDataDidChange(final String data) {
        String k = "";
        // A null or malformed payload throws here; the exception is logged and k stays "", so the
        // event is dropped below.
        try {
            JSONObject json = new JSONObject(data);
            // optString returns "" when "key" is absent, which also leads to the early return; a
            // non-string value such as 3 is returned as its text "3".
            k = json.optString("key");
        } catch (Exception e) {
            Log.e("UnityMessenger", "onDataDidChange:json解析失败");
        }
        // An empty key, from a parse failure, a missing field or an explicit "", means nothing is
        // forwarded.
        if (k.isEmpty()) {
            return;
        }
        onDataDidChange(k, data);
    }

    /**
     * Empty body; billing setup results are not forwarded.
     */
    public static void onIabSetupFinished(boolean succeed) {

    }

    /**
     * Empty body; this event is not forwarded.
     */
    public static void onEcpmLaunched() {

    }
}
