/* Stand-in for Adjust (com.adjust.sdk:adjust-android): attribution, did not resolve here; logs what it is given. */
package com.adjust.sdk;

/**
 * Keeps only the source, revenue, currency, network, unit and placement; Adjust's class also takes
 * impression counts and callback and partner parameters.
 */
public class AdjustAdRevenue {

    private final String source;
    private Double revenue;
    private String currency;
    private String adRevenueNetwork;
    private String adRevenueUnit;
    private String adRevenuePlacement;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public void setAdRevenueUnit(String adRevenueUnit) {
        this.adRevenueUnit = adRevenueUnit;
    }

    public void setAdRevenuePlacement(String adRevenuePlacement) {
        this.adRevenuePlacement = adRevenuePlacement;
    }

    @Override
    public String toString() {
        return "{source=" + source + ", revenue=" + revenue + " " + currency + ", network=" + adRevenueNetwork
                + ", unit=" + adRevenueUnit + ", placement=" + adRevenuePlacement + "}";
    }
}
