/* Stand-in for Play In-App Review (com.google.android.play:review): a Play Store screen, not rebuilt; the review flow completes. */
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
