/*
 * Adapts one platform's interstitial custom event, built by DGAdInterstitialFactory for the
 * adapter's platform, to the DGAdAdapter lifecycle. A caller loads with loadAd and shows with
 * showInterstitial, both on the UI thread, and the custom event answers through the
 * DGAdInterstitialCustomEventListener methods here. Each callback is passed to
 * DGAdUtils.runOnUIThread. From there, load and failure also notify the base class through its
 * static hooks before the optional listener hears of them. invalidate drops the custom event,
 * which makes the adapter invalidated and expired.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdInterstitialCustomEvent;
import com.ixnotia.admediation.factory.DGAdInterstitialFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdInterstitialAdapter extends DGAdAdapter implements DGAdInterstitialCustomEvent.DGAdInterstitialCustomEventListener {

  public interface DGAdInterstitialAdapterListener {
    void onInterstitialLoaded(final DGAdInterstitialAdapter adapter);
    void onInterstitialShown(final DGAdInterstitialAdapter adapter);
    void onInterstitialFailed(final DGAdInterstitialAdapter adapter, final DGAdErrorCode errCode);
    void onInterstitialClicked(final DGAdInterstitialAdapter adapter);
    void onInterstitialDismissed(final DGAdInterstitialAdapter adapter);
    void onInterstitialExpired(final DGAdInterstitialAdapter adapter);
    void onLeaveApplication(final DGAdInterstitialAdapter adapter);
  }

  private DGAdInfo mAdInfo = null;
  private DGAdInterstitialCustomEvent mCustomEvent = null;
  private DGAdInterstitialAdapterListener mListener = null;

  public DGAdInterstitialAdapter(String adapterId, Map<String, Object> serverExtras, DGAdType adType) {
    this(adapterId, serverExtras, adType, null);
  }

  public DGAdInterstitialAdapter(String adapterId, Map<String, Object> serverExtras, DGAdType adType, DGAdInterstitialAdapterListener listener) {
    super(adapterId, serverExtras, adType);

    mListener = listener;
    // The adapter registers itself so the custom event's callbacks come back to it. Only the
    // singleton flag is copied from the event.
    mCustomEvent = DGAdInterstitialFactory.buildCustomEvent(getPlatform());
    mCustomEvent.setAdListener(this);

    mIsSingleton = mCustomEvent.isSingleton();

    // A placement id already set by the base class is kept. Only an empty one is taken from the
    // custom event and the server extras.
    if (TextUtils.isEmpty(mSdkPlacementId)) {
      mSdkPlacementId = mCustomEvent.sdkPlacementId(serverExtras);
    }
  }

  public DGAdInfo getAdInfo() {
    // Built on first use and then reused for every later call.
    if (null == mAdInfo) {
      mAdInfo = DGAdInfo.build(this);
    }
    return mAdInfo;
  }

  public DGAdInterstitialAdapterListener getListener() {
    return mListener;
  }

  public void setListener(DGAdInterstitialAdapterListener listener) {
    mListener = listener;
  }

  /**
   * UI thread only. An exception thrown by the custom event's show is logged and reported as an
   * INTERNAL_ERROR failure; after invalidate() only a log line is written.
   */
  public void showInterstitial() {
    DGAdAssert.checkUiThread();
    
    if (null != mCustomEvent) {
      try {
        mCustomEvent.showInterstitial();
      } catch (Exception exception) {
        DGAdLog.e("(interstitial) Showing a custom event threw an exception:%s", exception);
        onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
      }
    } else {
      DGAdLog.e("DGAdInterstitialAdapter: mCustomEvent == null! %s", this.mPlatformId);
    }
  }

  @Override
  public void loadAd() {
    DGAdAssert.checkUiThread();
    
    // The rejection goes through onInterstitialFailed, so it reaches the base class and the
    // listener the same way an SDK failure does.
    if (this.isInvalidated()) {
      DGAdLog.e("Try to loadAd on invalidated state!");
      onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
      return;
    }

    // Clearing mLoaded here is what lets onInterstitialLoaded report again after a reload.
    mLoaded = false;

    try {
      mCustomEvent.loadInterstitial(DGAdUtils.getContext(), this, getInfo());
    } catch (Exception exception) {
      DGAdLog.e("(interstitial) Loading a custom event threw an exception:%s", exception);
      onInterstitialFailed(DGAdErrorCode.INTERNAL_ERROR);
    }
  }

  @Override
  public boolean isExpired() {
    // With the custom event released by invalidate, the ad always counts as expired.
    return (null != mCustomEvent) ? mCustomEvent.isExpired() : true;
  }

  @Override
  public boolean isInvalidated() {
    return super.isInvalidated() || (null == mCustomEvent);
  }

  @Override
  public void invalidate() {
    DGAdAssert.checkUiThread();

    // A failure in the event's own cleanup is only logged, so the reference is still dropped and
    // the base class is still invalidated.
    if (null != mCustomEvent) {
      try {
        mCustomEvent.onInvalidate();
      } catch (Exception exception) {
        DGAdLog.e("Invalidating a custom event threw an exception:%s", exception);
      }
    }
    mCustomEvent = null;

    super.invalidate();
  }

  @Override
  public void onInterstitialLoaded() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        // Repeated loaded callbacks are dropped until the next loadAd resets mLoaded. The base
        // class is told before the listener.
        if (!mLoaded) {
          mLoaded = true;
          DGAdAdapter.onAdapterDidLoad(self);
          if (null != mListener) { mListener.onInterstitialLoaded(self); }
        }
      }
    });
  }

  @Override
  public void onInterstitialFailed(final DGAdErrorCode errcode) {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        // Not guarded, so every failure callback, including one from showInterstitial, reaches the
        // base class and the listener.
        DGAdAdapter.onAdapterDidFailWithError(self, errcode);
        if (null != mListener) { mListener.onInterstitialFailed(self, errcode); }
      }
    });
  }

  @Override
  public void onInterstitialShown() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onInterstitialShown(self); }
      }
    });
  }

  @Override
  public void onInterstitialClicked() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onInterstitialClicked(self); }
      }
    });
  }

  @Override
  public void onLeaveApplication() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onLeaveApplication(self); }
      }
    });
  }

  @Override
  public void onInterstitialDismissed() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onInterstitialDismissed(self); }
      }
    });
  }

  @Override
  public void onInterstitialExpired() {
    final DGAdInterstitialAdapter self = DGAdInterstitialAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onInterstitialExpired(self); }
      }
    });
  }

}
