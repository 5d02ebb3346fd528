/*
 * Shows a borderless dialog with the logged-in user's name, which closes itself one second after
 * being shown. The name travels in the fragment arguments, is read in onCreate and is shortened in
 * onCreateView. show adds the fragment and schedules the dismissal, and each dismissal is passed
 * on to dismissListener.
 */
package com.torrelia.login

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.torrora.android.sdk.R

class LoginSuccessDialog : DialogFragment() {

    private var userNameView: TextView? = null
    private var info: String = ""
    /**
     * Set by the caller, and called after the fragment's own dismiss handling.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null
    private val dismissRunnable = Runnable { dismissSelf() }

    companion object {
        @JvmStatic
        fun newInstance(info: String): LoginSuccessDialog {
            val dialog = LoginSuccessDialog()
            val args = Bundle()
            args.putString("info", info)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.QGTransparent)
        // Reading the name from arguments lets it survive when the fragment is recreated.
        info = arguments?.getString("info") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.hw_dialog_prompt_login_success,
            container,
            false
        )
        userNameView = view.findViewById(R.id.tv_userName)
        // A name of 15 or more characters keeps its first 15 and gets "..." added. So a
        // 15-character name is shown with the dots, while a 14-character name is shown whole.
        val displayName = if (info.length >= 15) info.substring(0, 15) + "..." else info
        userNameView?.text = displayName
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        // Commits even after the state has been saved, so showing the dialog late in the activity
        // lifecycle does not throw.
        transaction.commitAllowingStateLoss()
        // Closes itself one second after being shown
        Handler(Looper.getMainLooper()).postDelayed(dismissRunnable, 1000L)
    }

    private fun dismissSelf() {
        dismissAllowingStateLoss()
    }
}
