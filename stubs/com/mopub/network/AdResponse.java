// Stand-in for the MoPub ads SDK's ad response; not rebuilt. No ad network answers here.
package com.mopub.network;

public class AdResponse {

    public String getNetworkType() {
        return "";
    }
}
