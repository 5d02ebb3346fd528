/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final String networkName;
    private final double revenue;
    private final String placement;

    public MaxAd(String adUnitId, String networkName, double revenue, String placement) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.revenue = revenue;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPlacement() {
        return placement;
    }
}
