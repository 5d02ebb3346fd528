/* Stand-in for Play In-App Review (com.google.android.play:review): a Play Store screen, not rebuilt; the review flow completes. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            /** The flow ends when the user leaves it, whether or not a review was written. */
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Shows no screen and only logs, where the library's flow may show the Play Store
                // review dialog.
                Log.d("ReviewManager", "launchReviewFlow on " + activity.getClass().getSimpleName());
                return Tasks.forResult(null);
            }
        };
    }
}
