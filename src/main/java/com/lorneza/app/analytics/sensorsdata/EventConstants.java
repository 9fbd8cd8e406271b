/*
 * Builds the property objects that go with analytics events, and holds the string constants used
 * as event names and property values. Each builder makes a new JSONObject, puts its arguments
 * under fixed keys and returns it. If a JSONException occurs it is logged under TAG and the partly
 * filled object is still returned, so a builder never returns null. Beyond their arguments, only
 * channelInfo (app meta-data) and userInfo (account manager and theme factory) read anything. Two
 * lookups turn a tab index into a category label, and a nested enum carries labels for order entry
 * points.
 */
package com.lorneza.app.analytics.sensorsdata;

import android.content.Context;
import android.text.TextUtils;

import com.lorneza.app.AccountManager;
import com.lorneza.app.model.user.User;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pure holder of static members: builders, lookups and constants share no mutable state, so calls
 * can come in any order and each result belongs to its caller alone.
 */
public class EventConstants {
    /**
     * Private so the class cannot be instantiated; every member is reached statically.
     */
    private EventConstants() {
    }

    /**
     * Log tag passed to Log.e by every catch block below, so all JSON failures from these builders
     * are grouped under one tag.
     */
    static final String TAG = "EventConstants";
    /*公共*/
    public static JSONObject channelInfo(Context context) {
        JSONObject properties = new JSONObject();
        try {
            // Reads the channel from the application's manifest meta-data under the given key. The
            // same text is also held in UMENG_CHANNEL below, but this line passes its own literal,
            // so changing the constant does not change what is read here.
            String channel = DeviceInfo.getAppStringMetaData(context, "UMENG_CHANNEL");
            // On Android's org.json a null value removes the key rather than storing null, so when
            // no meta-data entry is found the result is an empty object instead of {"channel":
            // null}.
            properties.put("channel", channel);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Flattens the user's profile, plus two device settings, into one property object. The user
     * must be non-null: a null user throws NullPointerException at the first getter, and only
     * JSONException is caught here.
     */
    public static JSONObject userInfo(Context context,User user) {
        JSONObject properties = new JSONObject();
        try {
            // Each getter result goes in as it is returned; any getter that returns null leaves
            // its key out of the result rather than adding a null entry.
            properties.put("broker", user.getBroker());
            // The key account_type is filled from the broker name, not from any field named type,
            // so analysis keyed on account_type sees broker names.
            properties.put("account_type", user.getBroker_name());
            properties.put("hkLevel",user.getLevel());
            properties.put("nickname",user.getNickname());
            properties.put("process",user.getProcess());
            properties.put("uid",user.getUid());
            properties.put("suid",user.getSuid());
            properties.put("username",user.getFull_name());
            properties.put("email",user.getEmail());
            properties.put("mobile",user.getMobile());
            properties.put("advisorId",user.getAdviser_id());
            properties.put("tradeId",user.getTrade_account());
            // Theme type 0 is recorded as "Black" and every other value as "White"; for example a
            // default theme type of 1 or 2 both give "White".
            properties.put("skin",ThemeFactory.instance().getDefaultThemeType()==0?"Black":"White");
            // The fingerprint token itself never goes into the properties; only whether one is
            // present is recorded.
            String fingerprint=AccountManager.getInstance(context).getFingerprintToken();
            // TextUtils.isEmpty is true for both null and "", so a missing or empty token gives
            // "Off" and any other token gives "On".
            properties.put("fingerprint",!TextUtils.isEmpty(fingerprint)?"On":"Off");

        } catch (JSONException e) {
            // Any put that already ran stays in the object; if, say, the email put failed, broker
            // through username would be kept and mobile onward would be missing.
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //渠道信息
    public static final String UMENG_CHANNEL = "UMENG_CHANNEL";
    /**
     * Same shape as channelInfo, but takes the channel directly instead of reading meta-data, so
     * callers that already know the channel skip the manifest lookup.
     */
    public static JSONObject channelProperties(String channel) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("channel", channel);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * With a literal key and a boolean value put cannot fail, so the result always holds exactly
     * one is_success entry.
     */
    public static JSONObject successProperties(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * A null trade_id yields an empty object, because put with a null value removes the key
     * instead of storing null.
     */
    public static JSONObject tradeIdProperties(String trade_id){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_id", trade_id);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    /**
     * Five keys in one object; turnover_flag is free text while turnover_status is a boolean, so a
     * call like ("A1", "trade", "00700", "buy", true) gives turnover_status true, not "true".
     */
    public static JSONObject tradeAccountTurnover(String trade_account,String entrance,String contract,String turnover_flag,boolean turnover_status){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("entrance", entrance);
            properties.put("contract", contract);
            properties.put("turnover_flag", turnover_flag);
            // Booleans go in as JSON booleans, not strings, so readers must test them as
            // true/false rather than comparing text.
            properties.put("turnover_status", turnover_status);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * The only builder here that takes a double, which makes it the one most likely to reach its
     * catch block.
     */
    public static JSONObject tradeCapitalTransfer(String trade_account,String method,String currency,double amount,boolean capital_state){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("method", method);
            properties.put("currency", currency);
            // put with a double throws for NaN or infinity; with amount NaN the object keeps
            // trade_account, method and currency, and both amount and the later capital_state are
            // missing.
            properties.put("amount", amount);
            properties.put("capital_state", capital_state);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Records which control was clicked for a trade account; a null trade_account leaves only
     * click_name, e.g. (null, "x") gives {"click_name":"x"}.
     */
    public static JSONObject tradeAccountClick(String trade_account,String click_name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Produces exactly the same keys and values as tradeAccountClick; the two differ only by name,
     * so each event keeps its own call site.
     */
    public static JSONObject tradeAccountClickDetail(String trade_account,String click_name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * All five values are strings, so status and cycle arrive as given text; with string values
     * and literal keys put cannot throw here.
     */
    public static JSONObject tradeAccountCurrencyStatusCycle(String trade_account,String click_name,String currency,String status,String cycle){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("click_name", click_name);
            properties.put("currency", currency);
            properties.put("status", status);
            properties.put("cycle", cycle);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Two-key object pairing a product type with a market; either key is absent when its argument
     * is null.
     */
    public static JSONObject productMarket(String product_type,String market){
        JSONObject properties = new JSONObject();
        try {
            properties.put("product_type", product_type);
            properties.put("market", market);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Keys are written in the order market, contract, entrance; this order has no effect on
     * lookups, only on how the object prints.
     */
    public static JSONObject marketContractEntrance(String market,String contract,String entrance){
        JSONObject properties = new JSONObject();
        try {
            properties.put("market", market);
            properties.put("contract", contract);
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * One of several builders that produce a single entrance key; entranceOnly, entrancePage,
     * repayment, currencyExchange, newShareSubscription and tradeOrderDetail build the same shape.
     */
    public static JSONObject entranceProperties(String entrance){
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject sortType(String sort_type){
        // Single sort_type key; the value is taken as given, with no check against any list of
        // sort names.
        JSONObject properties = new JSONObject();
        try {
            properties.put("sort_type", sort_type);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Pairs the open-account type with the screen it was started from; the VALUE_OPEN_ACCOUNT_*
     * constants below are strings of this kind.
     */
    public static JSONObject openAccountType(String open_account_type,String entrance){
        JSONObject properties = new JSONObject();
        try {
            properties.put("open_account_type", open_account_type);
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject idcardArea(String Idcard_area){
        // The key is written with a capital I, matching EVENT_IDCARD_AREA; key names are
        // case-sensitive, so lowering it would create a different property.
        JSONObject properties = new JSONObject();
        try {
            properties.put("Idcard_area", Idcard_area);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject idcardPornFailure(String idcard_porn,String failure_reason,boolean is_success){
        // The key for failure_reason is stored as "Ufailure_reason", not "failure_reason";
        // anything reading this event must use the stored spelling.
        JSONObject properties = new JSONObject();
        try {
            properties.put("idcard_porn", idcard_porn);
            properties.put("Ufailure_reason", failure_reason);
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject shootDuration(String shoot_duration,boolean is_submit,boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            // Duration arrives as a string and is stored as text under the capitalised key
            // "Shoot_duration", so numeric sums over it need the text converted first.
            properties.put("Shoot_duration", shoot_duration);
            properties.put("is_submit", is_submit);
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject loginSuccess(boolean is_success){
        // loginSuccess, registerSuccess, orderSuccess, transferSuccess, modifySuccess,
        // exchangeSuccess, stockSuccess and fundSuccess all return the same {"is_success": value}
        // shape as successProperties; only the event they are sent with differs.
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject registerSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject orderSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject transferSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject modifySuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject exchangeSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject stockSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject fundSuccess(boolean is_success){
        JSONObject properties = new JSONObject();
        try {
            properties.put("is_success", is_success);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject modifyContent(String modify_content){
        // Stores the given text under modify_content without trimming or checking it; an empty
        // string is kept as an empty value, while null drops the key.
        JSONObject properties = new JSONObject();
        try {
            properties.put("modify_content", modify_content);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject popupButton(String p_button){
        // popupButton and popupButtonClick both write the single key p_button, so their results
        // are identical for the same argument.
        JSONObject properties = new JSONObject();
        try {
            properties.put("p_button", p_button);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject popupButtonClick(String p_button){
        JSONObject properties = new JSONObject();
        try {
            properties.put("p_button", p_button);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject productName(String name){
        // productName, itemName, displayName, accountName, stockName, tradeSwitch, newShareSwitch,
        // tradeRefresh and newsRefresh all build {"name": value}; the event name sent alongside is
        // what tells them apart.
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject entranceOnly(String entrance){
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject listTypeClick(String list_type,String click_name){
        // Two keys, list_type then click_name; with only string values and literal keys, put
        // cannot throw, so the catch is never reached in practice.
        JSONObject properties = new JSONObject();
        try {
            properties.put("list_type", list_type);
            properties.put("click_name", click_name);

        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject itemName(String name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject listType(String list_type){
        JSONObject properties = new JSONObject();
        try {
            properties.put("list_type", list_type);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject entrancePage(String entrance){
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject displayName(String name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject accountName(String name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject stockName(String name){
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject refreshPage(String refresh_page) {
        // Single refresh_page key; VALUE_REFRESH_OPTIONAL, VALUE_REFRESH_FEATURED and
        // VALUE_REFRESH_MARKET are strings suited to this value.
        JSONObject properties = new JSONObject();
        try {
            properties.put("refresh_page", refresh_page);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //无参数事件
    public static JSONObject stockRefresh() {
        // Events without properties still get a fresh empty JSONObject on every call, so a caller
        // that adds keys to one result does not affect any other event.
        return new JSONObject();
    }
    public static JSONObject stockDropRefresh() {
        return new JSONObject();
    }
    public static JSONObject stockViewOptional() {
        return new JSONObject();
    }
    //事件参数
    public static JSONObject marketContractPair(String market,String contract) {
        // Same market and contract keys as marketContractEntrance, without the entrance key.
        JSONObject properties = new JSONObject();
        try {
            properties.put("market", market);
            properties.put("contract", contract);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject searchPage(String search_page) {
        // Single search_page key naming where a search was opened.
        JSONObject properties = new JSONObject();
        try {
            properties.put("search_page", search_page);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //无参数事件
    public static JSONObject stockUnfoldData() {
        // Each of the no-argument builders from here to stockShare returns a new empty object;
        // they exist so every event has a matching builder method.
        return new JSONObject();
    }
    public static JSONObject stockConversionRmb() {
        return new JSONObject();
    }
    public static JSONObject stockCheckQuotation() {
        return new JSONObject();
    }
    public static JSONObject stockBuy() {
        return new JSONObject();
    }
    public static JSONObject stockSell() {
        return new JSONObject();
    }
    public static JSONObject stockAddOptional() {
        return new JSONObject();
    }
    public static JSONObject stockCancelOptional() {
        return new JSONObject();
    }
    public static JSONObject stockShare() {
        return new JSONObject();
    }
    //事件参数
    public static JSONObject viewStockCompanyAction(String click_name) {
        // viewStockCompanyAction, stockFinancingHints and stockGraphEnlarge, and the many later
        // one-argument builders, all write just {"click_name": value}.
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject stockFinancingHints(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    //事件参数
    public static JSONObject stockGraphEnlarge(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    //事件参数
    public static JSONObject quoteSelectEvent(String see_type,String market,String contract,String select_method,String select_parameter,String select_parameter1) {
        // Six keys; select_parameter and select_parameter1 are separate properties, so a second
        // parameter must be passed in the last argument rather than appended to the first.
        JSONObject properties = new JSONObject();
        try {
            properties.put("see_type", see_type);
            properties.put("market", market);
            properties.put("contract", contract);
            properties.put("select_method", select_method);
            properties.put("select_parameter", select_parameter);
            properties.put("select_parameter1", select_parameter1);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    // 注册
    public static final String EVENT_REGISTER = "register";
    /**
     * EVENT_ strings are event names and VALUE_ strings are property values; they are plain
     * constants and nothing in this class ties a given value to a given event.
     */
    public static final String EVENT_ENTER_PHONE = "enter_phone";
    public static final String EVENT_REGISTER_GET_CODE = "register_get_code";
    public static final String EVENT_ENTER_CODE = "enter_code";
    public static final String EVENT_SET_LOGIN_PS = "set_login_ps";
    public static final String EVENT_SET_PS_AGAIN = "set_ps_again";
    public static final String EVENT_REGISTER_OK = "register_ok";
    public static final String EVENT_LEAVE_USERID = "leave_userid";
    public static final String EVENT_LOGIN_TRADE_USERID = "login_trade_userid";

    public static final String EVENT_CANCEL = "cancel";

    public static final String EVENT_TRADE_FUND = "trade_fund";
    public static final String EVENT_SEE_CANCEL = "see_cancel";
    public static final String EVENT_SEE_HISTORY = "see_history";
    public static final String EVENT_SEE_TRADE_FUND = "see_trade_fund";
    public static final String EVENT_VIEW_CONTACT_PRICE = "view_contact_price";

    /**
     * SOURCE_ labels name list origins; several equal later VALUE_ constants (SOURCE_OPTIONAL
     * equals VALUE_REFRESH_OPTIONAL, SOURCE_FEATURED_US equals VALUE_FEATURED_US_LIST), so compare
     * by value and these cannot be told apart.
     */
    public static final String SOURCE_FEATURED = "精选";
    public static final String SOURCE_FEATURED_HK = "精选港股";
    public static final String SOURCE_FEATURED_US = "精选美股";
    public static final String SOURCE_OPTIONAL = "自选";
    public static final String SOURCE_OPTIONAL_HK = "自选港股";
    public static final String SOURCE_OPTIONAL_US = "自选美股";
    public static final String SOURCE_OPTIONAL_SH_SZ = "自选沪深";
    public static final String SOURCE_MARKET_HK = "市场港股";
    public static final String SOURCE_MARKET_US = "市场美股";

    // 添加自选/删除自选/置顶/拖动
    public static final String EVENT_ADD_OPTIONAL = "add_optional";
    /**
     * Same text as VALUE_DELETE_SEARCH, so a recorded value alone does not show whether the search
     * came from adding or deleting.
     */
    public static final String VALUE_ADD_SEARCH = "搜索";
    public static final String EVENT_DELETE_OPTIONAL = "delete_optional";
    public static final String VALUE_DELETE_EDIT_OPTIONAL = "编辑自选";

    public static final String VALUE_DELETE_SEARCH = "搜索";
    public static final String EVENT_SORT_OPTIONAL = "sort_optional";
    /**
     * Same text as VALUE_LONG_PRESS_TOP, so sorting to top and the long-press top action record
     * identical values.
     */
    public static final String VALUE_SORT_TOP = "置顶";
    public static final String VALUE_SORT_DRAG = "拖动";

    public static final String EVENT_OPEN_ACCOUNT = "open_account";
    public static final String VALUE_OPEN_ACCOUNT_H5_PAGE = "H5页";
    public static final String VALUE_OPEN_ACCOUNT_TRADE_MODULE = "交易模块";
    public static final String VALUE_OPEN_ACCOUNT_MINE = "我的";

    // 港股开户流程埋点
    public static final String VALUE_IPO = "ipo";
    /**
     * Equals the property key written by idcardArea, so the event name and its single property
     * share one spelling.
     */
    public static final String EVENT_IDCARD_AREA = "Idcard_area";
    public static final String VALUE_AREA_MAINLAND_CHINA = "中国大陆";
    public static final String VALUE_AREA_HONG_KONG = "中国香港";
    public static final String VALUE_AREA_OTHER = "其他国家/地区";
    public static final String EVENT_IDCARD_UPLOAD = "Idcard_upload";
    public static final String VALUE_IDCARD_FRONT = "正面";
    public static final String VALUE_IDCARD_BACK = "反面";
    public static final String EVENT_SHOOT_VIDEO = "Shoot_video";
    public static final String EVENT_IDCARD_IDENTIFY = "Idcard_identify";
    public static final String EVENT_PERSONAL_INFORMATION = "Personal_information";
    public static final String EVENT_EMPLOYMENT_STATUS = "Employment_status";
    public static final String EVENT_FINANCIAL_STATUS = "Financial_status";
    public static final String EVENT_INVESTMENT_EXPERIENCE = "Investment_experience";
    public static final String EVENT_IDENTITY_DISCLOSURE = "Identity_disclosure";
    public static final String EVENT_CUSTOMER_SIGNATURE = "Customer_Signature";
    /**
     * The event name is the string shown, including its spelling; renaming the constant is safe,
     * but changing the text changes the recorded event.
     */
    public static final String EVENT_IMMEDIATE_STOCKS = "Immediatel_stocks";

    public static final String EVENT_MODIFY = "Modify";
    public static final String EVENT_POPUPS_APP = "Popups_app";
    public static final String VALUE_CLOSE_BUTTON = "关闭按钮";
    public static final String EVENT_BOOTPAGE_APP = "Bootpage_app";
    public static final String VALUE_SKIP_BUTTON = "跳过按钮";
    public static final String VALUE_NO_CLICK = "无点击";

    public static final String EVENT_TAB = "tab";

    public static final String EVENT_SEARCH = "search";
    public static final String VALUE_QUOTES_TAB = "行情tab";
    public static final String VALUE_HEADLINES_TAB = "头条tab";
    public static final String VALUE_TRADE_TAB = "交易tab";

    public static final String VALUE_STOCK_DETAIL_OPTIONAL = "个股详情-自选";
    public static final String VALUE_TRADE_PAGE = "交易页面";

    public static final String VALUE_HOME_TAB = "首页tab";

    // 自选列表长按动作
    public static final String EVENT_LONG_PRESS_STOCK = "long_press_stock";
    /**
     * Long-press action values; VALUE_LONG_PRESS_TOP repeats VALUE_SORT_TOP's text, as noted
     * above.
     */
    public static final String VALUE_LONG_PRESS_DELETE = "删除";
    public static final String VALUE_LONG_PRESS_TOP = "置顶";
    public static final String VALUE_LONG_PRESS_BATCH_EDIT = "批量编辑";

    public static final String EVENT_QUOTES_HEAD = "quotes_head";
    public static final String EVENT_QUOTES_DROP_REFRESH = "quotes_drop_refresh";
    public static final String EVENT_CHECK_STOCK = "check_stock";
    public static final String VALUE_POSITION_LIST = "持仓列表";
    public static final String VALUE_SEARCH_LIST = "搜索列表";
    public static final String EVENT_QUOTES_OPTIONAL_KIND = "quotes_optional_kind";
    public static final String EVENT_QUOTES_FEATURE_KIND = "quotes_feature_kind";
    public static final String EVENT_QUOTES_MARKET_KIND = "quotes_market_kind";
    public static final String EVENT_QUOTES_REFRESH = "quotes_refresh";

    /**
     * These three refresh values match the SOURCE_ and featured labels in text; the recorded
     * string, not the constant name, is what gets sent.
     */
    public static final String VALUE_REFRESH_OPTIONAL = "自选";
    public static final String VALUE_REFRESH_FEATURED = "精选";
    public static final String VALUE_REFRESH_MARKET = "市场";
    public static final String EVENT_STOCK_REFRESH = "stock_refresh";
    public static final String EVENT_STOCK_DROP_REFRESH = "stock_drop_refresh";
    public static final String EVENT_STOCK_VIEW_OPTIONAL = "stock_view_optional";
    public static final String EVENT_CHECK_STOCK_DETAILS = "check_stock_details";
    public static final String EVENT_QUOTES_SEARCH = "quotes_search";
    public static final String VALUE_TRADE = "交易";
    public static final String EVENT_STOCK_UNFOLD_DATA = "stock_unfold_data";
    public static final String EVENT_STOCK_CONVERSION_RMB = "stock_conversion_rmb";
    public static final String EVENT_STOCK_CHECK_QUOTATION = "stock_check_quotation";
    public static final String EVENT_STOCK_BUY = "stock_buy";
    public static final String EVENT_STOCK_SELL = "stock_sell";
    public static final String EVENT_STOCK_ADD_OPTIONAL = "stock_add_optional";
    public static final String EVENT_STOCK_CANCEL_OPTIONAL = "stock_cancel_optional";
    public static final String EVENT_STOCK_SHARE = "stock_share";

    public static final String EVENT_VIEW_STOCK_COMPANY_ACTION = "view_stock_companyaction";
    public static final String EVENT_STOCK_FINANCING_HINTS = "stock_financing_hints";
    public static final String EVENT_STOCK_GRAPH_ENLARGE = "stock_graph_enlarge";
    public static final String EVENT_VIEW_STOCK_GRAPH = "view_stock_graph";
    /**
     * Screen orientation values, landscape and portrait, for the stock graph event above.
     */
    public static final String VALUE_LANDSCAPE = "横屏";
    public static final String VALUE_PORTRAIT = "竖屏";
    public static final String EVENT_VIEW_STOCK_FUNDAMENTALS = "view_stock_fundamentals";
    public static final String EVENT_CHECK_AUTHORITY_HINTS = "check_authority_hints";
    /**
     * Four market-data permission values, two for each market, used with the authority hints event
     * above.
     */
    public static final String VALUE_HK_BMP = "港股bmp";
    public static final String VALUE_HK_LEVEL2 = "港股level2";
    public static final String VALUE_US_DELAYED = "美股延时";
    public static final String VALUE_US_LEVEL1 = "美股level1";

    public static final String EVENT_QUOTES_OPTIONAL_EDIT = "quotes_optional_edit";
    public static final String EVENT_QUOTE_STOCK_AD = "quote_stock_ad";
    public static final String EVENT_QUOTES_FEATURE_CHANGE = "quotes_feature_change";
    public static final String VALUE_RISE = "涨幅";
    public static final String VALUE_FALL = "跌幅";
    public static final String VALUE_FEATURED_CHINA_CONCEPT = "精选中概股";
    public static final String VALUE_FEATURED_US_LIST = "精选美股";
    public static final String VALUE_FEATURED_HK_LIST = "精选港股";
    public static final String VALUE_OPTIONAL_LIST = "自选列表";
    // 交易埋点
    public static final String EVENT_TRADE_DISPLAY_ASSETS = "trade_display_assets";
    public static final String VALUE_SHOW_FUNDS = "展示资金";
    public static final String VALUE_HIDE_FUNDS = "隐藏资金";
    // 切换交易货币
    public static final String EVENT_TRADE_SWITCH_CURRENCY = "trade_switch_currency";
    // 资产解读
    public static final String EVENT_TRADE_ASSET_INTERPRETATION = "trade_asset_interpretation";
    public static final String VALUE_TOTAL_ASSETS_TIP = "总资产提示";
    // 账户风险
    public static final String EVENT_TRADE_ACCOUNT_RISK = "trade_account_risk";
    public static final String VALUE_LIQUIDATION_RISK_TIP = "平仓风险提示";
    // 冻结资金解读
    public static final String EVENT_TRADE_FROZEN_FUNDS_INTERPRETATION = "trade_frozen_funds_interpretation";
    public static final String VALUE_FROZEN_FUNDS_TIP = "冻结资金提示";

    public static final String EVENT_CFD_VALUE = "cfd_value";
    public static final String EVENT_TRADE_SWITCH = "trade_switch";
    public static final String EVENT_ACCOUNT_ARREARS = "account_arrears";
    public static final String EVENT_TRADE_COMMON_FUNCTION = "trade_common_function";
    public static final String EVENT_REPAYMENT = "repayment";
    public static final String VALUE_ARREARS_POPUP = "是否有欠款弹窗";
    /**
     * Same text as VALUE_EXCHANGE_ACCOUNT_PAGE; repayment and exchange from the account page
     * record the same entrance string.
     */
    public static final String VALUE_REPAYMENT_ACCOUNT_PAGE = "账户页面";
    public static final String EVENT_CURRENCY_EXCHANGE = "currency_exchange";
    public static final String VALUE_COMMON_FUNCTION = "常用功能";
    public static final String VALUE_EXCHANGE_ACCOUNT_PAGE = "账户页面";
    public static final String EVENT_EXCHANGE_SUBMISSION = "exchange_submission";
    public static final String EVENT_ORIGINAL_CURRENCY_SWITCH = "original_currency_switch";
    public static final String EVENT_EXCHANGE_CURRENCY_SWITCH = "exchange_currency_switch";
    public static final String EVENT_SWAP_DETAILS_CYCLE = "swap_details_cycle";
    public static final String EVENT_STOCK_TRADE = "stock_trade";
    /**
     * Same text as TradeEnterType.Trade's label, and VALUE_QUOTES_ORDER_ENTRANCE matches
     * TradeEnterType.Detail; VALUE_POSITION_ORDER_ENTRANCE does not match TradePosition, whose
     * label is shorter.
     */
    public static final String VALUE_TRADE_ORDER_ENTRANCE = "交易下单入口";
    // 持仓下单入口
    public static final String VALUE_POSITION_ORDER_ENTRANCE = "持仓下单入口";
    // 行情下单入口
    public static final String VALUE_QUOTES_ORDER_ENTRANCE = "行情下单入口";
    // 下单提交
    public static final String EVENT_STOCK_TRADE_SUBMIT = "stock_trade_submit";
    // 底部功能点击
    public static final String EVENT_BOTTOM_FUNCTION = "bottom_function";
    public static final String VALUE_ORDER_BOOK = "盘口";
    public static final String VALUE_TIME_SHARING = "分时";
    public static final String VALUE_POSITION = "持仓";
    // 价格类型
    public static final String EVENT_TRADE_PRICE_TYPE = "trade_price_type";
    // 下单数量
    public static final String EVENT_TRADE_NUMBER = "trade_number";

    public static final String VALUE_QUANTITY = "数量";
    public static final String EVENT_TRADE_PRICE = "trade_price";
    public static final String VALUE_PRICE = "价格";
    public static final String EVENT_TRADE_POSITION = "trade_position";
    // 撤单
    public static final String EVENT_TRADE_REVOKE = "trade_revoke";
    public static final String EVENT_NEW_SHARE_SWITCH = "new_share_switch";
    public static final String EVENT_CHECK_PROSPECTUS = "check_prospectus";
    public static final String EVENT_NEW_SHARE_SUBSCRIPTION = "new_share_subscription";
    public static final String VALUE_TRADE_NEW_SHARE_SUBSCRIPTION = "交易-新股认购";
    public static final String VALUE_OPERATION_BANNER = "运营图";
    public static final String EVENT_NEW_SHARE_SUBMIT = "new_share_submit";
    public static final String EVENT_NEW_SHARE_POSITION = "new_share_position";
    // 资金明细
    public static final String EVENT_CAPITA_DETAILS_SWITCH = "capita_details_switch";
    public static final String EVENT_CAPITA_DETAILS_CURRENCY = "capita_details_currency";
    public static final String EVENT_CAPITA_DETAILS_STATE = "capita_details_state";
    public static final String EVENT_CAPITA_DETAILS_CYCLE = "capita_details_cycle";

    // 历史委托
    public static final String EVENT_HISTORICAL_ENTRUSTMENT = "historical_entrustment";
    public static final String EVENT_CANCEL_ORDER = "cancel_order";
    public static final String EVENT_ACCOUNT = "account";
    public static final String EVENT_FAST_DEPOSIT_FUNDS = "fast_deposit_funds";
    public static final String EVENT_FAST_EXTRACT_FUNDS = "fast_extract_funds";
    public static final String EVENT_TRANSFER_DEPOSIT_FUNDS = "transfer_deposit_funds";
    public static final String EVENT_TRANSFER_DEPOSIT_FUNDS_SUBMIT = "transfer_deposit_funds_submit";
    public static final String EVENT_TRANSFER_EXTRACT_FUNDS = "transfer_extract_funds";
    public static final String EVENT_TRANSFER_EXTRACT_FUNDS_SUBMIT = "transfer_extract_funds_submit";

    public static final String EVENT_PRESS_OWN_STOCK = "press_own_stock";
    public static final String EVENT_PRESS_PRESENT_ORDER = "press_present_order";
    public static final String EVENT_TRADE_REFRESH = "trade_refresh";
    public static final String VALUE_PULL_REFRESH = "下拉刷新";
    public static final String VALUE_REFRESH = "刷新";
    public static final String EVENT_TRADE_MARQUEE = "trade_marquee";
    /**
     * VALUE_MARQUEE_CLICK and VALUE_SHASZA_MARQUEE_CLICK share text, as do the two close values,
     * so the two marquees are told apart only by event name.
     */
    public static final String VALUE_MARQUEE_CLICK = "点击";
    public static final String VALUE_MARQUEE_CLOSE = "关闭";
    public static final String EVENT_TRADE_LONG_MARGIN = "trade_long_margin";

    public static final String EVENT_TRADE_GOING_SHORT = "trade_going_short";
    public static final String EVENT_TRADE_UNNORMAL_PRICE = "trade_unnormal_price";
    public static final String EVENT_TRADE_UNNORMAL_NUMBER = "trade_unnormal_number";
    public static final String EVENT_TRADE_SHASZA_CLOSE = "trade_shasza_close";

    public static final String EVENT_TRADE_SHASZA_MARQUEE = "trade_shasza_marquee";
    public static final String VALUE_SHASZA_MARQUEE_CLICK = "点击";
    public static final String VALUE_SHASZA_MARQUEE_CLOSE = "关闭";
    public static final String EVENT_TRADE_POSITIONS_CANCEL = "trade_positions_cancel";
    public static final String EVENT_TRADE_POSITIONS_IPO = "trade_positions_ipo";
    public static final String EVENT_TRADE_POSITIONS_DETAILS = "trade_positions_details";
    public static final String EVENT_TRADE_POSITIONS_ENTRUST = "trade_positions_entrust";
    public static final String EVENT_TRADE_POSITIONS_DEPOSIT = "trade_positions_deposit";
    public static final String EVENT_TRADE_POSITIONS_WITHDRAW = "trade_positions_withdraw";

    // 直播间
    public static final String EVENT_JOIN_LIVE_ROOM = "join_live_room";
    public static final String EVENT_CHECK_LIVE_ROOM = "check_live_room";

    public static final String EVENT_NEWS_REFRESH = "news_refresh";
    public static final String EVENT_USER_LIST = "user_list";
    public static final String EVENT_ABOUT_US = "about_us";
    public static final String EVENT_SETTING = "setting";
    public static final String EVENT_MESSAGE_CENTER = "message_center";

    public static final String EVENT_MESSAGE_TYPE = "message_type";
    public static final String EVENT_LOGIN_PAGE = "login_page";

    public static final String EVENT_MORE_SELECTED_SHARES = "more_selected_shares";
    public static final String EVENT_CHECK_SELECTED_SHARES = "check_selected_shares";
    public static final String EVENT_MORE_NEW_SHARE = "more_new_share";
    public static final String EVENT_CHECK_NEW_SHARE = "check_new_share";
    public static final String EVENT_MORE_FEATURED_VIDEOS = "more_featured_videos";
    public static final String EVENT_CHECK_FEATURED_VIDEOS = "check_featured_videos";
    public static final String EVENT_MORE_KEY_INFORMATION = "more_key_information";
    public static final String EVENT_CHECK_KEY_INFORMATION = "check_key_information";
    public static final String EVENT_CHECK_KEY_INFORMATION_STATE = "check_key_information_state";
    public static final String EVENT_COMMON_FUNCTION = "common_function";
    public static final String EVENT_CHECK_EXCLUSIVE_INVESTMENT = "check_exclusive_investment";
    public static final String EVENT_HOME_ADVERTISING_PROMOTION = "home_advertising_promotion";

    // 分享渠道
    public static final String VALUE_SHARE_WECHAT_FRIENDS = "微信好友";
    /**
     * Share channel values for the share event below; shareAppContent takes the channel in its
     * i_share argument.
     */
    public static final String VALUE_SHARE_WECHAT_MOMENTS = "微信朋友圈";
    public static final String VALUE_SHARE_SINA_WEIBO = "新浪微博";
    public static final String VALUE_SHARE_COPY_LINK = "复制链接";
    public static final String VALUE_SHARE_OPEN_IN_BROWSER = "浏览器打开";

    public static final String EVENT_SHARE_APP_CONTENT = "share_app_content";
    public static final String EVENT_MARKET_ADVERTISING = "market_advertising";
    public static final String EVENT_CLOSE_MARKET_ADVERTISING = "close_market_advertising";
    // 查看热门板块
    public static final String EVENT_CHECK_HOTBLOCK = "check_hotblock";
    // 订单详情
    public static final String EVENT_TRADE_ORDER_DETAIL = "trade_orderDetail";

    /**
     * Unlike most names here this event uses mixed case; the text is sent as is, so it must not be
     * normalised.
     */
    public static final String EVENT_ORDER_DETAIL_OPEN_PUSH_AUTHORITY_POPUP = "orderDetail_openPushAuthority_popUp";

    // 是否打开推送权限
    public static final String KEY_IS_PUSH_AUTHORITY_ON = "is_pushAuthority_on";

    /**
     * Maps a category tab index to its label with a switch; indices 0 to 4 each have a label, and
     * any other value, negative or too large, falls back to the label of index 0, e.g. 7 gives the
     * same result as 0.
     */
    public static String newsCategoryName(int newsCategoryIndex) {
        String categoryName;
        switch (newsCategoryIndex) {
            case 0:
                categoryName = "新闻";
                break;
            case 1:
                categoryName = "公告";
                break;
            case 2:
                categoryName = "分析";
                break;
            case 3:
                categoryName = "财务";
                break;
            case 4:
                categoryName = "简况";
                break;
            // The default repeats case 0, so this method never returns null or an empty label.
            default:
                categoryName = "新闻";
                break;
        }
        return categoryName;
    }

    /**
     * Name of the stock-details fundamentals tab at a position, in the order the tabs are added:
     * news, notice, main info, finance, base info. Other positions give an empty name.
     */
    public static String fundamentalsTabName(int position) {
        // The array is rebuilt on each call. Its order differs from newsCategoryName from index 2
        // on, so the same index can give different labels from the two lookups.
        String[] names = {"新闻", "公告", "简况", "财务", "资料"};
        // Out-of-range positions give "" instead of throwing; for example -1 and 5 both return "",
        // while 3 returns the fourth label.
        return position >= 0 && position < names.length ? names[position] : "";
    }

    /**
     * Three keys: market, contract and fundamentals, the last suited to a label from
     * fundamentalsTabName or newsCategoryName.
     */
    public static JSONObject marketContractFundamentals(String market,String contract,String fundamentals){
        JSONObject properties = new JSONObject();
        try {
            properties.put("market", market);
            properties.put("contract", contract);
            properties.put("fundamentals", fundamentals);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Single state key; checkKeyInformationState builds the same shape.
     */
    public static JSONObject stateProperties(String state) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Returns a new empty object for the optional-list edit event.
     */
    public static JSONObject quotesOptionalEdit() {
        return new JSONObject();
    }
    public static JSONObject tradeAccountContract(String trade_account,String contract){
        JSONObject properties = new JSONObject();
        try {
            properties.put("trade_account", trade_account);
            properties.put("contract", contract);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Two keys, change and list_type; VALUE_RISE and VALUE_FALL are change values of this kind.
     */
    public static JSONObject changeListType(String change,String list_type){
        JSONObject properties = new JSONObject();
        try {
            properties.put("change", change);
            properties.put("list_type", list_type);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeDisplayAssets(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeSwitchCurrency() {
        return new JSONObject();
    }
    public static JSONObject tradeAssetInterpretation(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeAccountRisk(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeFrozenFundsInterpretation(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject cfdValue() {
        return new JSONObject();
    }
    public static JSONObject tradeSwitch(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    /**
     * The boolean account_arrears is stored as a JSON boolean alongside the click_name text;
     * neither put can fail with these types.
     */
    public static JSONObject accountArrearsClick(boolean account_arrears, String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("account_arrears", account_arrears);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject tradeCommonFunction(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject repayment(String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject currencyExchange(String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    /**
     * Records the currency pair of an exchange, original first then target; passing them swapped
     * swaps the stored properties.
     */
    public static JSONObject originalExchangeCurrency(String original_currency, String exchange_currency) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("original_currency", original_currency);
            properties.put("exchange_currency", exchange_currency);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject originalCurrencySwitch(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject exchangeCurrencySwitch(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject swapDetailsCycle(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    /**
     * Like tradeAccountTurnover's entrance and turnover_flag, without account, contract or status.
     */
    public static JSONObject entranceTurnover(String entrance, String turnover_flag) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
            properties.put("turnover_flag", turnover_flag);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    /**
     * Five string keys; position is a string here, not a number, so callers pass it already
     * formatted.
     */
    public static JSONObject marketPriceContractPosition(String market, String price_type, String contract, String turnover_flag, String position) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("market", market);
            properties.put("price_type", price_type);
            properties.put("contract", contract);
            properties.put("turnover_flag", turnover_flag);
            properties.put("position", position);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject bottomFunction(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradePriceType(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject tradeNumber(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject tradePrice(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject tradePosition(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Same contract and turnover_flag keys as the larger turnover builders, without account or
     * entrance.
     */
    public static JSONObject contractTurnover(String contract,String turnover_flag) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("contract", contract);
            properties.put("turnover_flag", turnover_flag);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject newShareSwitch(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Uses the same account_type key that userInfo fills from the broker name, so both events
     * report this key.
     */
    public static JSONObject accountTypeContract(String account_type,String contract) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("account_type", account_type);
            properties.put("contract", contract);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    public static JSONObject newShareSubscription(String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Four keys for a new-share subscription: account type, contract, mode and position, all
     * stored as strings.
     */
    public static JSONObject accountTypeContractSubscription(String account_type,String contract,String subscription_mode,String position) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("account_type", account_type);
            properties.put("contract", contract);
            properties.put("subscription_mode",subscription_mode );
            properties.put("position",position );
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Single position key, stored as the given string.
     */
    public static JSONObject positionEvent(String position) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("position", position);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject capitaDetailsSwitch(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject capitaDetailsCurrency(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject capitaDetailsState(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject capitaDetailsCycle(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject historicalEntrustment(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject cancelOrder(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject accountClick(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * These six funds builders return new empty objects; the event name alone says which funds
     * action happened.
     */
    public static JSONObject fastDepositFunds() {
        return new JSONObject();
    }
    public static JSONObject fastExtractFunds() {
        return new JSONObject();
    }
    public static JSONObject transferDepositFunds() {
        return new JSONObject();
    }
    public static JSONObject transferDepositFundsSubmit() {
        return new JSONObject();
    }
    public static JSONObject transferExtractFunds() {
        return new JSONObject();
    }
    public static JSONObject transferExtractFundsSubmit() {
        return new JSONObject();
    }
    public static JSONObject pressOwnStock(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject pressPresentOrder(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeRefresh(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeMarquee(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeLongMargin(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeGoingShort(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeUnnormalPrice(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeUnnormalNumber(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeShaszaClose(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeShaszaMarquee(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * The trade_positions_* builders likewise return new empty objects with no properties.
     */
    public static JSONObject tradePositionsCancel() {
        return new JSONObject();
    }
    public static JSONObject tradePositionsIpo() {
        return new JSONObject();
    }
    public static JSONObject tradePositionsDetails() {
        return new JSONObject();
    }
    public static JSONObject tradePositionsEntrust() {
        return new JSONObject();
    }
    public static JSONObject tradePositionsDeposit() {
        return new JSONObject();
    }
    public static JSONObject tradePositionsWithdraw() {
        return new JSONObject();
    }
    /**
     * is_open is taken as a String, unlike the boolean flags elsewhere, so it is stored as text
     * such as "true" rather than a JSON boolean.
     */
    public static JSONObject joinLiveRoom(String live_room_name, String is_open, String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("live_room_name", live_room_name);
            properties.put("is_open", is_open);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject checkLiveRoom(String live_room_name, String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("live_room_name", live_room_name);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject newsRefresh(String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject userList(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject aboutUs(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject setting(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Stores entrance as text and is_new_message as a JSON boolean.
     */
    public static JSONObject messageCenter(String entrance, boolean is_new_message) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
            properties.put("is_new_message", is_new_message);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject messageType(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject loginPage(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject moreSelectedShares() {
        return new JSONObject();
    }
    /**
     * Four keys; tag is stored next to name, so commonFunction's name-plus-tag shape is a subset
     * of this one.
     */
    public static JSONObject checkSelectedShares(String market, String contract, String name, String tag) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("market", market);
            properties.put("contract", contract);
            properties.put("name", name);
            properties.put("tag", tag);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject moreNewShare() {
        return new JSONObject();
    }
    /**
     * Three string keys; title, state and name, any of which is dropped when null.
     */
    public static JSONObject checkNewShare(String title, String state, String name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("title", title);
            properties.put("state", state);
            properties.put("name", name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject moreFeaturedVideos() {
        return new JSONObject();
    }
    public static JSONObject checkFeaturedVideos(String title, String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("title", title);
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject moreKeyInformation() {
        return new JSONObject();
    }
    /**
     * Same keys as checkNewShare's state and title, with entrance instead of name.
     */
    public static JSONObject checkKeyInformation(String state, String title, String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
            properties.put("title", title);
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject checkKeyInformationState(String state) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("state", state);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Two keys, name and tag; the smallest of the name-plus-tag shapes.
     */
    public static JSONObject commonFunction(String name, String tag) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("name", name);
            properties.put("tag", tag);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject checkExclusiveInvestment() {
        return new JSONObject();
    }
    /**
     * position here is a string, as in positionEvent, not a numeric index.
     */
    public static JSONObject homeAdvertisingPromotion(String title, String position) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("title", title);
            properties.put("position", position);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Keys carry an i_ prefix unlike the rest; the VALUE_SHARE_* constants are suited to i_share.
     */
    public static JSONObject shareAppContent(String i_share, String i_page_name, String i_page_address) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("i_share", i_share);
            properties.put("i_page_name", i_page_name);
            properties.put("i_page_address", i_page_address);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject marketAdvertising() {
        return new JSONObject();
    }
    public static JSONObject closeMarketAdvertising() {
        return new JSONObject();
    }
    /**
     * Two keys, entrance then click_name, for the hot-block check event.
     */
    public static JSONObject checkHotblock(String entrance, String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    public static JSONObject tradeOrderDetail(String entrance) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("entrance", entrance);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }
    /**
     * Single click_name for the push-permission popup on the order detail page.
     */
    public static JSONObject orderDetailOpenPushAuthorityPopup(String click_name) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("click_name", click_name);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return properties;
    }

    // 下单入口类型
    public enum TradeEnterType {
        /**
         * Each constant carries a label given in its constructor; name() still returns the
         * constant's own name such as "Detail", while getName returns the label.
         */
        Detail("行情下单入口"),
        Trade("交易下单入口"),
        TradePosition("持仓下单");

        /**
         * Package-private and not final, so code in this package can reassign a constant's label
         * at runtime, and that change would be seen everywhere the constant is used.
         */
        String name;

        TradeEnterType(String name) {
            this.name = name;
        }

        /**
         * Returns the label passed to the constructor, for example the label of Trade equals
         * VALUE_TRADE_ORDER_ENTRANCE.
         */
        public String getName() {
            return name;
        }
    }
}
