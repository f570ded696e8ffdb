/* Stand-in for the AT ad SDK: what is known of one loaded ad. */
package com.anythink.core.api;

public class ATAdInfo {
    private final double publisherRevenue;

    public ATAdInfo(double publisherRevenue) {
        this.publisherRevenue = publisherRevenue;
    }

    public double getPublisherRevenue() {
        return publisherRevenue;
    }
}
