/*
 * Maps ad types and ad networks to and from the string keys of a JSON mediation config, and keeps
 * that config in a process-wide singleton. updateConfig schedules loadConfig on the UI thread;
 * loadConfig parses the cache file or falls back to the bundled ecpm.json asset, then notifies the
 * one-shot listener. downloadConfig fetches the remote config with an ETag, checks that the
 * required placements are present, writes it to the cache file and retries after RETRY_TIME when
 * the request fails without an ETag match. Every successful parse runs applyFilters, which merges
 * version-gated platform entries into each placement. A second source, maxConfig, is loaded
 * through DGAdJson, and this class supplies its decrypted asset data.
 */
package com.ixnotia.admediation;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DGAdJson.Listener so maxConfig can ask it for fallback asset data; the cache and
 * response callbacks do nothing.
 */
public class DGAdConfig implements DGAdJson.Listener {
    /**
     * Ad type prefixes of placement names such as "banner_0"; getAdType strips the part after the
     * last underscore and compares the rest case-insensitively against these.
     */
    public static final String AD_TYPE_SPLASH = "splash";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_HBANNER = "hbanner";
    public static final String AD_TYPE_BBANNER = "bbanner";
    public static final String AD_TYPE_INTERSTITIAL = "fullscreen";
    public static final String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    public static final String AD_TYPE_NATIVE = "native";

    /**
     * Keys inside one placement object: options holds numeric settings, subs holds a nested
     * placement with its own platforms, and platforms holds the per-network entries keyed like
     * "adsense_0".
     */
    public static final String PLACEMENT_COUNTRIES = "countries";
    public static final String PLACEMENT_SUBS = "subs";
    public static final String PLACEMENT_STRATEGIES = "strategies";
    public static final String PLACEMENT_OPTIONS = "options";
    public static final String PLACEMENT_BIDDING = "bids";
    public static final String PLACEMENT_PLATFORMS = "platforms";
    public static final String PLACEMENT_COUNTRY_PLATFORM = "platform";

    /**
     * Field names that hold a network's own placement id inside a platform entry; several networks
     * share the same field name, so equal values here are expected.
     */
    public static final String PLACEMENT_ID_ADCOLONY = "platform_zone_id";
    public static final String PLACEMENT_ID_ADMOB = "platform_id";
    public static final String PLACEMENT_ID_APPLOVIN = "platform_id";
    public static final String PLACEMENT_ID_CHARTBOOST = "platform_ad_loc";
    public static final String PLACEMENT_ID_DEFAULT = "platform_placement_id";
    public static final String PLACEMENT_ID_MOPUB = "platform_ad_unit_id";
    public static final String PLACEMENT_ID_TENCENT = "platform_id";
    public static final String PLACEMENT_ID_TOUTIAO = "platform_id";
    public static final String PLACEMENT_ID_UNITY = "platform_zone_id";
    public static final String PLACEMENT_ID_XIAOMI = "platform_id";

    public static final String PLATFORM_APP_ID = "platform_app_id";
    public static final String PLATFORM_APP_KEY = "platform_app_key";
    public static final String PLATFORM_PLACEMENT_ID = "platform_placement_id";
    public static final String PLATFORM_UNIT_ID = "platform_ad_unit_id";

    /**
     * Network names as they appear as prefixes of platform entry keys; note that the Adsense enum
     * value maps to "adsense".
     */
    public static final String PLATFORM_ADMOB = "adsense";
    public static final String PLATFORM_INMOBI = "inmobi";
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_MOPUB = "mopub";
    public static final String PLATFORM_CHARTBOOST = "chartboost";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_VUNGLE = "vungle";
    public static final String PLATFORM_MMEDIA = "mmedia";
    public static final String PLATFORM_TAPJOY = "tapjoy";
    public static final String PLATFORM_ADCOLONY = "adcolony";
    public static final String PLATFORM_APPLOVIN = "applovin";
    public static final String PLATFORM_MOBVISTA = "mobvista";
    public static final String PLATFORM_TENCENT = "tencent";
    public static final String PLATFORM_TOUTIAO = "toutiao";
    public static final String PLATFORM_TOPON = "topon";
    public static final String PLATFORM_MINTEGRAL = "mintegral";
    public static final String PLATFORM_FYBER = "fyber";
    public static final String PLATFORM_XIAOMI = "xiaomi";

