/* Stand-in for the AT ad SDK: the status of an ad object's placement. */
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    /** The cached ad, or null when none is cached. */
    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
