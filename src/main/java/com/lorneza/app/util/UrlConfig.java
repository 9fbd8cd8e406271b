/*
 * Holds the app's server base addresses, web page paths, and string constants used as keys and
 * values, plus a few static helpers that join a base address with a path. The private constructor
 * means it is used only through its static members. Each base address has dev, pre and production
 * variants; the getters return the production ones directly, except getFcApiUrl, which chooses
 * among them by SERVER_TYPE_DEFAULT. Paths containing %s are format templates whose placeholders
 * follow the order of their query keys.
 */
package com.lorneza.app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mobi.brisatia.mobile.logging.Log;

public class UrlConfig {
    /**
     * No instances can be made; everything here is static.
     */
    private UrlConfig() {
    }

    /**
     * These bases end with '/', so the relative paths below, which have no leading slash, can be
     * appended directly.
     */
    public static final String URL_DEV_TRADE_API = "https://dev-apitrade.broker.example/";
    public static final String URL_PRE_TRADE_API = "https://pre-apitrade.broker.example/";
    public static final String URL_TRADE_API = "https://apitrade.broker.example/";

    /**
     * Always returns the production stock address; URL_DEV_STOCK_API is not chosen here.
     */
    public static String getStockApiUrl() {
        return URL_STOCK_API;
    }

    public static final String URL_DEV_STOCK_API = "https://dev-apistock.broker.example/";
    public static final String URL_STOCK_API = "https://apistock.broker.example/";

    public static String getTradeApiUrl() {
        return URL_TRADE_API;
    }

    /**
     * A type of 2 maps to URL_T2 and 3 to URL_T3; any other value, including 0, 1 or a negative
     * number, falls back to URL_TRADE_API. ExchangeRepayUtil passes 2 for each of its requests.
     */
    public static String getServerUrl(int serverType) {
        switch (serverType) {
            case 2:
                return URL_T2;
            case 3:
                return URL_T3;
            default:
                return URL_TRADE_API;
        }
    }

    /**
     * Each of the T2 and T3 servers has production, dev and pre addresses, and getServerUrl
     * returns only the production ones.
     */
    private static final String URL_T2 = "https://t2.broker.example/";
    private static final String URL_DEV_T2 = "https://dev-t2.broker.example/";
    private static final String URL_PRE_T2 = "https://pre-t2.broker.example/";
    private static final String URL_T3 = "https://t3.broker.example/";
    private static final String URL_DEV_T3 = "https://dev-t3.broker.example/";
    private static final String URL_PRE_T3 = "https://pre-t3.broker.example/";

    /**
     * With SERVER_TYPE_DEFAULT fixed at 1, the switch reaches its default branch and returns
     * URL_FC_API; a value of -1 would give the dev address and 0 the pre address.
     */
    public static String getFcApiUrl() {
        switch (SERVER_TYPE_DEFAULT) {
            case -1:
                return URL_DEV_FC_API;
            case 0:
                return URL_PRE_FC_API;
            default:
                return URL_FC_API;
        }
    }

    /**
     * Unlike most bases here, the FC addresses have no trailing slash, so a path joined to them
     * needs its own leading '/'.
     */
    public static final String URL_DEV_FC_API = "https://dev-apifc.broker.example";
    public static final String URL_PRE_FC_API = "https://pre-apifc.broker.example";
    public static final String URL_FC_API = "https://apifc.broker.example";

    public static final String URL_DEV_FDFW_API = " https://dev-apifdfw.broker.example/";
    public static final String URL_CMS = "https://cms.broker.example/";

    /**
     * This is plain concatenation, so a path starting with '/' would produce a double slash after
     * the base's own trailing '/'. For example, PATH_FEEDBACK yields the mobile base followed by
     * "app-h5/module/feedback.html".
     */
    public static String getMobileUrl(String url) {
        return URL_MOBILE + url;
    }

