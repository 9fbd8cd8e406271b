/*
 * Wraps UMShareAPI for third-party login with QQ, WeChat and Sina Weibo, and for removing a stored
 * authorization. thirdLogin and deleteOauth map the sns constants from SocialProvider to
 * SHARE_MEDIA and forward the SDK's callbacks to the caller's listener. A successful authorization
 * is followed by a second request, getPlatformInfo, whose profile data is packed into a String
 * array before onSuccess fires. The hosting activity must pass its activity results to
 * authorizeCallBack so the SDK can finish a login it started. SocialProvider creates instances
 * with its shared UMShareAPI.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import mobi.brisatia.mobile.logging.Log;

public class SocialLoginProvider {
	private static final String TAG="SocialLoginProvider";
	private UMShareAPI mUMShareAPI;
	public interface OnAuthListener{
		void onStart(int sns);
		void onSuccess(int sns,String[] accountInfo);
		void onCancel(int sns);
		void onError(int sns,String msg);
	}
	public interface OnDeleteOauthListener{
		void onStart(int sns);
		void onSuccess(int sns);
		void onCancel(int sns);
		void onError(int sns);
	}
    protected SocialLoginProvider(UMShareAPI mUMShareAPI) {
        this.mUMShareAPI = mUMShareAPI;
    }

     /**
      * An sns value other than QQ, WEIXIN or SINA leaves media null, and it is passed to the SDK
      * as it is. Every callback reports the caller's own sns value.
      */
     public void deleteOauth(final Activity activity, int sns, final OnDeleteOauthListener onDeleteOauthListener) {
		SHARE_MEDIA media = null;
		switch (sns) {
			case SocialProvider.QQ:
				media=SHARE_MEDIA.QQ;
				break;
			case SocialProvider.WEIXIN:
				media=SHARE_MEDIA.WEIXIN;
				break;
			case SocialProvider.SINA:
				media=SHARE_MEDIA.SINA;
				break;
		}
		 mUMShareAPI.deleteOauth(activity, media, new UMAuthListener() {
			 @Override
			 public void onStart(SHARE_MEDIA share_media) {
				 if(onDeleteOauthListener!=null){
					 onDeleteOauthListener.onStart(sns);
				 }
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				 if(onDeleteOauthListener!=null){
					 onDeleteOauthListener.onSuccess(sns);
				 }
			 }

			 @Override
			 public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				 if(onDeleteOauthListener!=null){
					 onDeleteOauthListener.onError(sns);
				 }
			 }

			 @Override
			 public void onCancel(SHARE_MEDIA share_media, int i) {
				 if(onDeleteOauthListener!=null){
					 onDeleteOauthListener.onCancel(sns);
				 }
			 }
		 });
    }
	/**
	 * Does nothing when no UMShareAPI was supplied, as when this provider was created before
	 * SocialProvider.initInstance.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if(mUMShareAPI!=null){
			mUMShareAPI.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void thirdLogin(final Activity context, int sns, final OnAuthListener onAuthListener){
		// The install check is only logged, and login proceeds either way.
		Log.d(TAG,"isClientInstalled="+isClientInstalled(context,sns));
		SHARE_MEDIA media = null;
		switch (sns) {
			case SocialProvider.QQ:
				media=SHARE_MEDIA.QQ;
				break;
			case SocialProvider.WEIXIN:
				media=SHARE_MEDIA.WEIXIN;
				break;
			case SocialProvider.SINA:
				media=SHARE_MEDIA.SINA;
				break;
		}
        if(SocialProvider.DEBUG)Log.d(TAG,"doOauthVerify onStart");
       		 mUMShareAPI.doOauthVerify(context, media, new UMAuthListener() {
			 @Override
			 public void onStart(SHARE_MEDIA share_media) {
				 if(onAuthListener!=null){
				 	// These callbacks pass the SHARE_MEDIA ordinal rather than the sns value the
				 	// caller gave, so the number received is not the SocialProvider constant that
				 	// was passed in.
				 	onAuthListener.onStart(share_media.ordinal());
				 }
			 }

			 @Override
			 public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				 if(SocialProvider.DEBUG)Log.d(TAG,"doOauthVerify onComplete");
				 // Authorization success does not reach onSuccess here. The uid and the full
				 // authorization map are carried into the profile request, and QQ's openid is read
				 // from that map later.
				 String uid =map.get("uid");
				 getPlatformInfo(context,share_media,uid,onAuthListener,map);
			 }

			 @Override
			 public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
				 if(SocialProvider.DEBUG)Log.d(TAG,"onError="+throwable.getMessage());
				 if(onAuthListener!=null){
				 	onAuthListener.onError(share_media.ordinal(),throwable.getMessage());
				 }
			 }

			 @Override
			 public void onCancel(SHARE_MEDIA share_media, int i) {
				 if(SocialProvider.DEBUG)Log.d(TAG,"doOauthVerify onCancel");
				 if(onAuthListener!=null){
					 onAuthListener.onCancel(share_media.ordinal());
				 }
			 }
		 });
	}

	private void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final String uid, final OnAuthListener onAuthListener, final Map<String,String> value){
		mUMShareAPI.getPlatformInfo(activity, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {}
			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> bundle) {
				 try {
					Log.d(TAG,"getPlatformInfo onComplete"+bundle.size());
					// The slots hold 0 uid, 1 openid, 2 unionid, 3 name, 4 avatar URL and 5 gender
					// as "1" or "2". Slot 6 is never filled and stays null, and for any platform
					// outside the three cases every slot stays null.
					String[] accountInfo = new String[7];
					switch (platform){
						case QQ:
							accountInfo[0]=uid; //Uid
							accountInfo[1]=value.get("openid"); //OpenId
							accountInfo[2]=""; //UnionId
							accountInfo[3]=(String) bundle.get("screen_name"); //Name
							accountInfo[4]=bundle.get("profile_image_url"); //HeadImg
							// Gender becomes "1" only when it matches the fixed text exactly, and
							// a missing or different value gives "2". WeChat and Weibo compare
							// with "1" instead.
							accountInfo[5]="男".equals(bundle.get("gender"))?"1":"2"; //Gender

							break;
						case WEIXIN:
							accountInfo[0]=uid; //Uid
							accountInfo[1]=bundle.get("openid"); //OpenId
							accountInfo[2]=bundle.get("unionid"); //UnionId
							accountInfo[3]=(String) bundle.get("nickname"); //Name
							accountInfo[4]=bundle.get("headimgurl"); //HeadImg
							accountInfo[5]="1".equals(bundle.get("sex"))?"1":"2"; //Gender
							break;
						case SINA:
							accountInfo[0]=uid; //Uid
							accountInfo[1]=""; //OpenId
							accountInfo[2]=""; //UnionId
							accountInfo[3]=(String) bundle.get("screen_name"); //Name
							accountInfo[4]=bundle.get("profile_image_url"); //HeadImg
							accountInfo[5]="1".equals(bundle.get("gender"))?"1":"2"; //Gender
							break;
					}
					if(onAuthListener!=null){
						onAuthListener.onSuccess(platform.ordinal(),accountInfo);
					}
				}catch (Exception e) {
					Log.e(TAG,"onComplete:",e);
				}
			}
			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			   if(onAuthListener!=null){
					// The SDK's error is replaced by a fixed message.
					onAuthListener.onError(platform.ordinal(),"user thirdlogin getuser fail");
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
			    if(onAuthListener!=null){
					onAuthListener.onCancel(platform.ordinal());
				}
			}
		});
	}
  /**
   * Uses the same sns mapping as the other methods, so an unknown value reaches isInstall as null.
   */
  public boolean isClientInstalled(Activity activity ,int sns){
	  SHARE_MEDIA media = null;
	  switch (sns) {
		  case SocialProvider.QQ:
			  media=SHARE_MEDIA.QQ;
			  break;
		  case SocialProvider.WEIXIN:
			  media=SHARE_MEDIA.WEIXIN;
			  break;
		  case SocialProvider.SINA:
			  media=SHARE_MEDIA.SINA;
			  break;
	  }
	  return mUMShareAPI.isInstall(activity, media);
  }
}
