/*
 * Shares prepared content to social platforms through the UMeng share SDK, either straight to one
 * platform or through a custom picker dialog. One of the setShareContent/setShareWebContent calls
 * must run first, because share, shareTo and openSharePane all send whatever is stored in
 * mShareContent at that moment. shareTo resolves a string key to a platform and checks that the
 * app is installed. For any other key it falls back to openSharePane, which builds the picker and
 * runs the share once the user picks an entry. Results go back to an OnShareListener as
 * SHARE_MEDIA ordinals.
 */
package mobi.brisatia.mobile.sdk.shared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.util.Map;

import mobi.brisatia.mobile.logging.Log;

public class SocialSharedProvider {
	private static final String TAG = "SocialSharedProvider";
	/**
	 * Supplied by the caller and used for activity-result forwarding and for install checks.
	 */
	private UMShareAPI mUMShareAPI;
	/**
	 * Shared by all share paths, and each setter call replaces the previous value.
	 */
	private ShareContent mShareContent;
	/**
	 * Holds the open picker so a later openSharePane can dismiss it before opening a new one.
	 */
	private CustomShareDialog customShareDialog;

	protected SocialSharedProvider(UMShareAPI mUMShareAPI) {
		this.mUMShareAPI = mUMShareAPI;
	}

	/**
	 * Packs the text, the follow URL and the media into a fresh ShareContent. With DEBUG on, the
	 * image's media type is logged as well.
	 */
	private ShareContent getShareContent(String title, String content, String targetUrl, UMImage image){
		if (SocialProvider.DEBUG) {
			Log.d(TAG, "title=" + title);
			Log.d(TAG, "content=" + content);
			Log.d(TAG, "url=" + targetUrl);
			Log.d(TAG, "image=" + image.getMediaType().toString());
		}
		ShareContent sc = new ShareContent();
		sc.mText = title;
		sc.mText = content;
		sc.mFollow = targetUrl;
		sc.mMedia = image;
		return sc;
	}
	/**
	 * Hands the activity result to the SDK so it can finish a platform login or share round trip.
	 * Does nothing if no API was supplied.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mUMShareAPI != null) {
			mUMShareAPI.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Loads the image from a URL string.
	 */
	public void setShareContent(Activity activity, String title, String content, String targetUrl, String defaultImageUrl){
		mShareContent = getShareContent( title,  content,  targetUrl,  new UMImage(activity, defaultImageUrl));
	}

	/**
	 * Uses an in-memory bitmap as the image.
	 */
	public void setShareContent(Activity activity, String title, String content, String targetUrl, Bitmap image){
		mShareContent = getShareContent( title,  content,  targetUrl,  new UMImage(activity, image));
	}

	/**
	 * Uses a drawable resource id as the image.
	 */
	public void setShareContent(Activity activity, String title, String content, String targetUrl, int imageId){
		mShareContent = getShareContent( title,  content,  targetUrl,  new UMImage(activity, imageId));
	}

	/**
	 * Builds a web-link card rather than a plain image share. The link's title and description
	 * come from title and content.
	 */
	public void setShareWebContent(Activity activity, String title, String content, String targeturl, int resId, String imgUrl){
		ShareContent sc = new ShareContent();
		sc.mText = title;
		sc.mFollow = targeturl;
		UMWeb web = new UMWeb(targeturl);
		web.setTitle(title);
		web.setDescription(content);
		// TextUtils.isEmpty is true for both null and "", so the thumbnail falls back to resId.
		// For example, imgUrl "" with resId R.drawable.x gives the local drawable.
		if(TextUtils.isEmpty(imgUrl)) {
			web.setThumb(new UMImage(activity, resId));
		}else{
			web.setThumb(new UMImage(activity, imgUrl));
		}
		sc.mMedia = web;
		mShareContent = sc;
	}

