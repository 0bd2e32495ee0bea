// Stand-in for the MoPub ads SDK's log settings; not rebuilt.
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel { INFO }
}
