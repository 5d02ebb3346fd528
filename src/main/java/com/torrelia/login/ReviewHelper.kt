/*
 * Runs the Google Play in-app review flow for an activity and reports back through an optional
 * listener. requestReview asks a new ReviewManager for a ReviewInfo asynchronously. When that task
 * completes, launchReview either starts the review flow or stops at once if the request failed.
 * The listener's onFinish runs after the launched flow completes or after the failed request, so
 * callers get one signal on both paths.
 */
package com.torrelia.login

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

object ReviewHelper {
    /**
     * 请求 Google Review
     */
    fun requestReview(activity: Activity, listener: CallBackListener?) {
        // 1. 初始化 ReviewManager
        val reviewManager: ReviewManager = ReviewManagerFactory.create(activity)

        // 2. 请求 ReviewInfo
        val request: Task<ReviewInfo> = reviewManager.requestReviewFlow()
        // The completion callback fires on success and on failure alike, so launchReview picks the
        // branch from the task itself.
        request.addOnCompleteListener { task ->
            launchReview(reviewManager, activity, listener, task)
        }
    }

    private fun launchReview(
        manager: ReviewManager,
        activity: Activity,
        listener: CallBackListener?,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            // 3. 启动 Review Flow
            val reviewInfo: ReviewInfo = task.result
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            // The flow's task result is not checked, so onFinish follows any completion of the
            // launched flow.
            flow.addOnCompleteListener {
                onReviewComplete(listener, it)
            }
        } else {
            // 请求 ReviewInfo 失败
            Log.d("GooglePlayReview", "task not success")
            listener?.onFinish()
        }
    }

    private fun onReviewComplete(listener: CallBackListener?,  task: Task<Void?>) {
        // 4. 回调处理
        Log.d("GooglePlayReview", "OnComplete")
        listener?.onFinish()
    }
}
