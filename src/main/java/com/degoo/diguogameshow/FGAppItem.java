package com.degoo.diguogameshow;

import org.json.JSONObject;

/** One promoted app, as listed under "promo_apps" in the game settings. */
public class FGAppItem {
    public String package_name;
    public String title;
    /** Picture shown by the interstitial; without one the title is shown. */
    public String image;
    /** Where a click leads; the store page of package_name when empty. */
    public String link;
    public String adjust_tracker;
    public String adjust_creative;

    /**
     * A missing key gives an empty string, never null; non-string values come back as their text.
     */
    public FGAppItem(JSONObject json) {
        package_name = json.optString("package", "");
        title = json.optString("title", "");
        image = json.optString("image", "");
        link = json.optString("link", "");
        adjust_tracker = json.optString("adjust_tracker", "");
        adjust_creative = json.optString("adjust_creative", "");
    }
}
