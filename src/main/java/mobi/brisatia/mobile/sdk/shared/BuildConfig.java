package mobi.brisatia.mobile.sdk.shared;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mobi.brisatia.mobile.sdk.shared";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
  public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
}
