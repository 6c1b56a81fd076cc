// Stand-in for the Xiaomi ad SDK (com.xiaomi.ad.mediation): the reward of a rewarded video watched to the end; not the real SDK.
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
    MMAdReward() {
    }
}
