/*
 * Runs a two-step email bind change inside one container, opening with
 * EmailBindChangeVerifyFragment when the activity is created. Each fragment is created lazily once
 * and then reused. navigate switches between the two fragments and hands email and code to
 * EmailBindChangeFragment as arguments before showing it.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.torrelia.login.EmailBindChangeFragment
import com.torrelia.login.EmailBindChangeVerifyFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeActivity : BaseActivity() {
    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, EmailBindChangeActivity::class.java)
            // The caller receives this activity's result in its onActivityResult under request
            // code 508.
            activity.startActivityForResult(intent, 508)
        }
    }

    private var currentFragment: Fragment? = null

    private val emailFragment: EmailBindChangeVerifyFragment by lazy { createEmailFragment() }

    private val codeFragment: EmailBindChangeFragment by lazy { createCodeFragment() }

    private fun createEmailFragment(): EmailBindChangeVerifyFragment {
        return EmailBindChangeVerifyFragment()
    }

    private fun createCodeFragment(): EmailBindChangeFragment {
        return EmailBindChangeFragment()
    }

    /**
     * Each switch replaces the container content and pushes the transaction onto the back stack,
     * so the back key returns to the fragment shown before.
     */
    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct", fragment.javaClass.simpleName)
        currentFragment = fragment

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.qg_main_content, fragment)
        fragmentTransaction.setTransition(
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN
        )
        fragmentTransaction.addToBackStack(null)

        // commitAllowingStateLoss still commits after the state has been saved. Any exception is
        // only logged, and the container keeps the previous fragment.
        try {
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex " + e.message)
        }
    }

    // Step 1 shows the first fragment again, step 2 passes email and code on to the second one
    fun navigate(step: Int, email: String?, code: String?) {
        // A step other than 1 or 2 matches no branch and changes nothing.
        when (step) {
            1 -> showFragment(emailFragment)
            2 -> {
                val bundle = Bundle()
                bundle.putString("email", email)
                bundle.putString("code", code)
                // A new Bundle replaces the arguments from any earlier step 2, so the fragment
                // sees the latest email and code, even when they are null.
                codeFragment.arguments = bundle
                showFragment(codeFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showFragment(emailFragment)
    }
}
