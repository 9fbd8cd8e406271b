/*
 * Runs the flow that enables fingerprint use for an account: it checks device support, shows a
 * prompt, shows a fingerprint fragment, then calls the server either to log in with the stored
 * fingerprint token or to register a new one. Control goes from openFingerprintGuide or
 * startFingerprintAuth to FingerprintAuthFragment. Its listener picks onFingerprintLogin or
 * onFingerprintSetting, or falls back to TradePasswordFragment. Outcomes reach the caller only
 * through the Callback2 given to setCallback, so it should be set before the flow starts. All
 * server calls share one RxApiRequest, and the listeners and loaders call unAllSubscription on it
 * once they finish.
 */
package com.lorneza.app.util

import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.View

import com.lorneza.app.AccountVerify
import com.lorneza.app.R
import com.lorneza.app.core.api.ApiService
import com.lorneza.app.core.api.rx.OnDataLoader
import com.lorneza.app.core.api.rx.RxApiRequest
import com.lorneza.app.fragment.more.FingerprintAuthFragment
import com.lorneza.app.fragment.more.TradePasswordFragment
import com.lorneza.app.model.trade.FingerAuthResult
import com.lorneza.app.model.trade.TradeAuth
import com.lorneza.app.view.CommonBigAlertDialog

import mobi.brisatia.mobile.logging.Log

/**
 * 指纹开启流程封装
 */
class FingerprintGuider(context: Context, private val fragmentMgr: FragmentManager) {
    /**
     * One request holder is shared by both loaders and all fragment listeners, so
     * unAllSubscription here drops whichever fingerprint call is in flight.
     */
    private val apiRequest: RxApiRequest = RxApiRequest()
    private val accountVerify = AccountVerify.getInstance(context)
    /**
     * This stays null until setCallback runs; every notification uses a safe call, so results are
     * silently dropped when no callback is set.
     */
    private var callback: Callback2? = null

    /**
     * 回调
     */
    interface Callback2 {
        fun onGuideEnd()
        fun onGuideFailed(msg: CharSequence)
    }

    //设置结果回调
    fun setCallback(callback: Callback2) {
        this.callback = callback
    }

