/*
 * Declares the callbacks a host implements to follow cross-promotion events for each ad form:
 * interstitial, alert, more, stickee, banner, native and start interstitial. Most report a
 * placement string; banner and interstitial display and click also pass the FGAppItem involved.
 */
package com.degoo.diguogameshow;

/** Callbacks of the cross-promotion. This build only shows the interstitial. */
public interface MeltenoGameShowDelegate {
    boolean shouldDisplayInterstitial();

    /**
     * The only error callback; placement, code and message all arrive as strings.
     */
    void didReciveError(String placement, String code, String msg);

    void didCacheAlertData();

    void didDisplayAlert(String placement);

    void didClickAlert(String placement);

    boolean shouldDisplayMore();

    void didClickMore(String placement);

    void didRefreshMore(long limit, long cache);

    void didDisplayMore(String placement);

    void didClickStickee(String placement);

    void didDisplayStickee(String placement);

    void didHideBanner(String placement);

    void didDisplayBanner(String placement, FGAppItem appItem);

    void didClickBanner(String placement, FGAppItem appItem);

    void didDisplayNative(String placement);

    void didClickNative(String placement);

    void didHideNative(String placement);

    void didDisplayInterstitial(String placement, FGAppItem appItem);

    void didCloseInterstitial();

    void didClickInterstitial(String placement, FGAppItem appItem);

    void didDisplayStartInterstitial(String launcher_type);

    void didClickStartInterstitial(String launcher_type);
}
