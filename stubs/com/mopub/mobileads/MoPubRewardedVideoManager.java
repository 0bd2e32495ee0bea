// Stand-in for the MoPub ads SDK's rewarded video manager; not rebuilt. It has none of the
// private fields that RewardedVideoAd reads by reflection.
package com.mopub.mobileads;

public class MoPubRewardedVideoManager {
}
