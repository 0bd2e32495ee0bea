// Stand-in for the MoPub ads SDK's reward; not rebuilt. Rewards carry nothing here.
package com.mopub.common;

public class MoPubReward {
}
