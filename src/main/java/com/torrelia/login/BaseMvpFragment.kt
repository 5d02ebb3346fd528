/*
 * Builds a presenter with createPresenter when the view is created, and destroys that presenter
 * together with the fragment.
 */
package com.torrelia.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseMvpFragment<V, P : BasePresenter<*>> : BaseVerifyFragment() {
    protected lateinit var mPresenter: P
    val presenter: P
        get() = mPresenter

    protected abstract fun createPresenter(): P

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before super.onCreateView, so that call already sees it; reading presenter
        // earlier throws, as it is lateinit.
        mPresenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }
}
