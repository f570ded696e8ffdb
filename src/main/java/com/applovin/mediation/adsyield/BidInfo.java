package com.applovin.mediation.adsyield;

/**
 * The bid that the MAX host knows for the ad being loaded. floorPrice is the least ad revenue
 * that counts as a fill; loads that share a token share one loaded ad.
 */
public class BidInfo {
    public final double floorPrice;
    private final double price;
    private final String token;

    public BidInfo(double price, String token, double floorPrice) {
        this.price = price;
        this.token = token;
        this.floorPrice = floorPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getToken() {
        return token;
    }

    /**
     * Implemented by a host listener that hands in the bid with each load.
     */
    public interface Provider {
        BidInfo getBidInfo(String placementId);
    }
}
