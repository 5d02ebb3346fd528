/*
 * Shows a tips screen during guest login with continue, register and tomato-register actions, each
 * forwarded to an optional GuestTipsListener set through setListener. The views are bound in
 * onCreateView. onStop stores whether the tips should appear again under the "guestTipsShow" key
 * of the "information" preferences, and shouldShowGuestTips reads that key with a default of true.
 */
package com.torrelia.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.torrora.android.sdk.R

class GuestTipsFragment : BaseFragment() {

    /**
     * Read only in bindViews, so it must be set before the view is created to take effect.
     */
    @JvmField
    var hideIgnoreCheckbox: Boolean = false
    private var tipText: String = ""

    private var continueText: TextView? = null
    private var registerText: TextView? = null
    private var tomatoRegisterText: TextView? = null
    private var ignoreCheckBox: CheckBox? = null
    private var listener: GuestTipsListener? = null

    override fun onBackPressed(): Boolean {
        return false
    }

    fun setListener(listener: GuestTipsListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.hw_fragment_gametips, container, false)
        bindViews(view)
        return view
    }

    private fun bindViews(view: View) {
        continueText = view.findViewById(R.id.tv_continue)
        registerText = view.findViewById(R.id.tv_register)
        tomatoRegisterText = view.findViewById(R.id.tv_register_tomato)
        ignoreCheckBox = view.findViewById(R.id.cb_ignore)
        if (hideIgnoreCheckbox) {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the rest of the layout
            // does not shift.
            ignoreCheckBox?.visibility = View.INVISIBLE
        }
        continueText?.setOnClickListener { v -> onContinueClick(v) }
        registerText?.setOnClickListener { v -> onRegisterClick(v) }
        tomatoRegisterText?.setOnClickListener { v -> onTomatoRegisterClick(v) }
    }

    override fun onPause() {
        super.onPause()
        // The root view is hidden while paused and shown again in onResume.
        view?.visibility = View.INVISIBLE
    }

    override fun onResume() {
        super.onResume()
        view?.visibility = View.VISIBLE
    }

    // A checked "ignore" box turns the tips off for later guest logins
    override fun onStop() {
        super.onStop()
        if (ignoreCheckBox?.isChecked == true) {
            setGuestTipsShown(requireContext(), false)
        } else {
            // An unchecked box writes true, so unchecking it on a later visit turns the tips back
            // on. requireContext throws if the fragment is no longer attached when it stops.
            setGuestTipsShown(requireContext(), true)
        }
    }

    private fun onContinueClick(v: View) {
        listener?.onContinue()
    }

    private fun onRegisterClick(v: View) {
        listener?.onRegister()
    }

    private fun onTomatoRegisterClick(v: View) {
        listener?.onTomatoRegister()
    }

    interface GuestTipsListener {
        fun onContinue()
        fun onRegister()
        fun onTomatoRegister()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuestTipsFragment = GuestTipsFragment()

        @JvmStatic
        fun shouldShowGuestTips(activity: Activity): Boolean =
            activity.getSharedPreferences("information", Context.MODE_PRIVATE).getBoolean("guestTipsShow", true)

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * shouldShowGuestTips sees the new value straight away.
         */
        fun setGuestTipsShown(context: Context, shown: Boolean) {
            val prefs = context.getSharedPreferences("information", Context.MODE_PRIVATE).edit()
            prefs.putBoolean("guestTipsShow", shown)
            prefs.apply()
        }
    }
}
