/* Stand-in for AppLovin MAX (com.applovin:applovin-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.applovin.mediation;

public class MaxSegmentCollection {

    private MaxSegmentCollection() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public MaxSegmentCollection build() {
            return new MaxSegmentCollection();
        }
    }
}
