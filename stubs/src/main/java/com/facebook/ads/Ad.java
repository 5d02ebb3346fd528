/* Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk): an ad network, not rebuilt; loads succeed and show runs the callbacks. */
package com.facebook.ads;

public interface Ad {
    /**
     * Only the placement id; the real interface also declares loading and destroying the ad.
     */
    String getPlacementId();
}
