/*
 * Keeps the view in a nullable field. view(), getView() and the view extension all read that
 * field, and onDestroy clears it.
 */
package com.torrelia.login

/**
 * Base of the presenters. It holds the view until onDestroy, after which view() is null and late
 * server answers reach nobody.
 */
open class BasePresenter<V>(view: V) {

    private var v: V? = view

    fun view(): V? = v

    fun getView(): V? = v

    open fun onDestroy() {
        v = null
    }
}

/**
 * The view as a property. An extension, so presenters that declare their own `view` keep it.
 */
val <V> BasePresenter<V>.view: V?
    get() = getView()