    /**
     * mInstance is created lazily by getInstance; sUrl is built from the package name on the first
     * getURL call unless setURL or setPackageName assigned it earlier.
     */
    private static DGAdConfig mInstance = null;
    private static String sUrl = null;

    /**
     * CHECK_TIME is the delay before onCheckTime falls back to local config; RETRY_TIME is the
     * delay before downloading again after a failed request whose ETag did not match.
     */
    private static final long CHECK_TIME = 3000; // 3 seconds
    private static final long RETRY_TIME = 30000;
    /**
     * PRE_CONFIG is the name given to getFilePath for the cache file; PRE_ETAG is the
     * shared-preference key of the ETag that belongs to the response last written to that file.
     */
    private static final String PRE_CONFIG = "DGAdConfig_V3";
    private static final String PRE_ETAG = "DGAdConfig_ETAG";
    private static final String DEF_CONFIG = "ecpm.json"; /* assets file */
    /**
     * In both URL templates %s is replaced by the package name.
     */
    private static final String URL_CONFIG = "https://app-config.example/ad/apps/%s.json";
    private static final String MAX_URL = "https://ads-config.example/ads/cn/xiaomi/%s.json";
    public static final String MSDK_CONFIG = "xiaomi.txt"; /* max config*/
    /**
     * Created on the first async call; getMaxConfig dereferences it, so async must have run before
     * getMaxConfig is called.
     */
    private DGAdJson maxConfig;
    /**
     * mReq is set only while a download is in flight and is cleared by stopCheckTime; mConfig
     * stays null until a config parses; mUpdate is the pending check-timer runnable; mListener is
     * called at most once and then cleared.
     */
    private DGAdJsonObjectRequest mReq = null;
    private JSONObject mConfig = null;
    private Runnable mUpdate = null;
    private DGAdConfigListener mListener = null;
    private DGAdCacheStrategy mStrategy = DGAdCacheStrategy.Min;

    /**
     * Splash and Unknown have no case here, so they log an error and return null.
     */
    public static String adTypeToString(DGAdType type) {
        switch (type) {
            case Banner:
                return AD_TYPE_BANNER;
            case Hbanner:
                return AD_TYPE_HBANNER;
            case Bbanner:
                return AD_TYPE_BBANNER;
            case Interstitial:
                return AD_TYPE_INTERSTITIAL;
            case RewardedVideo:
                return AD_TYPE_REWARDEDVIDEO;
            case Native:
                return AD_TYPE_NATIVE;
        }

        DGAdLog.e("不支持的广告类型 %s", type);
        return null;
    }

    /**
     * Any value without a case returns "", so getPlatform would then search for keys starting with
     * "_".
     */
    public static String platformToString(DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
                return PLATFORM_ADMOB;
            case Inmobi:
                return PLATFORM_INMOBI;
            case Facebook:
                return PLATFORM_FACEBOOK;
            case Mopub:
                return PLATFORM_MOPUB;
            case Chartboost:
                return PLATFORM_CHARTBOOST;
            case Unity:
                return PLATFORM_UNITY;
            case Vungle:
                return PLATFORM_VUNGLE;
            case Mmedia:
                return PLATFORM_MMEDIA;
            case Tapjoy:
                return PLATFORM_TAPJOY;
            case Adcolony:
                return PLATFORM_ADCOLONY;
            case AppLovin:
                return PLATFORM_APPLOVIN;
            case MobVista:
                return PLATFORM_MOBVISTA;
            case Tencent:
                return PLATFORM_TENCENT;
            case Toutiao:
                return PLATFORM_TOUTIAO;
            case TopOn:
                return PLATFORM_TOPON;
            case Mintegral:
                return PLATFORM_MINTEGRAL;
            case Fyber:
                return PLATFORM_FYBER;
            case XiaoMI:
                return PLATFORM_XIAOMI;
        }

