/*
 * Wraps one platform's banner custom event, chosen by DGAdBannerFactory from the adapter's
 * platform, behind the common DGAdAdapter lifecycle. loadAd asks the custom event for a banner,
 * and the event answers through the DGAdBannerCustomEventListener methods here. Each of those
 * methods passes its work to DGAdUtils.runOnUIThread before it updates adapter state and calls the
 * optional DGAdBannerAdapterListener. invalidate releases the custom event; after that the adapter
 * counts as invalidated and expired, and further loads fail with INTERNAL_ERROR.
 */
package com.ixnotia.admediation.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.event.DGAdBannerCustomEvent;
import com.ixnotia.admediation.factory.DGAdBannerFactory;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;

import java.util.Map;

public class DGAdBannerAdapter extends DGAdAdapter implements DGAdBannerCustomEvent.DGAdBannerCustomEventListener {

  public interface DGAdBannerAdapterListener {
    void onBannerLoaded(final DGAdBannerAdapter adapter, final View bannerView);
    void onBannerFailed(final DGAdBannerAdapter adapter, final DGAdErrorCode errCode);
    void onBannerExpanded(final DGAdBannerAdapter adapter);
    void onBannerCollapsed(final DGAdBannerAdapter adapter);
    void onBannerClicked(final DGAdBannerAdapter adapter);
    void onBannerImpression(final DGAdBannerAdapter adapter);
    void onLeaveApplication(final DGAdBannerAdapter adapter);
  }

  /**
   * Copied from the custom event's isAutoLogImpression in the constructor and exposed through
   * isAutoImpression.
   */
  protected boolean mIsAutoImpression = false;

  private View mBannerView = null;
  private DGAdInfo mAdInfo = null;
  private DGAdBannerCustomEvent mCustomEvent = null;

  private DGAdBannerAdapterListener mListener = null;
  
  public DGAdBannerAdapter(String adapterId, Map<String, Object> serverExtras, DGAdType adType) {
    this(adapterId, serverExtras, adType, null);
  }

  public DGAdBannerAdapter(String adapterId, Map<String, Object> serverExtras, DGAdType adType, DGAdBannerAdapterListener listener) {
    super(adapterId, serverExtras, adType);

    mListener = listener;
    
    // The factory result is used at once, so the constructor relies on the factory returning an
    // event for getPlatform().
    mCustomEvent = DGAdBannerFactory.buildCustomEvent(getPlatform());
    mCustomEvent.setAdListener(this);

    mIsSingleton = mCustomEvent.isSingleton();
    mIsAutoImpression = mCustomEvent.isAutoLogImpression();

    // A placement id already set by the base class is kept. Only an empty one is filled from the
    // custom event and the server extras.
    if (TextUtils.isEmpty(mSdkPlacementId)) {
      mSdkPlacementId = mCustomEvent.sdkPlacementId(serverExtras);
    }
  }

  public boolean isAutoImpression() {
    return mIsAutoImpression;
  }

  public DGAdBannerAdapterListener getListener() {
    return mListener;
  }

  public void setListener(DGAdBannerAdapterListener listener) {
    mListener = listener;
  }

  public View getBannerView() {
    return mBannerView;
  }

  public DGAdInfo getAdInfo() {
    if (null == mAdInfo) {
      // Built on first use and cached, so later calls return the same DGAdInfo.
      mAdInfo = DGAdInfo.build(this);
    }
    return mAdInfo;
  }

  @Override
  public void loadAd() {
    DGAdAssert.checkUiThread();

    // The rejection goes through onBannerFailed, so it reaches the base class and the listener by
    // the same path as SDK failures.
    if (this.isInvalidated()) {
      DGAdLog.e("Try to loadAd on invalidated state!");
      onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
      return;
    }

    // Resetting mLoaded lets the next onBannerLoaded be reported. Clearing the view stops
    // getBannerView from returning the previous banner during the reload.
    mLoaded = false;
    mBannerView = null;

    try {
      mCustomEvent.loadBanner(DGAdUtils.getContext(), this, getInfo());
    } catch (Exception exception) {
      DGAdLog.e("(banner) Loading a custom event threw an exception:%s", exception);
      onBannerFailed(DGAdErrorCode.INTERNAL_ERROR);
    }
  }

  @Override
  public boolean isExpired() {
    // With no custom event, which is the state after invalidate, the ad always counts as expired.
    return (null != mCustomEvent) ? mCustomEvent.isExpired() : true;
  }

  @Override
  public boolean isInvalidated() {
    return super.isInvalidated() || (null == mCustomEvent);
  }

  @Override
  public void invalidate() {
    DGAdAssert.checkUiThread();

    // Errors from the custom event's own cleanup are only logged, so the references below are
    // still cleared and the base class is still invalidated.
    if (null != mCustomEvent) {
      try {
        mCustomEvent.onInvalidate();
      } catch (Exception exception) {
        DGAdLog.e("Invalidating a custom event threw an exception:%s", exception);
      }
    }
    mCustomEvent = null;
    mBannerView = null;

    super.invalidate();
  }

  @Override
  public void onBannerLoaded(final View bannerView) {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        // The mLoaded guard drops repeated loaded callbacks until the next loadAd. The base-class
        // hook runs before the listener is told.
        if (!mLoaded) {
          mLoaded = true;
          mBannerView = bannerView;
          DGAdAdapter.onAdapterDidLoad(self);
          if (null != mListener) { mListener.onBannerLoaded(self, bannerView); }
        }
      }
    });
  }

  @Override
  public void onBannerFailed(final DGAdErrorCode errcode) {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;
    
    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        // Failures have no guard like the one for loads, so each failure callback is passed to the
        // base class and the listener.
        DGAdAdapter.onAdapterDidFailWithError(self, errcode);
        if (null != mListener) { mListener.onBannerFailed(self, errcode); }
      }
    });
  }

  @Override
  public void onBannerExpanded() {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;
    
    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onBannerExpanded(self); }
      }
    });
  }

  @Override
  public void onBannerCollapsed() {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;
    
    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onBannerCollapsed(self); }
      }
    });
  }

  @Override
  public void onBannerClicked() {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;
    
    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onBannerClicked(self); }
      }
    });
  }

  @Override
  public void onBannerImpression() {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onBannerImpression(self); }
      }
    });
  }

  @Override
  public void onLeaveApplication() {
    final DGAdBannerAdapter self = DGAdBannerAdapter.this;

    DGAdUtils.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        if (null != mListener) { mListener.onLeaveApplication(self); }
      }
    });
  }

}
