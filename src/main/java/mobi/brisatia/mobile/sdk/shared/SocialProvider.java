/*
 * Holds the single process-wide entry point to the social SDK: it configures UMConfigure, keeps
 * one UMShareAPI, and hands out login and share providers that share it and are created on first
 * request. initInstance must run first with a non-null context, because each provider captures
 * mUMShareAPI when first requested and keeps it, so one obtained earlier holds null for good.
 * Platform keys are registered separately through configPlatforms or the set*Platform methods.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class SocialProvider {
    /**
     * These are the module's own sns codes. SocialLoginProvider maps only SINA, QQ and WEIXIN to
     * SHARE_MEDIA.
     */
    public static final int SINA = 0x04;
    public static final int QQ = 0x06;
    public static final int WEIXIN = 0x08;
    public static final int WEIXIN_CIRCLE = 0x09;
    public static final int COPY_URL = 0x1d;
    public static final int BROWSER = 0x1e;
    protected static boolean DEBUG = BuildConfig.DEBUG;
    private UMShareAPI mUMShareAPI;
    private SocialSharedProvider mSocialSharedProvider;
    private SocialLoginProvider mSocialLoginProvider;
    /**
     * 单例实现SocialProvider
     */
    public static SocialProvider getInstance() {
        return SocialProviderHolder.INSTANCE;
    }

    /**
     * Can be called again: each call reruns init and replaces mUMShareAPI, but providers already
     * created keep the instance they captured.
     */
    public static SocialProvider initInstance(Context applicationContext, boolean isDebug) {
        if (null == applicationContext) {
            throw new IllegalArgumentException(
                    "Arguments context must not be null");
        }
        SocialProviderHolder.INSTANCE.init(applicationContext, isDebug);
        return SocialProviderHolder.INSTANCE;
    }
    /**
     * The JVM initializes this holder once, on first access, so only one SocialProvider is ever
     * created.
     */
    private static final class SocialProviderHolder {
        private static final SocialProvider INSTANCE = new SocialProvider();
    }
    private SocialProvider() {}
    public SocialLoginProvider getSocialLoginProvider(){
        if(mSocialLoginProvider==null){
            mSocialLoginProvider=new SocialLoginProvider(mUMShareAPI);
        }
        return mSocialLoginProvider;
    }
    public SocialSharedProvider getSocialSharedProvider(){
       if(mSocialSharedProvider==null){
           mSocialSharedProvider=new SocialSharedProvider(mUMShareAPI);
        }
        return mSocialSharedProvider;
    }

    private void init(Context context,boolean isDebug){
        UMConfigure.setLogEnabled(isDebug);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE,null);
        mUMShareAPI=UMShareAPI.get(context.getApplicationContext());
    }

   /**
    * OpenEditor is a static SDK setting, so it applies to every share made afterwards. The keys
    * come from BuildConfig.
    */
   public void configPlatforms(boolean openEditor){
       Config.OpenEditor=openEditor;
       //微信 appid appsecret
       PlatformConfig.setWeixin(BuildConfig.WECHAT_APP_ID, BuildConfig.WECHAT_APP_SECRET);
       PlatformConfig.setSinaWeibo(BuildConfig.WEIBO_APP_KEY,BuildConfig.WEIBO_APP_SECRET, "http://sns.whalecloud.com/sina2/callback");
       PlatformConfig.setQQZone(BuildConfig.QQ_APP_ID, BuildConfig.QQ_APP_KEY);
    }
    public void setWXPlatform(String appId,String appkey){
        PlatformConfig.setWeixin(appId,appkey);
    }
    public void setSinaPlatform(String appId,String appkey,String redirectUrl){
        PlatformConfig.setSinaWeibo(appId,appkey, redirectUrl);
    }
    public void setQQZonePlatform(String appId,String appkey,String redirectUrl){
        PlatformConfig.setQQZone(appId, appkey);
    }
    /**
     * Requests the listed permissions with request code 100, and the result arrives in the
     * activity's onRequestPermissionsResult under that code.
     */
    public void grant(Activity context) {
        ActivityCompat.requestPermissions(context, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                },100);
    }
}
