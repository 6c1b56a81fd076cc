package com.ixnotia.admediation;

/**
 * Remote settings for the mediation, read through a listener the host supplies.
 */
public class DGAdRemoteConfig {
    public interface Listener {
        boolean getBoolForKey(String key, boolean defaultValue);
        int getIntForKey(String key, int defaultValue);
        double getDoubleForKey(String key, double defaultValue);
        String getStringForKey(String key, String defaultValue);
    }

    private static DGAdRemoteConfig sInstance = null;
    /**
     * Null until setListener is called. Until then, every read returns its default.
     */
    private Listener mListener = null;

    public static synchronized DGAdRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdRemoteConfig();
        }
        return sInstance;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The key's string value as numbers separated by commas or spaces ("10,20,30", "[10, 20]");
     * def when there is no listener, no value, or a part is not a number.
     */
    public float[] getFloatArrayForKey(String key, float[] def) {
        // Null is passed as the default so that "no value" can be told from a set value.
        String value = mListener != null ? mListener.getStringForKey(key, null) : null;
        if (value == null)
            return def;
        // Brackets become spaces, then the text splits on runs of commas or whitespace. "[10, 20]"
        // gives {"10", "20"}, and "" gives {""}.
        String[] parts = value.replace("[", " ").replace("]", " ").trim().split("[,\\s]+");
        // Covers an empty value and a leading comma, which both give an empty first part.
        if (parts.length == 0 || parts[0].isEmpty())
            return def;
        float[] out = new float[parts.length];
        try {
            // One bad part returns def as a whole, never a partly filled array.
            for (int i = 0; i < parts.length; i++) {
                out[i] = Float.parseFloat(parts[i]);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return out;
    }
}
