/*
 * Drives one fingerprint authentication session on API 23+ and mirrors its progress in an icon and
 * a status text. startListener creates a fresh CancellationSignal and registers this object with
 * FingerprintManager, whose overridden callbacks then update the views and, after a short delay,
 * notify Callback2. stopListening cancels the session and raises selfCancelled so that the error
 * produced by its own cancellation is ignored. Error, help and failure messages share one reset
 * runnable that restores the default tip after 1200 ms, and success removes any pending reset
 * before scheduling onAuthenticated.
 */
package com.lorneza.app.util

import android.annotation.TargetApi
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.support.annotation.AttrRes
import android.widget.ImageView
import android.widget.TextView
import com.lorneza.app.R

// This small "class" is used to help track a CancellationSignal for the fingerprint sensor, as well
// as update the UI when fingerprint events are triggered.
@TargetApi(Build.VERSION_CODES.M)
class FingerprintHelper
internal constructor(private val icon: ImageView,
                     private val errorTextView: TextView,
                     private val callback: Callback2,
                     private val fingerprintMgr: FingerprintManager) : FingerprintManager.AuthenticationCallback() {

    private var cancellationSignal: CancellationSignal? = null
    // Reset to false on each start; while true, onAuthenticationError shows nothing and never
    // calls onError.
    private var selfCancelled: Boolean = false

    val isFingerprintAuthAvailable: Boolean
        get() = fingerprintMgr.isHardwareDetected && fingerprintMgr.hasEnrolledFingerprints()

    // Kept as one instance so removeCallbacks can drop a reset that is still pending.
    private val resetErrorTextRunnable = Runnable {
        icon.setImageResource(R.drawable.ic_fingerprint)
        errorTextView.setTextColor(getThemeAttrColor(errorTextView.context, R.attr.commonTextTitle))
        errorTextView.text = errorTextView.resources.getString(R.string.settings_trade_fingerprint_tip)
    }

    fun startListener(cryptoObject: FingerprintManager.CryptoObject) {
        // If there is no hardware or no enrolled finger, nothing starts and the views stay
        // unchanged.
        if (isFingerprintAuthAvailable) {
            cancellationSignal = CancellationSignal()
            selfCancelled = false
            fingerprintMgr.authenticate(cryptoObject, cancellationSignal, 0, this, null)
            icon.setImageResource(R.drawable.ic_fingerprint)
        }
    }

    fun stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true
            // Cancelling makes the manager report an error, which the flag set above suppresses.
            cancellationSignal!!.cancel()
        }
        // Cleared so a second stopListening call does not cancel again.
        cancellationSignal = null
    }

    // Note: the errorCode and errString from fingerprint manager are predefined
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (!selfCancelled) {
            showError(errString)
            // The delay keeps the error visible for 1200 ms before the caller reacts.
            icon.postDelayed({ callback.onError() }, ERROR_TIMEOUT_MILLIS)
        }
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        // Without this, a reset posted by an earlier failure would overwrite the success message.
        errorTextView.removeCallbacks(resetErrorTextRunnable)

        errorTextView.setTextColor(getThemeAttrColor(errorTextView.context, R.attr.commonTextTitle))
        errorTextView.text = errorTextView.resources.getString(R.string.setting_fp_recognized)

        icon.setImageResource(R.drawable.ic_fingerprint_success)
        icon.postDelayed({ callback.onAuthenticated() }, SUCCESS_DELAY_MILLIS)
    }

    // Note: the helpCode and helpString from fingerprint manager are predefined
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        // Help hints reuse the error display, and the session keeps listening.
        showError(helpString)
    }

    override fun onAuthenticationFailed() {
        val errorMsg = icon.resources.getString(R.string.setting_fp_unrecognized)
        // Each unmatched finger restarts the reset timer, and the session continues.
        showError(errorMsg)
    }

    private fun showError(error: CharSequence) {
        icon.setImageResource(R.drawable.ic_fingerprint_error)
        errorTextView.text = error
        errorTextView.setTextColor(getThemeAttrColor(errorTextView.context, R.attr.commonTextError))
        errorTextView.removeCallbacks(resetErrorTextRunnable)
        // Removing first keeps only the latest timer, so errors at 0 and 1000 ms reset at 2200 ms,
        // not at 1200.
        errorTextView.postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS)
    }

    fun getThemeAttrColor(context: Context, @AttrRes colorAttr: Int): Int {
        // With a null set, the attribute resolves from the context's theme; a missing attribute
        // yields color 0.
        val ta = context.obtainStyledAttributes(null, intArrayOf(colorAttr))
        try {
            return ta.getColor(0, 0)
        } finally {
            ta.recycle()
        }
    }

    interface Callback2 {
        fun onAuthenticated()

        fun onError()
    }

    companion object {
        private const val ERROR_TIMEOUT_MILLIS = 1200L
        private const val SUCCESS_DELAY_MILLIS = 900L
    }
}