        return "";
    }

    /**
     * Compares case-insensitively in a fixed order and returns Unknown when nothing matches; the
     * argument must be non-null because equalsIgnoreCase is called on it.
     */
    public static DGAdPlatform stringToPlatform(String platform) {
        if (platform.equalsIgnoreCase(PLATFORM_ADMOB))
            return DGAdPlatform.Adsense;
        if (platform.equalsIgnoreCase(PLATFORM_INMOBI))
            return DGAdPlatform.Inmobi;
        if (platform.equalsIgnoreCase(PLATFORM_FACEBOOK))
            return DGAdPlatform.Facebook;
        if (platform.equalsIgnoreCase(PLATFORM_MOPUB))
            return DGAdPlatform.Mopub;
        if (platform.equalsIgnoreCase(PLATFORM_CHARTBOOST))
            return DGAdPlatform.Chartboost;
        if (platform.equalsIgnoreCase(PLATFORM_UNITY))
            return DGAdPlatform.Unity;
        if (platform.equalsIgnoreCase(PLATFORM_VUNGLE))
            return DGAdPlatform.Vungle;
        if (platform.equalsIgnoreCase(PLATFORM_MMEDIA))
            return DGAdPlatform.Mmedia;
        if (platform.equalsIgnoreCase(PLATFORM_TAPJOY))
            return DGAdPlatform.Tapjoy;
        if (platform.equalsIgnoreCase(PLATFORM_ADCOLONY))
            return DGAdPlatform.Adcolony;
        if (platform.equalsIgnoreCase(PLATFORM_APPLOVIN))
            return DGAdPlatform.AppLovin;
        if (platform.equalsIgnoreCase(PLATFORM_MOBVISTA))
            return DGAdPlatform.MobVista;
        if (platform.equalsIgnoreCase(PLATFORM_TENCENT))
            return DGAdPlatform.Tencent;
        if (platform.equalsIgnoreCase(PLATFORM_TOUTIAO))
            return DGAdPlatform.Toutiao;
        if (platform.equalsIgnoreCase(PLATFORM_TOPON))
            return DGAdPlatform.TopOn;
        if (platform.equalsIgnoreCase(PLATFORM_MINTEGRAL))
            return DGAdPlatform.Mintegral;
        if (platform.equalsIgnoreCase(PLATFORM_FYBER))
            return DGAdPlatform.Fyber;
        if (platform.equalsIgnoreCase(PLATFORM_XIAOMI))
            return DGAdPlatform.XiaoMI;
        return DGAdPlatform.Unknown;
    }

    /**
     * Picks the field name holding the network's placement id: Mopub gives "platform_ad_unit_id",
     * Unity and Adcolony give "platform_zone_id", and any unlisted network such as Facebook falls
     * to "platform_placement_id".
     */
    public static String getSdkPlacementKey(DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
            case XiaoMI:
            case AppLovin:
            case Tencent:
            case Toutiao:
                return PLACEMENT_ID_ADMOB;
            case Mopub:
                return PLATFORM_UNIT_ID;
            case Chartboost:
                return PLACEMENT_ID_CHARTBOOST;
            case Unity:
            case Adcolony:
                return PLACEMENT_ID_UNITY;
            default:
                return PLATFORM_PLACEMENT_ID;
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single shared instance; the constructor
     * is public, so separate instances can still be made directly.
     */
    public static synchronized DGAdConfig getInstance() {
        if (mInstance == null) {
            mInstance = new DGAdConfig();
        }
        return mInstance;
    }

    public DGAdConfig() {
    }

    /**
     * Builds the DGAdJson for the max URL once, with this as its listener, then starts its load on
     * every call.
     */
    public void async(Context context) {
        if (maxConfig == null) {
            maxConfig = new DGAdJson(context, getMaxUrl(), 1, this);
        }
        maxConfig.async(context);
    }

    public JSONObject getMaxConfig(){
        return maxConfig.getJsonObject();
    }

    /**
     * Formats MAX_URL with the current package name; unlike getURL the result is not cached.
     */
    public static String getMaxUrl(){
        String pn = DGAdUtils.getPackageName();
        return String.format(MAX_URL, pn);
    }

    public DGAdCacheStrategy getStrategy() {
        return mStrategy;
    }

    public void setStrategy(DGAdCacheStrategy mStrategy) {
        this.mStrategy = mStrategy;
    }

    /**
     * Once built, the URL is kept, so later package-name changes take effect only through
     * setPackageName or setURL.
     */
    public static String getURL() {
        if (sUrl == null) {
            String pn = DGAdUtils.getPackageName();
            sUrl = String.format(URL_CONFIG, pn);
        }
        return sUrl;
    }

    /**
     * Null or empty values are ignored and the current URL is kept.
     */
    public static void setURL(String url) {
        if (url != null && url.isEmpty() == false)
            sUrl = url;
    }

    public static void setPackageName(String packageName) {
        if (packageName != null && packageName.isEmpty() == false)
            sUrl = String.format(URL_CONFIG, packageName);
    }

    /**
     * Uses the text before the last underscore: "rewardedvideo_0" gives "rewardedvideo" and
     * RewardedVideo, while a name with no underscore such as "banner" gives Unknown.
     */
    public static DGAdType getAdType(String name) {
        final int index = name.lastIndexOf('_');
        if (-1 != index) {
            final String type = name.substring(0, index);
            if (type.equalsIgnoreCase(AD_TYPE_BANNER))
                return DGAdType.Banner;
            if (type.equalsIgnoreCase(AD_TYPE_HBANNER))
                return DGAdType.Hbanner;
            if (type.equalsIgnoreCase(AD_TYPE_BBANNER))
                return DGAdType.Bbanner;
            if (type.equalsIgnoreCase(AD_TYPE_INTERSTITIAL))
                return DGAdType.Interstitial;
            if (type.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO))
                return DGAdType.RewardedVideo;
            if (type.equalsIgnoreCase(AD_TYPE_NATIVE))
                return DGAdType.Native;
            if (type.equalsIgnoreCase(AD_TYPE_SPLASH))
                return DGAdType.Splash;
        }
        return DGAdType.Unknown;
    }

    /**
     * Same split as getAdType, so "adsense_2" gives "adsense" and then Adsense through
     * stringToPlatform.
     */
    public static DGAdPlatform getAdPlatform(String name) {
        final int index = name.lastIndexOf('_');
        if (-1 != index) {
            final String platform = name.substring(0, index);
            return stringToPlatform(platform);
        }
        return DGAdPlatform.Unknown;
    }

    /**
     * Only interstitial and rewarded-video placements are treated as having a subs section.
     */
    public static boolean isSubsSupports(DGAdType type) {
        if (DGAdType.Interstitial == type || DGAdType.RewardedVideo == type)
            return true;
        else
            return false;
    }

    /**
     * Collects every top-level key except "options" (case-insensitive) in the JSON iteration
     * order; returns null rather than an empty array when nothing is loaded or only options is
     * present.
     */
    public String[] getPlacements() {
        if (mConfig != null) {
            final Iterator<String> keys = mConfig.keys();
            final List<String> items = new ArrayList<>(mConfig.length());
            while (keys.hasNext()) {
                final String key = keys.next();

                if (key.equalsIgnoreCase(PLACEMENT_OPTIONS) == false)
                    items.add(key);
            }

            if (items.isEmpty() == false) {
                String[] array = new String[items.size()];
                return items.toArray(array);
            }
        }

        return null;
    }

    /**
     * getJSONObject throws when the key is missing or not an object; the exception is logged and
     * null is returned.
     */
    public JSONObject getPlacementData(String placement) {
        if (mConfig != null) {
            try {
                return mConfig.getJSONObject(placement);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return null;
    }

    /**
     * Logs and returns null when the placement or its platforms object is missing.
     */
    public JSONObject getPlatforms(String placement) {
        JSONObject obj = getPlacementData(placement);
        if (obj != null) {
            try {
                return obj.getJSONObject(PLACEMENT_PLATFORMS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return null;
    }

    /**
     * Uses opt lookups, so missing keys return null without logging; with subs true the path is
     * placement, then subs, then platforms.
     */
    public JSONObject getPlatforms(String placement, boolean subs) {
        JSONObject placementJs = getPlacementData(placement);
        if (placementJs != null) {
            if (subs) {
                placementJs = placementJs.optJSONObject(PLACEMENT_SUBS);
                if (placementJs == null)
                    return null;
            }
            return placementJs.optJSONObject(PLACEMENT_PLATFORMS);
        }

        return null;
    }

    /**
     * Returns the first entry whose key starts with the network name plus an underscore, in JSON
     * key order: for Adsense the prefix "adsense_" matches "adsense_0" but not "adsensex_0".
     * Matching keys whose value is not an object are skipped.
     */
    public JSONObject getPlatform(String placement, boolean subs, DGAdPlatform platform) {
        final JSONObject platforms = getPlatforms(placement, subs);
        if (platforms == null)
            return null;

        final String prefix = platformToString(platform) + '_';
        final Iterator<String> keys = platforms.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            if (key.startsWith(prefix)) {
                JSONObject obj = platforms.optJSONObject(key);
                if (obj != null)
                    return obj;
            }
        }

        return null;
    }

    public JSONObject getPlacementOption(String placement) {
        JSONObject obj = getPlacementData(placement);
        if (obj != null) {
            try {
                return obj.getJSONObject(PLACEMENT_OPTIONS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return null;
    }

    /**
     * Missing options or a missing option both give 0; optInt yields an int that is widened to
     * long.
     */
    public long getPlacementOptionNumber(String placement, String option) {
        JSONObject obj = getPlacementOption(placement);
        if (obj != null) {
            return obj.optInt(option, 0);
        } else {
            return 0;
        }
    }

    public boolean hasStrategies(String placement) {
        final JSONObject obj = getPlacementData(placement);
        if (obj != null) {
            return obj.has(PLACEMENT_STRATEGIES);
        }
        return false;
    }

    /**
     * The listener is stored first and loadConfig runs on the UI thread 100 ms later; calling
     * again before then replaces the listener, so only the last one is notified.
     */
    public void updateConfig(DGAdConfigListener listener) {
        mListener = listener;
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadConfig();
            }
        }, 100);
    }

    /**
     * Fetches the remote config with the stored ETag; the response and error callbacks both end
     * the check timer and fall back to loadConfig when nothing is loaded yet.
     */
    void downloadConfig() {
        final String fileName = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);
        final DGAdConfig self = this;

        mReq = new DGAdJsonObjectRequest(Request.Method.GET, getURL(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The ETag must be read before stopCheckTime, which sets mReq to null.
                final String etag = mReq.getResponseEtag();

                stopCheckTime();

                // A response that carries "err" or lacks a required placement is discarded; local
                // config is loaded only when no config exists yet.
                if (response.has("err") || checkEcpmResponse(response) == false) {
                    if (mConfig == null) {
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                loadConfig();
                            }
                        });
                    }
                    return;
                }

                // A config already loaded this session is kept; the new response only replaces the
                // cache file, so it takes effect on the next loadConfig.
                if (mConfig == null) {
                    mConfig = response;
                    applyFilters();
                }

                // The ETag is saved only when the file write succeeded, so the stored ETag refers
                // to the file that is on disk.
                final boolean result = DGAdFileHelper.writeFile(fileName, response.toString());
                DGAdUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shares the one-shot listener with loadConfig, so whichever path runs
                        // first notifies it and later paths find it null.
                        if (mListener != null) {
                            mListener.onConfigLoaded(self);
                            mListener = null;
                        }

                        if (result && etag != null) {
                            DGAdUtils.getSharedPreferences().edit().putString(PRE_ETAG, etag).apply();
                        }
                    }
                });

                if (DGAdLog.isProductionEnvironment() == false)
                    DGAdLog.i("response=" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Read before stopCheckTime clears mReq; a match means the cached file is taken as
                // current and no retry is scheduled.
                final boolean match = mReq.isEtagMatch();

                stopCheckTime();

                if (mConfig == null) {
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            loadConfig();
                        }
                    });
                }

                // Each failed request without an ETag match schedules another download after
                // RETRY_TIME, with no limit on the number of retries.
                if (!match) {
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadConfig();
                        }
                    }, RETRY_TIME);
                    DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                } else {
                    DGAdLog.d("DGAdConfig: is latest! ");
                }
            }
        });
        // Volley's own cache is turned off, so only the ETag and cache file kept here decide what
        // is current.
        mReq.setShouldCache(false);

        // Add ETAG header to http request
        if (DGAdFileHelper.isFileExists(fileName)) {
            final String etag = DGAdUtils.getSharedPreferences().getString(PRE_ETAG, null);
            mReq.setRequestEtag(etag);
        }

        final DGAdNetwork net = DGAdNetwork.getInstance(null);
        net.addToRequestQueue(mReq);
    }

    /**
     * All four of splash_0, banner_0, fullscreen_0 and rewardedvideo_0 must be JSON objects; for
     * example a response lacking rewardedvideo_0 returns false.
     */
    public boolean checkEcpmResponse(JSONObject response) {
        JSONObject placement = response.optJSONObject("splash_0");
        if (placement == null) {
            return false;
        }
        placement = response.optJSONObject("banner_0");
        if (placement == null) {
            return false;
        }

        placement = response.optJSONObject("fullscreen_0");
        if (placement == null) {
            return false;
        }
        placement = response.optJSONObject("rewardedvideo_0");
        return placement != null;
    }

    /**
     * On a parse failure mConfig keeps its earlier value; null data returns false without logging
     * an error.
     */
    boolean setJsonData(String data) {
        DGAdLog.d("setJsonData=%s", data);
        if (data != null) {
            try {
                mConfig = new JSONObject(data);
                applyFilters();
                return true;
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }

        return false;
    }

    /**
     * Each placement is filtered twice, once at the top level and once for its subs section.
     */
    void applyFilters() {
        final String placements[] = getPlacements();
        if (placements == null) {
            DGAdLog.e("getPlacements() == null!");
            return;
        }

        final String appVersion = DGAdUtils.getAppVersion();
        for (int i = 0; i < placements.length; i++) {
            applyFilters(placements[i], appVersion, false); // raw json
            applyFilters(placements[i], appVersion, true); // subs json
        }
    }

    /**
     * Each entry under "versions" names a platform key and carries a "version" object with
     * optional gte and lte bounds. With app version 2.3, gte "2.0" and lte "2.5" both pass, so the
     * whole filter object is put into platforms under its key, replacing any entry with that key.
     * An absent bound counts as passed; entries without "version" are skipped.
     */
    void applyFilters(String placement, String appVersion, boolean subs) {
        JSONObject placementJs = mConfig.optJSONObject(placement);
        if (subs)
            placementJs = placementJs.optJSONObject(PLACEMENT_SUBS);
        if (placementJs == null || !placementJs.has("versions"))
            return;
        final JSONObject filters = placementJs.optJSONObject("versions");
        final Iterator<String> keys = filters.keys();
        while (keys.hasNext()) {
            final String item = keys.next();
            final JSONObject filter = filters.optJSONObject(item);
            if (!filter.has("version"))
                continue;

            final JSONObject filterVersion = filter.optJSONObject("version");
            boolean gte = true;
            if (filterVersion.has("gte")) {
                final int result = DGAdUtils.compareAppVersion(appVersion, filterVersion.optString("gte"));
                gte = (result < 0) ? false : true;
            }

            boolean lte = true;
            if (filterVersion.has("lte")) {
                final int result = DGAdUtils.compareAppVersion(appVersion, filterVersion.optString("lte"));
                lte = (result <= 0) ? true : false;
            }

            // The merge changes mConfig in place, so getPlatform and the other readers see the
            // filtered entries.
            if (gte && lte) {
                // merge two object
                JSONObject platforms = placementJs.optJSONObject(PLACEMENT_PLATFORMS);
                try {
                    platforms.put(item, filter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The config left in the cache file by the last download is used; the bundled asset only
     * when there is no cache file or it does not parse.
     */
    void loadConfig() {
        // readFile's result goes straight to setJsonData, which returns false for null data, so a
        // missing cache file leads to the asset fallback.
        final String fileName = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);
        String data = DGAdFileHelper.readFile(fileName);

        // try load config from assets dir
        if (setJsonData(data) == false) {
            try {
                InputStream in = DGAdUtils.getContext().getAssets().open(DEF_CONFIG);

                // The asset size comes from available(); a size of zero is treated as an empty
                // asset, logged and asserted.
                final int size = in.available();
                if (size > 0) {
                    DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                    final byte[] buffer = new byte[size];
                    in.read(buffer);

                    // Bytes are decoded with the platform default charset.
                    data = new String(buffer);
                    if (setJsonData(data) == false) {
                        DGAdLog.e("read %s failed!", DEF_CONFIG);
                    }
                } else {
                    DGAdLog.e("file %s is empty!", DEF_CONFIG);
                    DGAdAssert.checkState(false, "ecpm.jsonis empty!");
                }

                in.close();
            } catch (IOException e) {
                DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
                DGAdAssert.checkState(false, "ecpm.jsonis not exits!");
            }
        }

        // The listener is notified even if neither source parsed, in which case mConfig may still
        // be null.
        if (mListener != null) {
            mListener.onConfigLoaded(this);
            mListener = null;
        }
    }

    /**
     * Cancels any pending timer first so that at most one check runnable is scheduled.
     */
    void startCheckTime() {
        stopCheckTime();

        DGAdLog.d("startCheckTime!");

        mUpdate = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };
        DGAdUtils.runOnUIThread(mUpdate, CHECK_TIME);
    }

    /**
     * Clears mUpdate because this runnable has already fired, so stopCheckTime will not try to
     * cancel it.
     */
    void onCheckTime() {
        DGAdLog.d("onCheckTime!");

        mUpdate = null;
        // try loading local config if no ecpm cache exists
        if (mConfig == null) {
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            });
        }
    }

    /**
     * Also clears mReq, so callbacks must read ETag state from the request before calling this.
     */
    void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");

        mReq = null;
        if (mUpdate != null) {
            DGAdUtils.cancelRunnable(mUpdate);
            mUpdate = null;
        }
    }

    @Override
    public String getAssetsData(DGAdJson json, Context context) {
        try {
            if(json == maxConfig) {
                String data = DGAdFileHelper.readAssetFileData(context, MSDK_CONFIG);
                if(!TextUtils.isEmpty(data)){
                    return DGAdSetting.getDecryptString(data);
                }
            }
            DGAdAssert.checkState(false);
        }catch (Exception e){

        }

        return null;
    }

    @Override
    public void onCacheData(DGAdJson json) {

    }

    @Override
    public void onJsonResponse(DGAdJson json, String data) {

    }

    /**
     * Both notification paths, loadConfig and the download response, reach this callback through
     * runOnUIThread.
     */
    public interface DGAdConfigListener {
        void onConfigLoaded(DGAdConfig config);
    }
}