    /**
     * PDF 浏览页地址，打开行情接口中的 PDF 文件；文件名为空时返回空串
     */
    public static String getPdfViewerUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // The viewer page is on the mobile host, while the PDF itself is fetched from the trade
        // API host.
        String viewerUrl = getMobileUrl(PATH_PDF_VIEWER);
        // The PDF address is the trade API base, then PATH_QUOTE_PDF, then the raw file name.
        String pdfUrl = getTradeApiUrl() + PATH_QUOTE_PDF + fileName;
        String encodedUrl = null;
        try {
            // Spaces become "%20" first, because URLEncoder alone would turn them into '+'. For
            // example, the file "a b.pdf" is encoded as
            // "https%3A%2F%2Fapitrade.broker.example%2Fquotes%2Fstock%2Fpdf%3Ffilename%3Da%2520b.pdf".
            encodedUrl = URLEncoder.encode(pdfUrl.replaceAll(" ", "%20"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("PDF", "getPdfViewerUrl encodeUrl error!", e);
        }
        // Because the PDF address was encoded as a whole, its own '?', '=' and '/' reach the
        // viewer as one value of the viewer's file parameter.
        return viewerUrl + encodedUrl;
    }

    public static final String URL_DEV_MOBILE = "https://dev-mobile.broker.example/";
    public static final String URL_MOBILE = "https://mobile.broker.example/";

    /**
     * Works like getMobileUrl but on URL_MOBILE_SECONDARY, which currently holds the same string
     * as URL_MOBILE.
     */
    public static String getMobileUrlTwo(String url) {
        return URL_MOBILE_SECONDARY + url;
    }

    public static final String URL_DEV_MOBILE_SECONDARY = "https://dev-mobile.broker.example/";
    public static final String URL_MOBILE_SECONDARY = "https://mobile.broker.example/";
    private static final String URL_TEST_MYCRM = "http://test-mycrm.broker.example/";
    private static final String URL_MYCRM = "https://mycrm.broker.example/";
    private static final String URL_DEV_TOUTIAO = "https://dev-toutiao.broker.example/";
    private static final String URL_TOUTIAO = "https://toutiao.broker.example/";
    private static final String URL_TEST_BULL_LIST = "https://tg.broker.example/test/bulllistman/index.html?bottomNvg=1";
    private static final String URL_BULL_LIST = "https://tg.broker.example/special/bulllistman/index.html?bottomNvg=1";

    /**
     * These getters return the production constants as they are, with no environment switch.
     */
    public static String getMycrmUrl() {
        return URL_MYCRM;
    }

    public static String getToutiaoUrl() {
        return URL_TOUTIAO;
    }

    public static String getBullListUrl() {
        return URL_BULL_LIST;
    }

    public static String getCmsUrl() {
        return URL_CMS;
    }

    /**
     * Both paths end with '=', so the caller appends the account type or video id straight after
     * them.
     */
    public static final String PATH_ACCOUNT_SERVICE = "app-h5/module/accountService.html?type=";// 开户
    public static final String PATH_VIDEO = "app-h5/module/video.html?vid=";// 视频地址

    //热门资讯网址
    public static final String PATH_NEWS = "news.html?market=%s&symbol=%s";//个股资讯
    /**
     * Both templates take market first and symbol second.
     */
    public static final String PATH_FINANCE = "app-h5/module/finance.html?market=%s&symbol=%s";//财经日历
    public static final String PATH_STOCK_INFO = "app-h5/module/stockInfo.html?market=%s&symbol=%s";
    /**
     * Sets the environment for getFcApiUrl: -1 is dev, 0 is pre, and any other value is
     * production.
     */
    public static final int SERVER_TYPE_DEFAULT = 1;

    public static final String PATH_APP_PREFIX = "broker";
    /**
     * The broker paths are relative, with no leading slash, to follow a base that ends in '/'.
     */
    public static final String PATH_SERVICE_INDEX = "broker/Service/index.html";
    public static final String PATH_STOCK_SCHOOL = "stockschool";// 证券学堂
    public static final String PATH_CONTACT = "broker/Contact/index.html";// 联系我们
    public static final String PATH_FEEDBACK = "app-h5/module/feedback.html"; //意见反馈
    public static final String PATH_ACCOUNT_INTRODUCTION = "broker/Account/introduction.html";
    public static final String PATH_ACCOUNT_DISCLAIMER = "broker/Account/disclaimer.html";
    /**
     * These detail paths differ only in their fixed id query value.
     */
    public static final String PATH_SERVICE_DETAIL_9 = "broker/Service/detail.html?id=9";
    public static final String PATH_SERVICE_DETAIL_67 = "broker/Service/detail.html?id=67";
    public static final String PATH_SERVICE_DETAIL_190 = "broker/Service/detail.html?id=190";
    public static final String PATH_SERVICE_DETAIL_191 = "broker/Service/detail.html?id=191";
    public static final String PATH_SERVICE_DETAIL_227 = "broker/Service/detail.html?id=227";
    public static final String PATH_SERVICE_DETAIL_108 = "broker/Service/detail.html?id=108";
    public static final String PATH_TRANSFER_QUICK_PAYMENT = "app/module/transferQuickPayment.html";// 转账快捷款项到帐说明
    public static final String PATH_REGAL_OTHERS = "app/module/regalOthers.html";
    public static final String PATH_REFUND_QUICK = "app/module/refundQuick.html";// 如何取回快捷款项
    public static final String PATH_AGREEMENT = "broker/Agreement/index.html";
    public static final String PATH_REPORT_DETAIL_EVENT_ID = "report-detail.html?eventid=";
    /**
     * getPdfViewerUrl joins PATH_PDF_VIEWER to the mobile host and PATH_QUOTE_PDF to the trade API
     * host.
     */
    public static final String PATH_PDF_VIEWER = "pdf/web/viewer.html?file=";// PDF浏览
    public static final String PATH_QUOTE_PDF = "quotes/stock/pdf?filename=";// PDF文件

    //顾问投顾服务
    public static final String PATH_ZI_DETAILS = "consultfq/tougu-h5/dist/index.html#/zidetails?rid=%s";//顾问详情
    /**
     * Takes one placeholder, the event id.
     */
    public static final String PATH_REPORT_DETAIL_FORMAT = "report-detail.html?eventId=%s";
    public static final String PATH_ADVISER_ARTICLE = "adviser/article.html?article_id=%s";
    /**
     * Takes two placeholders in order: the article id, then the color preference value.
     */
    public static final String PATH_TG_CONSULT = "consultfq/tougu-h5/dist/index.html#/tgconsult?article_id=%s&preferRedUptrendGreenDowntrend=%s";

    public static final String PATH_OPEN_ACCOUNT_STATUS = "OpenAccount/status";// 开户审核状态
    public static final String PATH_EIPO = "app-h5/module/EIPO.html"; //eipo

    public static final String PATH_REPORT_FORMAT = "report.html?market=%s&symbol=%s";
    /**
     * Takes three placeholders: market, symbol, exchange. PATH_ETF_ANALYSIS takes only two,
     * exchange then symbol, so the arguments differ depending on which template is picked.
     */
    public static final String PATH_STOCK_MAIN_INFO = "app-h5/module/stockMainInfo.html?market=%s&symbol=%s&exchange=%s";//个股
    public static final String PATH_ETF_ANALYSIS = "app-h5/module/ETF_analysis.html?exchange=%s&symbol=%s";//etf
    public static final String PATH_STOCK_BASE_INFO = "app-h5/module/stockBaseInfo.html?market=%s&symbol=%s";//个股
    public static final String PATH_ETF_BRIEF = "app-h5/module/ETF_brief.html?market=%s&symbol=%s";

    /**
     * A marketType of "1" picks the ETF analysis template, and any other value picks the stock
     * main info template; the caller must format the result with the arguments that template
     * expects. Calling equals on marketType means a null argument throws NullPointerException.
     */
    public static String getEtfAnalysisOrMainInfoPath(String marketType) {
        if (marketType.equals("1")) {
            return UrlConfig.PATH_ETF_ANALYSIS;
        } else {
            return UrlConfig.PATH_STOCK_MAIN_INFO;
        }
    }
    /**
     * Both templates take market then symbol, so the same arguments fit either one; a null
     * marketType throws here too.
     */
    public static String getEtfBriefOrBaseInfoPath(String marketType) {
        if (marketType.equals("1")) {
            return UrlConfig.PATH_ETF_BRIEF;
        } else {
            return UrlConfig.PATH_STOCK_BASE_INFO;
        }
    }
    /**
     * These strings begin with a dot and have no scheme, so they are tails of a host and path, not
     * full addresses.
     */
    public static final String DOMAIN_DETAIL_SUFFIX = ".broker.example/detail.html?";
    public static final String DOMAIN_APP_H5_SUFFIX = ".broker.example/app-h5/module";
    public static final String DOMAIN_REPORT_DETAIL_SUFFIX = ".broker.example/report-detail.html?";
    /**
     * These start with '/' and end with '?', so they follow a host directly and a query string is
     * appended after them.
     */
    public static final String PATH_STOCK_ANNOUNCEMENT_DETAIL = "/stockweb/stock/announcement/detail?";
    public static final String PATH_PDF_VIEWER_PREFIX = "/pdf/web/viewer.html?";

    public static final String URL_DEV_OPEN_API = "https://dev-open.broker.example/";
    public static final String URL_PRE_OPEN_API = "https://pre-open.broker.example/";
    public static final String URL_OPEN_API = "https://open.partner.example/";
    public static String getOpenUrl() {
        return URL_OPEN_API;
    }

    /**
     * Joins path and token without any encoding; for example, PATH_OPEN_ACCOUNT_STATUS with token
     * "abc" gives the open base followed by "OpenAccount/status?token=abc".
     */
    public static String getOpenUrlWithToken(String path, String token){
        return getOpenUrl() + path + "?token=" + token;
    }
    public static final String PATH_OPEN_ACCOUNT_AGREEMENT = "OpenAccount/agreement"; // 开户协议
    /**
     * Built when the class loads by appending a PDF path to PATH_PDF_VIEWER, so the viewer's file
     * parameter is already filled in; the result is relative and has no host.
     */
    public static final String PATH_HK_ACCOUNT_BOOK = PATH_PDF_VIEWER + "/pdf/pdf/hkaccbook.pdf"; //开户指南
    public static final String PATH_OPEN_ACCOUNT_W8BEN = "OpenAccount/w8ben"; // W-8BEN 表格
    public static final String PATH_OPEN_ACCOUNT_FATCA = "OpenAccount/fatca"; // FATCA 表格
    public static final String PATH_OPEN_ACCOUNT_CRS = "OpenAccount/crs";// CRS表格
    public static final String PATH_OPEN_ACCOUNT_CSSQ = "OpenAccount/cssq";
    public static final String PATH_OPEN_ACCOUNT_CSTQ = "OpenAccount/cstq";
    public static final String PATH_OPEN_ACCOUNT_KHSQH = "OpenAccount/khsqh";
    public static final String PATH_OPEN_ACCOUNT_HSBCXY = "OpenAccount/hsbcxy"; //HSBC
    /**
     * Ends with "url=", so the target address is appended straight after it.
     */
    public static final String PATH_MESSAGE_READ = "broker/Message/read.html?url=";// 消息阅读
    /**
     * Takes two placeholders in order: the news id, then the url.
     */
    public static final String PATH_NEWS_DETAIL_FORMAT = "detail.html?news_id=%s&&url=%s";

    /**
     * 新浪财经网URL_SINA_CJ
     */
    public static final String URL_SINA_CJ = "https://cj.sina.com.cn";

    public static final String PATH_HK_PEOPLE_NOTICE = "app/HkPeopleNotice/index";

    // PREF
    public static final String PREF_UPGRADE_DATE = "UPGRADE_DATE";
    /**
     * From here on the constants are plain strings with no behaviour. Changing one changes the key
     * that every writer and reader of that value shares, so data stored or passed under the old
     * string would no longer be found.
     */
    public static final String PREF_UPGRADE_VERSION = "UPGRADE_VERSION";
    public static final String APP_TAG = "FDZQ";
    public static final String PREF_THEME_TYPE = "THEME_TYPE";
    public static final String PREF_THEME_RED_UP_GREEN_DOWN = "THEME_REDUPGREENDOWN";

    public static final String PREF_MESSAGE_PUSH = "MESSAGE_PUSH";//消息推送

    public static final String PREF_THEME_LANGUAGE = "THEME_LANGUAGE";
    // EXTRA
    public static final String EXTRA_WEB_URL = "web_url";
    /**
     * Values are stored and looked up by these exact strings, so both sides must use the same
     * constant.
     */
    public static final String EXTRA_WEB_TITLE = "web_title";
    public static final String EXTRA_WEB_SHARED = "web_shared";
    public static final String EXTRA_NOTICE_BMP = "notice_bmp";
    public static final String EXTRA_NOTICE_DELAY = "notice_delay";
    public static final String EXTRA_SELF_TIP = "self_tip";
    public static final String EXTRA_STOCK_EXPEND = "stock_expend";
    public static final String EXTRA_STOCK_LEFT_RIGHT = "stock_left_right";

    public static final String EXTRA_SHARE_TITLE = "share_title";
    public static final String EXTRA_SHARE_CONTENT = "share_content";
    public static final String EXTRA_SHARE_ICON = "share_icon";
    public static final String EXTRA_SHARE_URL = "share_url";
    public static final String EXTRA_LOGIN_TO = "login_to";
    public static final String EXTRA_LOGIN_MODULE = "login_module";
    public static final String EXTRA_LOGIN_EXTRAS = "login_extras";
    public static final String EXTRA_PUSH_TYPE = "push_type";

    /**
     * Keys in this group are compared by exact string, case included, so "Markets" and "market"
     * are different keys.
     */
    public static final String KEY_REPORT = "report";
    public static final String KEY_CLASS = "class";
    public static final String KEY_ARGS = "args";
    public static final String KEY_ACTION = "action";
    public static final String KEY_DEST_TAB = "destTab";
    public static final String KEY_CUR_TAB = "curTab";
    public static final String URL_SAXO_PASSWORD_RESET = "https://www.saxotrader.com/login/passwordreset/zh-CN";

    public static final String PREF_TIME_DEX = "timeDex";

    //EXTRA KEY,VALUE
    public static final String KEY_FRONT = "front";
    public static final String KEY_BACK = "back";
    public static final String KEY_IMAGE = "image";
    public static final String EXT_JPG = "jpg";

    /**
     * The value is a String, not a number, so it has to be compared with equals, not ==.
     */
    public static final String VALUE_NONE = "-1";

    //人脸识别
    public static final String KEY_FACE_ID_IDCARD = "faceID_idcard";
    public static final String KEY_FACE_ID_FACE = "faceID_face";
    public static final String KEY_FACE_IMG = "face_img";
    /**
     * The file name's extension matches EXT_JPG.
     */
    public static final String FILE_FACE_LIVENESS = "face_liveness.jpg";

    public static final String KEY_FILE = "file";
    public static final String KEY_NAME = "name";
    public static final String KEY_CARD_NUM = "card_num";
    public static final String KEY_NAME_ALT = "name";

    public static final String KEY_SYMBOL = "symbol";
    public static final String KEY_MARKET = "market";
    public static final String KEY_EXCHANGE = "exchange";
    public static final String KEY_EI = "ei";

    public static final String KEY_MSG_ID = "msgId";

    public static final String KEY_LOGIN = "login";
    public static final String KEY_MARKETS = "Markets";
    public static final String KEY_NEWS = "news";
    public static final String KEY_ORDER = "order";

    public static final String KEY_IPO_LIST = "ipoList";
    public static final String KEY_TYPE = "type";
    public static final String KEY_STOCK_DETAIL = "stock_detail";

    /**
     * An action name, compared as an exact string rather than a path.
     */
    public static final String ACTION_OPEN_WEB_VIEW = "openWebView"; // 打开web页面

    // IB app - 入金
    public static final String PATH_IB_DEPOSIT_CURRENCY_BANK= "app/module/ibDepositCurrencyBank.html";
    /**
     * The IB and saxo deposit pages are separate paths.
     */
    public static final String PATH_SAXO_DEPOSIT_CARD_STYLE= "app/module/saxoDepositCardStyle.html";

    public static final String PATH_GLOSSARY = "app-h5/module/glossary.html";
    public static final String PATH_CFD = "/app-h5/module/CFD.html";

    // IB app - 取款
    public static final String PATH_IB_DRAW_GUIDE= "app/module/ibDrawGuide.html";
    /**
     * Each draw guide has its own page, as with the deposit pages above.
     */
    public static final String PATH_SAXO_DRAW_GUIDE= "app/module/saxoDrawGuide.html";

    public static final String PATH_HK_DEPOSIT_CURRENCY_BANK = "app/module/hkDepositCurrencyBank.html";
    public static final String PATH_HK_DRAW_ENTRANCE = "app/module/hkDrawEntrance.html";

    public static final String PATH_COMPREHEND_SHORT_SALE = "app/module/comprehendShortSale.html";

    public static final String KEY_ID_CARD = "idcard";
    public static final String KEY_USER_INFO = "userinfo";
    public static final String KEY_WORK = "work";
    public static final String KEY_FINANCE = "finance";
    public static final String KEY_EXPERIENCE = "experience";
    public static final String KEY_RISK = "risk";
    public static final String KEY_SIGNATURE = "signature";
    /**
     * The six STATUS_ values are lowercase strings, and a server value must match one exactly to
     * be recognised.
     */
    public static final String STATUS_UNSUBMIT = "unsubmit";
    public static final String STATUS_SUBMITTED = "submitted";
    public static final String STATUS_AUDITABLE = "auditable";
    public static final String STATUS_MODIFIED = "modified";
    public static final String STATUS_REFUSED = "refused";
    public static final String STATUS_PASSED = "passed";
    public static final String KEY_STREAM = "stream";
    public static final String KEY_ENTRANCE = "entrance";
    public static final String KEY_OPEN_ACCOUNT_STEP_STATUS = "open_account_step_status";
    public static final String KEY_IDCARD_IMG = "idcardImg";

    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * Each message id key has its own string, so read state for one message kind is kept apart
     * from the others.
     */
    public static final String KEY_TRADE_REMIND_MESSAGE_ID = "tradeRemid_messageid";
    public static final String KEY_HOT_POINT_MESSAGE_ID = "hotpo_messageid";
    public static final String KEY_NOTICE_REMIND_MESSAGE_ID = "noticeRemid_messageid";
    public static final String KEY_NOTICE_ADVERT_MESSAGE_ID = "noticeAdvert_messageid";
    public static final String KEY_NOTICE_QUOTE_MESSAGE_ID = "noticeQuote_messageid";
    public static final String KEY_NOTICE_SAXO_MESSAGE_ID = "noticeSaxo_messageid";

    //开机启动图
    public static final String KEY_STARTUP_LOGO_NAME = "startup_logo_picture_name";
    /**
     * The three startup keys share the "startup_logo_picture" stem and differ only in their
     * endings.
     */
    public static final String KEY_STARTUP_LOGO_PICTURE = "startup_logo_picture";
    public static final String KEY_STARTUP_LOGO_CLICK_URL = "startup_logo_picture_click_url";

    //首页交易资产显示
    public static final String KEY_TRADE_ASSET_VISIBLE = "trade_asset_visiable";

}
