/*
 * Final step of loadSnapshot, passing the bytes to the DataCallBack. A successful task with null
 * bytes also goes to onFailure; with no exception, the message becomes the text "null", because
 * null is concatenated onto an empty string.
 */
package com.torrelia.login

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.torrora.android.sdk.listener.DataCallBack

internal class SnapshotLoadCompleteListener(private val back: DataCallBack<ByteArray>) : OnCompleteListener<ByteArray?> {
    override fun onComplete(task: Task<ByteArray?>) {
        Log.d("GSPlayGameV2Manager", "loadSnapshotByteArray onComplete")
        if (task.isSuccessful && task.result != null) {
            back.onSuccess(task.result!!)
        } else {
            Log.e("GSPlayGameV2Manager", "loadSnapshotByteArray onComplete ${task.exception?.message}")
            back.onFailure("" + task.exception?.message)
        }
    }
}
