/*
 * Binds one presenter to an activity's lifetime: it is created first in onCreate and released
 * after the base onDestroy.
 */
package com.torrora.android.sdk.mvp

import android.os.Bundle
import com.torrelia.login.BasePresenter
import com.torrora.android.sdk.base.BaseActivity

/**
 * An SDK screen driven by a presenter. The presenter is made before the subclass's onCreate body
 * runs and lets go of the screen in onDestroy.
 */
abstract class MvpBaseActivity<P : BasePresenter<*>> : BaseActivity() {

    /**
     * Read it only after onCreate has run, because lateinit throws before that; only this class
     * assigns it.
     */
    lateinit var presenter: P
        private set

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = createPresenter()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