	/**
	 * Shares the stored content directly, without a picker. The SDK callbacks are only logged when
	 * DEBUG is on, so the caller gets no result.
	 */
	public void share(Activity activity, int channelType){
		ShareAction shareAction=new ShareAction(activity);
		shareAction.setShareContent(mShareContent);
		SHARE_MEDIA platform=null;
		// Channel codes map as 8 to WeChat, 9 to WeChat Moments, 6 to QQ and 4 to Sina. Any other
		// code leaves platform null.
		switch (channelType){
			case 8:
				platform=SHARE_MEDIA.WEIXIN;
				break;
			case 9:
				platform=SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			case 6:
				platform=SHARE_MEDIA.QQ;
				break;
			case 4:
				platform=SHARE_MEDIA.SINA;
				break;

		}
		shareAction.setPlatform(platform);
		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				if(SocialProvider.DEBUG) {
					Log.d(TAG,"openShare onStart");
				}
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				if(SocialProvider.DEBUG) {
					Log.d(TAG,"openShare onResult");
				}
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				if(SocialProvider.DEBUG) {
					Log.d(TAG,"openShare onError "+throwable);
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				if(SocialProvider.DEBUG) {
					Log.d(TAG,"openShare onCancel");
				}
			}
		});
		shareAction.share();
	}

	/**
	 * Shows the picker. Entries go into fixed slots of the SparseArray: 0 WeChat, 1 Moments, 2
	 * Weibo, 3 copy URL, 4 browser.
	 */
	public void openSharePane(final Activity activity,boolean hasCopyUrl,boolean hasBrowser,boolean isDialog,int type,Bitmap shareImage,final OnShareListener listener) {
		SparseArray<SnsPlatform> platformList =new SparseArray<SnsPlatform>();
		for (PlatformConfig.Platform p : PlatformConfig.configs.values()) {
			// Only WeChat, Moments and Sina entries that have keys configured in PlatformConfig
			// are offered.
			if ((SHARE_MEDIA.WEIXIN == p.getName() ||SHARE_MEDIA.WEIXIN_CIRCLE == p.getName()||SHARE_MEDIA.SINA == p.getName())&& p.isConfigured()) {
				SnsPlatform p2 = p.getName().toSnsPlatform();
				if (SHARE_MEDIA.SINA == p2.mPlatform) {
					p2.mShowWord = "weibo_text";
					platformList.put(2,p2);
				} else if (SHARE_MEDIA.WEIXIN == p2.mPlatform) {
					p2.mShowWord = "weixin_text";
					platformList.put(0,p2);
				} else if (SHARE_MEDIA.WEIXIN_CIRCLE == p2.mPlatform) {
					p2.mShowWord = "wcircle_text";
					platformList.put(1,p2);
				} else if (SHARE_MEDIA.QQ == p2.mPlatform) {
					p2.mShowWord = "qq_text";
				} else if (SHARE_MEDIA.QZONE == p2.mPlatform) {
					p2.mShowWord = "qqzone_text";
				}
				Log.d( "mShowWord=" + p2.mShowWord);
			}
		}
		// Closes any earlier picker so that only one is ever shown.
		if (customShareDialog != null) {
			customShareDialog.dismiss();
			customShareDialog = null;
		}
		if(hasCopyUrl) {
			// Copy-URL entry, placed in slot 3.
			SnsPlatform snsPlatform = new SnsPlatform("copyurl");
			snsPlatform.mPlatform = SHARE_MEDIA.FLICKR;
			platformList.put(3,snsPlatform);
		}
		if(hasBrowser) {
			// Browser entry, placed in slot 4.
			SnsPlatform snsPlatform = new SnsPlatform("browser");
			snsPlatform.mPlatform = SHARE_MEDIA.TUMBLR;
			platformList.put(4,snsPlatform);
		}
		customShareDialog = CustomShareDialog.createDialog(activity,platformList,isDialog,type);
		// A null image leaves the dialog without a preview.
		if(shareImage!=null)
			customShareDialog.setShareImage(shareImage);
		customShareDialog.show();
		// The listener is attached after show(), so events only arrive once the dialog is visible.
		customShareDialog.setOnDialogEventListener(new CustomShareDialog.OnDialogEventListener() {
			@Override
			public void onCancel() {
				if(listener!=null){
					listener.onCancel();
				}
			}

			@Override
			public void onSelect(SHARE_MEDIA share_media) {
				// Fires for every entry, including copy URL and browser. The caller must handle
				// those two itself, since no share is started for them.
				if(listener!=null)
					listener.onSelect(share_media.ordinal());
				// TUMBLR and FLICKR stand for the browser and copy-url entries
				if (share_media != SHARE_MEDIA.TUMBLR && share_media != SHARE_MEDIA.FLICKR) {
					// If the app isn't installed, onNoInstall is reported and no share starts.
					if (mUMShareAPI.isInstall(activity, share_media)) {

						ShareAction shareAction=new ShareAction(activity);
						shareAction.setShareContent(mShareContent);
						shareAction.setPlatform(share_media);
						shareAction.setCallback(new UMShareListener() {
							@Override
							public void onStart(SHARE_MEDIA share_media) {
								// Each SDK callback closes the picker first, then forwards the
								// event with the platform's ordinal.
								customShareDialog.dismiss();
								if(listener!=null)
									listener.onStart(share_media.ordinal());
							}

							@Override
							public void onResult(SHARE_MEDIA share_media) {
								customShareDialog.dismiss();
								if(listener!=null)
									listener.onComplete(share_media.ordinal());
							}

							@Override
							public void onError(SHARE_MEDIA share_media, Throwable throwable) {
								customShareDialog.dismiss();
								if(listener!=null)
									listener.onError(share_media.ordinal(),throwable.getMessage());
							}

							@Override
							public void onCancel(SHARE_MEDIA share_media) {
								customShareDialog.dismiss();
								if(listener!=null)
								listener.onCancel();
							}
						});
						shareAction.share();
					} else {
						if(listener!=null)
							listener.onNoInstall(share_media.ordinal());
					}
					// Closes the picker right away, whether a share was launched or onNoInstall
					// was reported.
					customShareDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Accepts the keys "wechat", "wxfriend" and "weibo". Any other key, including "" or "qq",
	 * opens the picker without a preview image instead.
	 */
	public void shareTo(Activity activity, String shareto, boolean hasCopyUrl, boolean hasBrowser, boolean isDialog, int type, final OnShareListener listener){
		ShareAction shareAction=new ShareAction(activity);
		shareAction.setShareContent(mShareContent);
		SnsPlatform platform=null;
		Map<SHARE_MEDIA,PlatformConfig.Platform> configs=PlatformConfig.configs;
		switch (shareto){
			case "wechat":
				// If the target app is missing, onNoInstall fires with that platform's ordinal and
				// the method returns without sharing.
				if (mUMShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
					platform=configs.get(SHARE_MEDIA.WEIXIN).getName().toSnsPlatform();
				}else{
					if(listener!=null)
						listener.onNoInstall(SHARE_MEDIA.WEIXIN.ordinal());
					return;
				}
				break;
			case "wxfriend":
				if (mUMShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN_CIRCLE)) {
					platform=configs.get(SHARE_MEDIA.WEIXIN_CIRCLE).getName().toSnsPlatform();
				}else{
					if(listener!=null)
						listener.onNoInstall(SHARE_MEDIA.WEIXIN_CIRCLE.ordinal());
					return;
				}
				break;
			case "weibo":
				if (mUMShareAPI.isInstall(activity, SHARE_MEDIA.SINA)) {
					platform=configs.get(SHARE_MEDIA.SINA).getName().toSnsPlatform();
				}else{
					if(listener!=null)
						listener.onNoInstall(SHARE_MEDIA.SINA.ordinal());
					return;
				}
				break;
			default:
				openSharePane(activity,hasCopyUrl,hasBrowser,isDialog,type,null,listener);
				return;
		}
		// Only the SHARE_MEDIA value of the looked-up SnsPlatform is used.
		shareAction.setPlatform(platform.mPlatform);
		// Unlike the picker path, these callbacks do not touch any dialog. They only relay events
		// to the listener.
		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
				if(listener!=null)
					listener.onStart(share_media.ordinal());
			}

			@Override
			public void onResult(SHARE_MEDIA share_media) {
				if(listener!=null)
					listener.onComplete(share_media.ordinal());
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				if(listener!=null)
					listener.onError(share_media.ordinal(),throwable.getMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				if(listener!=null)
					listener.onCancel();
			}
		});
		shareAction.share();
	}
	/**
	 * Every int argument is a SHARE_MEDIA ordinal. The copy-URL and browser entries arrive as the
	 * FLICKR and TUMBLR ordinals through onSelect.
	 */
	public interface OnShareListener {
		void onStart(int shareMedia);
		void onComplete(int shareMedia);
		void onError(int shareMedia, String errorMessage);
		void onNoInstall(int shareMedia);
		void onCancel();
		void onSelect(int shareMedia);
	}

}
