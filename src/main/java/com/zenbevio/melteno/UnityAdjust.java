/*
 * Bridges the game to the Adjust SDK: it starts the SDK, tracks plain and revenue events, adds
 * session callback parameters, turns an attribution into JSON and fires a tracking URL built from
 * a template. Revenue events are sent only when the matching manifest meta-data token is present;
 * otherwise the call returns without tracking. URL calls share one lazily created OkHttp client
 * and run asynchronously, and their outcome is only logged.
 */
package com.zenbevio.melteno;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.cocos2d.melteno.template.Utils;
import com.degoo.diguogameshow.FGHelper;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game's calls into Adjust. Revenue events use the event tokens in the manifest meta-data
 * "com.melteno.adjust.event.ad_revenue" and "com.melteno.adjust.event.iap_revenue".
 */
public class UnityAdjust {
    private static final String TAG = "UnityAdjust";
    public static final String k_event_ad_revenue = "com.melteno.adjust.event.ad_revenue";
    public static final String k_event_iap_revenue = "com.melteno.adjust.event.iap_revenue";

    private static OkHttpClient sClient;

    public static void onCreate(Context context, AdjustConfig config) {
        Adjust.onCreate(config);
    }

    public static void adjustTrackEvent(String token) {
        // Null or empty tokens are dropped here, so callers can pass an unset token without
        // checking it.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    /**
     * Fills the template's macros ({tracker}, {campaign_macro}, {adgroup}, {creative}, {gaid},
     * {andid}; the iOS and Fire ids stay empty) and sends the GET.
     */
    public static void adjustTrackUrl(String template, String tracker, String packageName,
                                      String adgroup, String creative) {
        Context ctx = Utils.getContext();
        // Each value is URI-encoded, with null becoming empty text: tracker "trk 1" becomes
        // "trk%201" and creative "cr&1" becomes "cr%261". String.replace fills every occurrence of
        // a macro, and text the template lacks is ignored.
        String url = template
                .replace("{tracker}", enc(tracker))
                .replace("{campaign_macro}", enc(packageName))
                .replace("{adgroup}", enc(adgroup))
                .replace("{creative}", enc(creative))
                .replace("{idfa}", "")
                .replace("{idfv}", "")
                .replace("{gaid}", enc(FGHelper.getIDFA()))
                .replace("{andid}", enc(ctx == null ? null : FGHelper.getSSAID(ctx)))
                .replace("{fireadid}", "");
        // The check and the creation sit under the class lock, so two first calls can't both build
        // a client.
        synchronized (UnityAdjust.class) {
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
        }
        // enqueue returns at once and runs the request on OkHttp's threads with no retry; a
        // template that doesn't yield an http or https URL makes url() throw to the caller.
        sClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "track url failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.d(TAG, "track url " + response.code());
                // Closing releases the connection; the body is never read.
                response.close();
            }
        });
    }

    private static String enc(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    public static JSONObject attrToJson(AdjustAttribution attribution) {
        JSONObject json = new JSONObject();
        // A null attribution gives an empty object rather than null, so callers can serialize the
        // result without a check.
        if (attribution == null) {
            return json;
        }
        // JSONObject.put with a null value removes the key, so attribution fields that are null
        // are simply absent.
        try {
            json.put("trackerToken", attribution.trackerToken);
            json.put("trackerName", attribution.trackerName);
            json.put("network", attribution.network);
            json.put("campaign", attribution.campaign);
            json.put("adgroup", attribution.adgroup);
            json.put("creative", attribution.creative);
            json.put("clickLabel", attribution.clickLabel);
            json.put("adid", attribution.adid);
        } catch (JSONException e) {
        }
        return json;
    }

    /** One impression's revenue: the price is per thousand impressions. */
    public static void onEventAdRevenue(AdInfo info) {
        String token = DGAdUtils.getMetaData(Utils.getContext(), k_event_ad_revenue);
        if (TextUtils.isEmpty(token) || info == null) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        // Example: a price of 2.5 records revenue 0.0025 in the ad's currency.
        event.setRevenue(info.getPrice() * 0.001, info.getCurrency());
        Adjust.trackEvent(event);
    }

    public static void onEventIapRevenue(double amount, String currency, String orderId) {
        String token = DGAdUtils.getMetaData(Utils.getContext(), k_event_iap_revenue);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(amount, currency);
        // With no order id the field stays unset instead of being sent blank.
        if (!TextUtils.isEmpty(orderId)) {
            event.setOrderId(orderId);
        }
        Adjust.trackEvent(event);
    }
}
