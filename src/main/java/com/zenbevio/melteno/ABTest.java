package com.zenbevio.melteno;

import com.fenrezo.UnityMessenger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The AB group and build code of an install. Attribution names carry them as tokens, e.g. an
 * adgroup "cn_ab2_v105" gives AB code 2 and build code 105; the adgroup is read before the
 * creative, and a name without the token gives 0.
 */
public class ABTest {
    public static final String KEY_AB_CODE = "ab_code";
    public static final String KEY_BUILD_CODE = "ab_build_code";

    /**
     * The digits after "ab" count only when no letter or digit touches the token. "cn_ab2_x" gives
     * 2, while "lab2" and "ab2x" give nothing.
     */
    private static final Pattern AB_TOKEN = Pattern.compile("(?:^|[^a-z0-9])ab(\\d+)(?![a-z0-9])");
    private static final Pattern BUILD_TOKEN = Pattern.compile("(?:^|[^a-z0-9])v(\\d+)(?![a-z0-9])");

    public static int parseABCode(String adgroup, String creative) {
        return parse(AB_TOKEN, adgroup, creative);
    }

    public static int parseBuildCode(String adgroup, String creative) {
        return parse(BUILD_TOKEN, adgroup, creative);
    }

    private static int parse(Pattern token, String... names) {
        for (String name : names) {
            if (name == null) {
                continue;
            }
            // Lowercased first, so "AB2" and "V105" match as well.
            Matcher m = token.matcher(name.toLowerCase(Locale.US));
            // The first token in a name wins: "ab1_ab3" gives 1.
            if (m.find()) {
                try {
                    return Integer.parseInt(m.group(1));
                } catch (NumberFormatException e) {
                    // A number too large for an int gives 0, and the next name is not tried.
                    return 0;
                }
            }
        }
        return 0;
    }

    /** Keeps both codes and sends them to the game as "abcode" data. */
    public static void setABCode(int abCode, int buildCode) {
        UserPrefs.setIntegerForKey(KEY_AB_CODE, abCode);
        UserPrefs.setIntegerForKey(KEY_BUILD_CODE, buildCode);
        // Both codes are already stored when this runs, so a JSON failure only skips the message.
        try {
            JSONObject data = new JSONObject();
            data.put(KEY_AB_CODE, abCode);
            // The message key is "build_code", not KEY_BUILD_CODE as in the prefs.
            data.put("build_code", buildCode);
            UnityMessenger.onDataDidChange("abcode", data.toString());
        } catch (JSONException e) {
        }
    }
}
