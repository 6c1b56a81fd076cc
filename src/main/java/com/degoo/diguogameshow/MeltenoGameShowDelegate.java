package com.degoo.diguogameshow;

/** Callbacks of the cross-promotion. This build only shows the interstitial. */
public interface MeltenoGameShowDelegate {
    boolean shouldDisplayInterstitial();

    void didReciveError(String placeMent, String code, String msg);

    void didCacheAlertData();

    void didDisplayAlert(String placeMent);

    void didClickAlert(String placeMent);

    boolean shouldDisplayMore();

    void didClickMore(String placeMent);

    void didRefreshMore(long limit, long cache);

    void didDisplayMore(String placeMent);

    void didClickStickee(String placeMent);

    void didDisplayStickee(String placeMent);

    void didHideBanner(String placeMent);

    void didDisplayBanner(String placeMent, FGAppItem appItem);

    void didClickBanner(String placeMent, FGAppItem appItem);

    void didDisplayNative(String placeMent);

    void didClickNative(String placeMent);

    void didHideNative(String placeMent);

    void didDisplayInterstitial(String placeMent, FGAppItem appItem);

    void didCloseInterstitial();

    void didClickInterstitial(String placeMent, FGAppItem appItem);

    void didDisplayStartInterstitial(String launcher_type);

    void didClickStartInterstitial(String launcher_type);
}
