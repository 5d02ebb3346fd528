/*
 * A started, unbound service that runs the cached order check while a login session exists and
 * stops itself otherwise. It registers with the default EventBus in onCreate and unregisters in
 * onDestroy. While it runs, any CloseServiceEvent posted on that bus stops it through stopSelf on
 * the main thread. Launcher.startService starts it with the application context.
 */
package com.torrora.android.sdk.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.qg.eventbus.EventBus
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrelia.login.OrderInfoCache
import com.torrelia.login.SessionDataManager

class OrderCheckService : Service() {

    /**
     * Posting an instance of this on the default EventBus stops a running service.
     */
    class CloseServiceEvent

    companion object Launcher {
        @JvmStatic
        fun startService(context: Context) {
            context.startService(Intent(context.applicationContext, OrderCheckService::class.java))
        }
    }

    /**
     * Binding returns no binder; the service is used only through startService.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d("GSOrderCheckService","onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("GSOrderCheckService", "onCreate")
        EventBus.getDefault().register(this);

    }

    override fun onDestroy() {
        Log.d("GSOrderCheckService", "onDestroy")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseServiceEvent(event: CloseServiceEvent) {
        stopSelf()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("GSOrderCheckService", "onStartCommand ")
        // The check needs both an auth token and user data, and without either the service stops
        // at once. Each startService call comes through here again, so startOrderCheck can run
        // more than once for one service instance.
        if (SessionDataManager.getAuthToken() != null && SessionDataManager.getUserData() != null) {
            OrderInfoCache.getInstance().startOrderCheck(this)
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