    /**
     * 检查用户指纹可用性
     */
    fun checkFingerprintAvail(context: Context): Boolean {
        //1、系统加锁
        var isFp = false //指纹识别标记
        // Looking up both services by class needs API 23, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val keyguardManager = context.getSystemService(KeyguardManager::class.java)
            // A secure lock screen is required first; without one the fingerprint service is never
            // queried.
            if (keyguardManager != null && keyguardManager.isKeyguardSecure) {
                //系统设置了锁屏密码才可以使用指纹功能
                //2、判断是否支持指纹识别并且已经录入
                val fingerprintManager = context.getSystemService(FingerprintManager::class.java)
                // Both detected hardware and at least one enrolled fingerprint are needed, and a
                // missing service counts as unsupported.
                isFp = if (fingerprintManager != null) {
                    //硬件支持并且录入了指纹才可以
                    fingerprintManager.isHardwareDetected &&
                            fingerprintManager.hasEnrolledFingerprints()
                } else {
                    false
                }
            }
        }
        return isFp
    }

    /**
     * 弹窗提示
     */
    fun openFingerprintGuide(context: Context) {
        // The left button ends the guide with onGuideEnd. The right button starts authentication
        // with the default isSwitchOn false, so success leads to device registration rather than
        // login.
        val fpTipDialog = CommonBigAlertDialog.creatDialog(context)
                .setTitle(R.string.setting_fp_auth)
                .setMessage(R.string.setting_fp_auth_help)
                .setLeftButtonInfo(context.getString(R.string.cancel),
                        object : CommonBigAlertDialog.OnButtonClickListener {
                            override fun onClick(view: View?) {
                                callback?.onGuideEnd()
                            }
                        })
                .setRightButtonInfo(context.getString(R.string.setting_fp_auth_agree),
                        object : CommonBigAlertDialog.OnButtonClickListener {
                            override fun onClick(view: View?) {
                                startFingerprintAuth()
                            }
                        })
        // Touching outside the dialog does not close it, so the user ends the prompt through one
        // of its buttons.
        fpTipDialog.setCanceledOnTouchOutside(false)
        // The no-more-guide flag below is recorded as soon as the dialog shows, whichever button
        // is pressed later.
        fpTipDialog.show()
        //不再弹指纹引导
        accountVerify.setFingerprintGuide(true)
    }

    /**
     * 开始指纹验证
     *
     * @param isSwitchOn 是否为登陆业务
     */
    fun startFingerprintAuth(isSwitchOn: Boolean = false) {
        // With isSwitchOn true, a successful scan logs in with the stored fingerprint token; with
        // false, it registers the device instead.
        val fragment = FingerprintAuthFragment.newInstance(isSwitchOn)
        fragment.setListener(object : FingerprintAuthFragment.FingerprintListener {
            override fun onAuthenticated() {
                if (isSwitchOn) {
                    onFingerprintLogin()
                } else {
                    onFingerprintSetting()
                }
                //关闭Fingerprint Fragment
                fragment.dismiss()
            }

            // An authentication error only cancels pending requests; it sends no callback and
            // leaves the fragment open.
            override fun onAuthError() {
                apiRequest.unAllSubscription()
            }

            // The password fragment is shown before the fingerprint fragment is dismissed.
            override fun onFallback() {
                switchToPassword()
                //关闭Fingerprint Fragment
                fragment.dismiss()
            }
        })
        fragment.show(fragmentMgr, "FingerprintAuthFragment")
    }

    /**
     * 弹出交易密码输入
     */
    private fun switchToPassword() {
        val fragment = TradePasswordFragment.newInstance()
        fragment.setAuthListener(object : TradePasswordFragment.TradeAuthListener {
            // A correct password ends the guide without any fingerprint server call.
            override fun onTradeTokenReceived(token: String) {
                //密码输入成功，完成指纹引导流程
                callback?.onGuideEnd()
                apiRequest.unAllSubscription()
            }

            // Cancelling the password only clears requests, so the caller gets neither onGuideEnd
            // nor onGuideFailed.
            override fun onCancel() {
                apiRequest.unAllSubscription()
            }
        })
        if (!fragment.isStateSaved) {
            fragment.show(fragmentMgr, "TradePasswordFragment")
        }
    }

    /**
     * 指纹登陆
     */
    private fun onFingerprintLogin() {
        //指纹登陆
        apiRequest.subscriber(apiRequest.api(
                UrlConfig.getServerUrl(accountVerify.brokerType),
                ApiService::class.java
        )
                .fingerprintLogin(accountVerify.token, accountVerify.fingerprintToken),
                true, FingerprintLoginLoader(apiRequest, this))
    }

    /**
     * It reaches the guider's private callback and accountVerify through the guider reference it
     * is given.
     */
    private class FingerprintLoginLoader(private val request: RxApiRequest,
                                         private val guider: FingerprintGuider) : OnDataLoader<TradeAuth>() {
        override fun onStart() {}

        override fun onFailure(code: String, message: String) {
            Log.d("onFingerprintLogin", "onFingerprintLogin Error: $message")
            guider.callback?.onGuideFailed(message)
            request.unAllSubscription()
            // Only failure code 1114 also clears the stored fingerprint token; other failures keep
            // it.
            if (TextUtils.equals("1114", code)) {
                guider.accountVerify.clearFingerprintToken()
            }
        }

        override fun onSuccess(result: TradeAuth) {
            Log.d("onFingerprintLogin", "onFingerprintLogin Success: $result")
            // The trade token is saved before onGuideEnd, so the callback can already read it.
            guider.accountVerify.saveTradeToken(result.tradeToken)
            guider.callback?.onGuideEnd()
            request.unAllSubscription()
        }
    }

    /**
     * 指纹设置
     */
    private fun onFingerprintSetting() {
        // Registration sends only the account token, unlike login, which also sends the
        // fingerprint token.
        apiRequest.subscriber(apiRequest.api(
                UrlConfig.getServerUrl(accountVerify.brokerType),
                ApiService::class.java
        ).fingerprintAuth(accountVerify.token), true, FingerprintSettingLoader(apiRequest, this))
    }

    private class FingerprintSettingLoader(private val request: RxApiRequest,
                                           private val guider: FingerprintGuider) : OnDataLoader<FingerAuthResult>() {
        override fun onStart() {}

        override fun onFailure(code: String, message: String) {
            Log.d("onFingerprintSetting", "onFingerprintSetting Error: $message")
            guider.callback?.onGuideFailed(message)
            request.unAllSubscription()
        }

        override fun onSuccess(fingerAuthResult: FingerAuthResult) {
            Log.d("onFingerprintSetting", "onFingerprintSetting Success: $fingerAuthResult")
            // The returned finger_token is stored before onGuideEnd fires, so the caller is told
            // of success only after registration is saved.
            guider.accountVerify.registerDevice(fingerAuthResult.finger_token)
            guider.callback?.onGuideEnd()
            request.unAllSubscription()
        }
    }

}
