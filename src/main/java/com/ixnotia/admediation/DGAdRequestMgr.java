/*
 * Queues ad requests and sends them one at a time on a repeating schedule, then tracks each sent
 * request through timeout and death-timeout timers until it loads, fails or is dropped. Callers
 * register placements and add requests, then call launch. After an optional launch delay and a
 * slot delay from the shared timer group, a repeating timer runs onSchedule, which moves at most
 * one waiting request into the in-flight list per tick and calls loadAd on it. Adapter callbacks
 * and the two timer handlers take it out again and notify its listener. pause and resume stop and
 * restart the schedule and suspend the request timers, while cancelAll tears everything down.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdTimerGroup;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DGAdRequestMgr {
    /**
     * Instance returned by getInstance; getBannerInstance keeps a separate instance with its own
     * queues, timers and schedule.
     */
    private static DGAdRequestMgr mInstance = null;

    private static DGAdRequestMgr mBannerInstance = null;

    /**
     * Set by launch; pause and resume return early until it is true.
     */
    private boolean mRunning = false;

    /**
     * Becomes true the first time the schedule timer is created. After that, resume restarts the
     * schedule directly instead of going through launch, and only that first start runs a tick
     * immediately.
     */
    private boolean mLaunched = false;

    /**
     * Slot held in the shared DGAdTimerGroup; -1 means no slot is held, which startSchedule checks
     * so it does not start twice.
     */
    private int mTimerIndex = -1;

    private long mLaunchDelay = 0;

    /**
     * Period of the repeating schedule timer in milliseconds. It is read only when the timer is
     * created, so a change takes effect at the next start.
     */
    private long mScheduleInterval = 1500;

    private DGAdTimer mScheduleTimer = null;

    private Runnable mLaunchRunnable = null;

    private Runnable mScheduleRunnable = null;

    /**
     * Requests not yet sent, kept in insertion order; onSchedule scans them front to back.
     */
    private ArrayList<DGAdRequest> mWaitings = null;

    /**
     * Requests on which loadAd has been called and that are still waiting for a callback or timer.
     */
    private ArrayList<DGAdRequest> mRequestings = null;

    /**
     * The number of names here, times two, caps the in-flight requests in onSchedule.
     */
    private ArrayList<String> mPlacements = null;

    /**
     * Timeout timer of each in-flight request, keyed by the request itself.
     */
    private Map<DGAdRequest, DGAdTimer> mTimers = null;

    /**
     * Death timer of each request, started right after sending when there is no timeout, or by
     * onTimeout when time is left.
     */
    private Map<DGAdRequest, DGAdTimer> mDeathTimers = null;

    private static long dSchedual = 0;
    private static long dReq = 0;

    public static synchronized DGAdRequestMgr getInstance() {
        if(mInstance == null)
            mInstance = new DGAdRequestMgr();
        return mInstance;
    }

    public static synchronized DGAdRequestMgr getBannerInstance() {
        if(mBannerInstance == null)
            mBannerInstance = new DGAdRequestMgr();
        return mBannerInstance;
    }

    public DGAdRequestMgr() {
        mWaitings = new ArrayList<>();
        mRequestings = new ArrayList<>();
        mPlacements= new ArrayList<>();
        mTimers = new HashMap<>();
        mDeathTimers = new HashMap<>();
    }

    public void destroy() {
        cancelAll();
    }

    public int getRequests() {
        return mRequestings.size();
    }

    public int getPendings() {
        return mWaitings.size();
    }

    /**
     * Returns the live list rather than a copy, so edits through it change the cap used in
     * onSchedule.
     */
    public List<String> getPlacements() {
        return mPlacements;
    }

    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public void setLaunchDelay(long launchDelay) {
        mLaunchDelay = launchDelay;
    }

    public long getScheduleInterval() {
        return mScheduleInterval;
    }

    public void setScheduleInterval(long scheduleInterval) {
        // Values under 150 ms are logged and ignored, and the previous interval is kept.
        if(scheduleInterval < 150) {
            DGAdLog.e("setScheduleInterval: %d < 150" , scheduleInterval);
            return;
        }

        if(mScheduleInterval != scheduleInterval) {
            mScheduleInterval = scheduleInterval;
        }
    }

    public void addPlacement(String placement) {
        if(!mPlacements.contains(placement))
            mPlacements.add(placement);
        else {
            DGAdAssert.checkState(false, "addPlacement:" + placement);
        }
    }

    public void removePlacement(String placement) {
        mPlacements.remove(placement);
    }

    public void addRequest(DGAdRequest req) {
        // The request is only queued; a later schedule tick decides whether to send it.
        mWaitings.add(req);
    }

    /**
     * Cancels waiting requests on the given platform priced strictly below price; in-flight
     * requests are untouched. With price 2.0, waiting requests at 1.5 and 2.0 lose only the 1.5
     * one.
     */
    public void removePending(DGAdPlatform platform, double price) {
        // Matches are collected first because cancelRequest removes from mWaitings, which would
        // break this loop.
        ArrayList<DGAdRequest> reqs = new ArrayList<>();
        for(DGAdRequest req : mWaitings) {
            DGAdAdapter adapter = req.getAdapter();
            if(adapter.getPlatform() == platform) {
                if (adapter.getPrice() < price) {
                    reqs.add(req);
                    DGAdLog.d("DGAdTag %s %s 价格 %f < %f, 从等待队列中移除", adapter.getAdType(), adapter.getPlatformId(),
                            adapter.getPrice(), price);
                }
            }
        }

        for(DGAdRequest req : reqs) {
            cancelRequest(req);
        }
    }

    public void cancelRequest(DGAdRequest req) {
        // Matching is by identity. Returning or breaking right after the removal keeps the
        // for-each loop from continuing over the list it just changed.
        for(DGAdRequest it : mRequestings) {
            if(it == req) {
                clearRequestTimer(it);
                mRequestings.remove(it);
                it.invalidate();
                return;
            }
        }

        for(DGAdRequest it : mWaitings) {
            if(it == req) {
                clearRequestTimer(it);
                mWaitings.remove(it);
                it.invalidate();
                break;
            }
        }
    }

    public void cancelAllRequestByListener(DGAdRequest.Listener listener) {
        // Collected first for the same reason as in removePending: cancelRequest edits both lists.
        ArrayList<DGAdRequest> reqs = new ArrayList<>();
        for(DGAdRequest it : mRequestings) {
            if(it.getListener() == listener) {
                reqs.add(it);
            }
        }

        for(DGAdRequest it : mWaitings) {
            if(it.getListener() == listener) {
                reqs.add(it);
            }
        }

        for(DGAdRequest it : reqs) {
            cancelRequest(it);
        }
    }

    /**
     * A pending launch is dropped with the schedule. Timers are invalidated before the maps are
     * cleared so no pending callback fires on a request that has already been dropped.
     */
    public void cancelAll() {
        if(mLaunchRunnable != null) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }

        stopSchedule();

        for(DGAdTimer timer : mTimers.values()) {
            timer.invalidate();
        }

        for(DGAdTimer timer : mDeathTimers.values()) {
            timer.invalidate();
        }

        for(DGAdRequest req : mRequestings) {
            req.invalidate();
        }

        for(DGAdRequest req : mWaitings) {
            req.invalidate();
        }

        mTimers.clear();
        mDeathTimers.clear();
        mRequestings.clear();
        mWaitings.clear();
    }

    /**
     * Searches in-flight requests, then waiting ones. Reaching a request whose id is null ends the
     * search with false at that point, and any exception is logged and also gives false.
     */
    public boolean hasRequest(String reqId) {
        if(reqId == null)
            return false;

        try {
            for (DGAdRequest req : mRequestings) {
                if(req.getRequestId() == null)
                    return false;

                if (reqId.equals(req.getRequestId()))
                    return true;
            }

            for(DGAdRequest req : mWaitings) {
                if(req.getRequestId() == null)
                    return false;

                if (reqId.equals(req.getRequestId()))
                    return true;
            }
        } catch (Exception e) {
            DGAdLog.e("hasRequest" + e.getMessage());
        }

        return false;
    }

    /**
     * Only in-flight requests count; onSchedule uses this to hold back a second request for the
     * same ad type and platform.
     */
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
        for(DGAdRequest req : mRequestings) {
            if(req.getAdapter().getAdType() == adType && req.getAdapter().getPlatform() == platform) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by adapter identity, in-flight list first, and logs before returning null when
     * nothing matches.
     */
    public DGAdRequest queryRequestByAdapter(DGAdAdapter adapter) {
        for(DGAdRequest req : mRequestings) {
            if(req.getAdapter() == adapter)
                return req;
        }

        for(DGAdRequest req : mWaitings) {
            if(req.getAdapter() == adapter)
                return req;
        }

        DGAdLog.e("queryRequestByAdapter:%s", adapter.getPlatformId());
        return null;
    }

    public void onAdRequestLoaded(DGAdAdapter adapter) {
        DGAdLog.d("onAdRequestLoaded:%s", adapter.getPlatformId());

        DGAdRequest req = queryRequestByAdapter(adapter);
        if(req != null) {
            // The request is locked, its timers cleared and it leaves the in-flight list before
            // the listener is told; it is not invalidated here.
            req.lock();
            clearRequestTimer(req);
            mRequestings.remove(req);
            if(req.getListener() != null)
                req.getListener().onRequestLoaded(req);
        }
        else {
            DGAdLog.e("req not found!");
        }
    }

    public void onAdRequestFailed(DGAdAdapter adapter, String error) {
        DGAdLog.d("onAdRequestFailed:%s %s error:%s", adapter.getPlatformId(), adapter.getAdType(), error);

        DGAdRequest req = queryRequestByAdapter(adapter);
        if(req != null) {
            clearRequestTimer(req);
            mRequestings.remove(req);
            if(req.getListener() != null) {
                req.getListener().onRequestFailed(req, error);
            }
        }
        else {
            // No request owns this adapter, so the adapter itself is invalidated.
            if(adapter != null)
                adapter.invalidate();
        }
    }

    public void launch() {
        DGAdLog.d("launch %d", mLaunchDelay);

        mRunning = true;
        // A positive delay posts startSchedule to the UI thread; a repeat call while that post is
        // pending adds no second one.
        if(mLaunchDelay > 0) {
            if(mLaunchRunnable == null) {
                mLaunchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startSchedule();
                    }
                };

                DGAdUtils.runOnUIThread(mLaunchRunnable, mLaunchDelay);
            }
        }
        else {
            startSchedule();
        }
    }

    public void pause() {
        if(!mRunning)
            return;

        // Dropping the pending launch means resume must call launch again, which restarts the full
        // launch delay.
        if(mLaunchRunnable != null) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }

        stopSchedule();

        // Request timers are paused rather than invalidated so resume can continue them.
        for(DGAdTimer timer : mTimers.values()) {
            if(timer.isValid())
                timer.pause();
        }

        for(DGAdTimer timer : mDeathTimers.values()) {
            if(timer.isValid())
                timer.pause();
        }
    }

    public void resume() {
        if(!mRunning)
            return;

        // A fresh timer-group slot and schedule timer are taken, since pause released both.
        if(mLaunched)
            startSchedule();
        else
            launch();

        for(DGAdTimer timer : mTimers.values()) {
            if(timer.isValid())
                timer.resume();
        }

        for(DGAdTimer timer : mDeathTimers.values()) {
            if(timer.isValid())
                timer.resume();
        }
    }

    private void startSchedule() {
        // The launch runnable has run or was bypassed, so it is forgotten here; pause and
        // cancelAll then have nothing to cancel.
        mLaunchRunnable = null;

        if(-1 != mTimerIndex)
            return;

        mTimerIndex = DGAdTimerGroup.getInstance().addIndex();
        // The first tick waits for the delay the timer group reports for this slot.
        long delay = DGAdTimerGroup.getInstance().delayMsFromNowByIndex(mTimerIndex);
        DGAdLog.d("delayMsFromNowByIndex:%d => %d", mTimerIndex, delay);
        if(delay > 0) {
            // If a delayed start is already posted, no second one is posted.
            if (mScheduleRunnable == null) {
                mScheduleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        _startSchedule();
                    }
                };

                DGAdUtils.runOnUIThread(mScheduleRunnable, delay);
            }
        }
        else {
            _startSchedule();
        }
    }

    private void _startSchedule() {
        if(mScheduleTimer == null) {
            DGAdLog.d("startSchedule: %d", mScheduleInterval);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mScheduleInterval, true);
            mScheduleTimer.scheduleNow();
            // Only the very first start runs a tick at once; starts after resume wait for the
            // timer.
            if(!mLaunched) {
                mLaunched = true;
                onSchedule(mScheduleTimer);
            }
        }
        else {
            DGAdLog.d("schedule has already started!");
        }
    }

    private void onSchedule(DGAdTimer timer) {
        // With 3 placements the cap is 6 in-flight requests; with no placements the cap is 0 and
        // every tick returns here.
        int maxReqs = mPlacements.size() * 2;
        if(mRequestings.size() >= maxReqs) {

            DGAdLog.d("DGAdRequestMgr reqs:paused as %d >= %d", mRequestings.size(), maxReqs);
            return;
        }

        DGAdRequest.Code code;
        int size = mWaitings.size();
        for(int i = 0; i < size; i++) {
            DGAdRequest req = mWaitings.get(i);

            // Unless the strategy is Min, Adsense and Facebook requests bypass the duplicate check
            // and can be sent while another of the same ad type and platform is in flight; all
            // other requests wait while one is.
            if(DGAdCacheStrategy.Min != DGAdConfig.getInstance().getStrategy() &&
                    (req.getAdapter().getPlatform() == DGAdPlatform.Adsense ||
                            req.getAdapter().getPlatform() == DGAdPlatform.Facebook)) {

            } else if (hasRequestAd(req.getAdapter().getAdType(), req.getAdapter().getPlatform())) {
                DGAdLog.d("1 skip req:%s adtype=%s",
                        req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                continue;
            }

            code = DGAdRequest.Code.Send;

            // The listener may veto: Skip leaves the request queued for a later tick, Discard
            // drops it unsent, and any other code sends it.
            if(req.getListener() != null) {
                code = req.getListener().onRequestWillSent(req);
            }

            if(DGAdRequest.Code.Skip == code) {
                DGAdLog.d("2 skip req:%s adtype=%s",
                        req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                continue;
            }

            // Decrementing i and size keeps the index on the element that shifted into this slot,
            // so after a discard the next request is not skipped.
            mWaitings.remove(i); --i; --size;// 前移到reqings

            if(DGAdRequest.Code.Discard != code) {
                sendAdRequest(req);
                break; // only allow one request instronce
            }
            else {
                DGAdLog.d("discard req:%s %s", req.getAdapter().getPlatformId(), req.getAdapter().getAdType());
                if(req.getListener() != null)
                    req.getListener().onRequestDiscarded(req);
            }
        }
    }

    /**
     * Reverses startSchedule: cancels a posted delayed start, gives the timer-group slot back so
     * the next start takes a new one, then invalidates the repeating timer.
     */
    private void stopSchedule() {
        if(mScheduleRunnable != null) {
            DGAdUtils.cancelRunnable(mScheduleRunnable);
            mScheduleRunnable = null;
        }

        if(mTimerIndex != -1) {
            DGAdTimerGroup.getInstance().removeIndex(mTimerIndex);
            mTimerIndex = -1;
        }

        _stopSchedule();
    }

    private void _stopSchedule() {
        if(mScheduleTimer != null) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    private void sendAdRequest(DGAdRequest request ) {
        DGAdLog.d("DGAdRequestMgr sendAdRequest:adType=%s %s", request.getAdapter().getAdType(),
                request.getAdapter().getPlatformId());

        DGAdLog.d("AdTag %s %s 发送请求!", request.getAdapter().getAdType(),
                request.getAdapter().getPlatformId());

        // Added before loadAd, so a callback made from within loadAd still finds the request
        // through queryRequestByAdapter.
        mRequestings.add(request);

        // 启动timeout定时器
        if(request.getTimeout() > 0) {
            DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onTimeout(timer);
                }
            }, request.getTimeout(), false, request);

            mTimers.put(request, timer);
            timer.scheduleNow();
        }
        else {
            // 启动death timeout定时器
            if(request.getDeathTimeout() > 0) {
                DGAdTimer deathTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onDeathTimeout(timer);
                    }
                }, request.getDeathTimeout(), false, request);

                mDeathTimers.put(request, deathTimer);
                deathTimer.scheduleNow();
            }

        }

        request.loadAd();
    }

    /**
     * Reports the timeout but may keep the request in flight with a death timer for the remaining
     * time. Timeout 5000 and death timeout 15000 give a 10000 ms death timer; a death timeout of
     * 5000 or less makes the request dead at once.
     */
    private void onTimeout(DGAdTimer timer) {
        final DGAdRequest request = (DGAdRequest)timer.getUserInfo();
        DGAdLog.d("%s onTimeout:%s", request.getAdapter().getAdType(), request.getAdapter().getPlatformId());

        // 先移除拍心定时器
        mTimers.remove(request);
        timer.invalidate();

        // if 成功消息先到了，那么 adapter 会被置空
        if(request.getListener() != null) {
            request.getListener().onRequestTimeout(request);
        }

        if(request.getAdapter() == null) {
            // The request leaves the in-flight list with no onRequestDead call and no
            // invalidation.
            mRequestings.remove(request);
        }
        else {
            // 启动death timeout定时器，移除请求队列
            long delay = request.getDeathTimeout() - request.getTimeout();
            if(delay > 0) {
                DGAdTimer deathTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onDeathTimeout(timer);
                    }
                }, delay, false, request);

                mDeathTimers.put(request, deathTimer);
                deathTimer.scheduleNow();
            }
            else {
                mRequestings.remove(request);
                if (request.getListener() != null)
                    request.getListener().onRequestDead(request);

                request.invalidate();
            }
        }
    }


    /**
     * Last step for a request that neither loaded nor failed in time: it leaves the in-flight
     * list, the listener gets onRequestDead, and the request is invalidated.
     */
    private void onDeathTimeout(DGAdTimer timer) {
        final DGAdRequest request = (DGAdRequest)timer.getUserInfo();
        DGAdLog.d("%s onDeathTimeout:%s", request.getAdapter().getAdType(), request.getAdapter().getPlatformId());

        // 先移除拍心定时器
        mDeathTimers.remove(request);
        timer.invalidate();

        mRequestings.remove(request);

        if(request.getListener() != null)
            request.getListener().onRequestDead(request);

        request.invalidate();
    }

    /**
     * Does nothing for a request without timers, so cancelRequest can also call it on waiting
     * requests.
     */
    private void clearRequestTimer(DGAdRequest req) {
        if(mTimers.containsKey(req)) {
            mTimers.get(req).invalidate();
            mTimers.remove(req);
        }

        if(mDeathTimers.containsKey(req)) {
            mDeathTimers.get(req).invalidate();
            mDeathTimers.remove(req);
        }
    }
}
