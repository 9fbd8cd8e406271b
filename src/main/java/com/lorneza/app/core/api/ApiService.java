/*
 * Declares the Retrofit HTTP contract the app uses to talk to its backend, covering login and
 * registration, account opening, trading, deposits and withdrawals, quotes, news, video and
 * customer chat. Retrofit generates an implementation from the annotations. Each method builds one
 * request, either form-encoded POST fields, GET query values or multipart parts, and returns an
 * RxJava 1 Observable that emits the raw response body as a String, so callers parse it
 * themselves. Many calls carry the session token, and several /trade calls also take a tradeToken;
 * both are passed in on every call and never stored here. Paths with a leading slash resolve from
 * the host root of the base URL, while paths without one are appended to the base URL's own path.
 */
package com.lorneza.app.core.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiService {

    /**
     * IB 换汇
     **/
    @FormUrlEncoded
    @POST("/trade/ib/swap")
    Observable<String> IBExchange(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("from_ccy") String fromCcy, @Field("to_ccy") String toCcy, @Field("qty") double qty);

    /**
     * IB 登录设置交易密码
     **/
    @FormUrlEncoded
    @POST("/trade/index/initialPwd")
    Observable<String> SetTradePwd(@Field("token") String token, @Field("password") String password);

    /**
     * 沪港通权限开户
     **/
    @FormUrlEncoded
    @POST("/App/AccountUpgrade/hsgt")
    Observable<String> accountHSGTUpgrade(@Field("token") String token);

    /**
     * 账户类型变更URL
     **/
    @FormUrlEncoded
    @POST("/app/account_upgrade")
    Observable<String> accountUpgrade(@Field("token") String token);

    /**
     * 发送消息
     **/
    @FormUrlEncoded
    @POST("/app/message/add")
    Observable<String> addMessage(@Field("token") String token, @Field("room_id") String room_id, @Field("content") String content, @Field("content_type") int content_type);

    /**
     * 下单
     **/
    @FormUrlEncoded
    @POST("/trade/index/orderActionAdd")
    Observable<String> addOrder(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("exchange") String exchange, @Field("bs_flag") String bs_flag, @Field("symbol") String symbol, @Field("order_type") String order_type, @Field("price") String price, @Field("qty") String qty, @Field("asset_type") String asset_type);

    /**
     * 交易模块新闻分类接口
     **/
    @FormUrlEncoded
    @POST("/news/article/category")
    Observable<String> articleCategory(@Field("token") String token);

    /**
     * 新闻列表接口
     **/
    @FormUrlEncoded
    @POST("/news/article/lists")
    Observable<String> articleList(@Field("token") String token, @Field("cat_id") String cat_id, @Field("page") String page, @Field("page_size") String page_size);

    /**
     * 交易模块直播接口
     **/
    @FormUrlEncoded
    @POST("/news/article/live")
    Observable<String> articleLive(@Field("token") String token, @Field("cat_id") String cat_id, @Field("page") String page, @Field("page_size") String page_size);

    /**
     * 沪港通授权
     **/
    @FormUrlEncoded
    @POST("/trade/index/hsgtAuthorize")
    Observable<String> authoriseHSGT(@Field("token") String token, @Field("status") int status);

    /**
     * 消息推送绑定
     **/
    @FormUrlEncoded
    @POST("/user/message/bind")
    Observable<String> bind(@Field("token") String token, @Field("register_id") String register_id, @Field("platformType") String platformType);

    /**
     * 撤单
     **/
    @FormUrlEncoded
    @POST("/trade/index/orderActionCancel")
    Observable<String> cancelrder(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("order_no") String order_no);

    /***
     * 申请入金
     * @param mode 结算模式 Tpisp 银行柜台、Tpiis 网银转账、Tpius 京东扫码、Tpiwx 微信、Tptrd 当日、Tpfx 实时
     * @param cash_time 入金银行柜台结算时间
     * @param bank_no 入金银行卡号
     * @param bank_name 入金银行名称
     * @param remark 备注/入金时理由
     * @param image_id 进账凭证
     * @param ccy 交易币种
     * @param amount 入金金额
     * @param acceptBank 收款银行
     * @param is_subset_bank 是否是子银行 1 子银行，2 非子银行
     */
    @FormUrlEncoded
    @POST("/trade/index/cashIn")
    Observable<String> cashIn(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("ccy") String ccy, @Field("amount") String amount, @Field("mode") String mode, @Field("bank_name") String bank_name, @Field("bank_no") String bank_no, @Field("cash_time") String cash_time, @Field("image_id") String image_id, @Field("remark") String remark, @Field("accept_bank") String acceptBank, @Field("is_subset_bank") String is_subset_bank);

    /**
     * 入金方式开关
     **/
    @GET("/trade/regal/pay_switch")
    Observable<String> cashInList(@Query("device") String device);

    /**
     * 资金信息
     **/
    @FormUrlEncoded
    @POST("/trade/cash/info")
    Observable<String> cashInfo(@Field("token") String token, @Field("tradeToken") String tradeToken);

    /**
     * 出入金记录
     **/
    @GET("/trade/index/cashIo")
    Observable<String> cashIo(@Query("token") String token, @Query("tradeToken") String tradeToken, @Query("from_trade_date") String from_trade_date, @Query("type") String type);

    /**
     * 出金申请
     **/
    @FormUrlEncoded
    @POST("/trade/index/cashOut")
    Observable<String> cashOut(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("ccy") String ccy, @Field("amount") String amount, @Field("remark") String remark);

    /**
     * 现金持仓
     **/
    @FormUrlEncoded
    @POST("/trade/cash/position")
    Observable<String> cashPosition(@Field("token") String token, @Field("tradeToken") String tradeToken);

    /**
     * 交易修改密码
     **/
    @FormUrlEncoded
    @POST("/trade/index/chgPwd")
    Observable<String> changeTradePwd(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("old_pwd") String old_pwd, @Field("new_pwd") String new_pwd);

    /**
     * 修改用户密码
     **/
    @FormUrlEncoded
    @POST("/user/index/chgPwd")
    Observable<String> changeUserPwd(@Field("token") String token, @Field("old_pwd") String old_pwd, @Field("new_pwd") String new_pwd);

    /**
     * Sends ukey, service_uid, msg_id and limit_num as text query values. Retrofit leaves out any
     * value that is null, so passing null for msg_id sends only ukey, service_uid and limit_num.
     */
    @GET("/kf/chat/history")
    Observable<String> chatHistory(@Query("ukey") String ukey, @Query("service_uid") String service_uid, @Query("msg_id") String msg_id, @Query("limit_num") String limit_num);

    /**
     * Posts a chat log entry as a form body. Unlike the other /kf/chat calls it also carries
     * version and phone. Like them, it identifies the user by ukey rather than the token field
     * that the /app and /trade calls use.
     */
    @FormUrlEncoded
    @POST("/kf/chat/log")
    Observable<String> chatLog(@Field("ukey") String ukey, @Field("info") String info, @Field("version") String version, @Field("phone") String phone);

    /**
     * 直播间获取历史消息
     **/
    @FormUrlEncoded
    @POST("/app/message/history")
    Observable<String> chatRoomHistoryMessageList(@Field("token") String token, @QueryMap Map<String, String> map);

    /**
     * 直播间房间列表
     **/
    @FormUrlEncoded
    @POST("/app/chatroom/lists")
    Observable<String> chatRoomList(@Field("token") String token);

    /**
     * Sends one chat message as form fields. Retrofit URL-form-encodes every value, so content and
     * extra can hold any text, including spaces or JSON, without escaping by the caller. A null
     * field is left out of the body entirely.
     */
    @FormUrlEncoded
    @POST("/kf/chat/send")
    Observable<String> chatSend(@Field("ukey") String ukey, @Field("service_uid") String service_uid, @Field("uid") String uid, @Field("category") String category, @Field("content") String content, @Field("extra") String extra);

    /**
     * Posts only ukey and service_uid to /kf/chat/swipe and returns the reply unparsed.
     */
    @FormUrlEncoded
    @POST("/kf/chat/swipe")
    Observable<String> chatSwipe(@Field("ukey") String ukey, @Field("service_uid") String service_uid);

    @Multipart
    @POST("/kf/chat/upload")
    Observable<String> chatUpload(@Part("ukey") RequestBody ukey, @Part("uid") RequestBody uid, @Part("service_uid") RequestBody service_uid, @Part("from") RequestBody from, @Part("category") RequestBody category, @Part MultipartBody.Part avatar);

    /**
     * This GET sits under /zbs rather than /kf. It is keyed by the same ukey as the chat calls
     * plus an agent value, and both go into the query string.
     */
    @GET("/zbs/user/userInfo")
    Observable<String> chatUserInfo(@Query("ukey") String ukey, @Query("agent") String agent);

    /**
     * Same six-part multipart shape as chatUpload, sent to /kf/chat/chatWithPic. Switching a
     * caller between the two changes only the endpoint, because the part names and their order
     * match.
     */
    @Multipart
    @POST("/kf/chat/chatWithPic")
    Observable<String> chatWithPic(@Part("ukey") RequestBody ukey, @Part("uid") RequestBody uid, @Part("service_uid") RequestBody service_uid, @Part("from") RequestBody from, @Part("category") RequestBody category, @Part MultipartBody.Part avatar);

    /**
     * 交易二次验证
     **/
    @FormUrlEncoded
    @POST("/trade/index/client2ndAuth")
    Observable<String> client2ndAuth(@Field("token") String token, @Field("sms_code") String sms_code, @Field("random_code") String random_code);


    /**
     * app中提醒市价刷新消息
     **/
    @GET("/quotes/stock/closewarning")
    Observable<String> closeWarning(@Query("exchange") String exchange, @Query("symbol") String symbol);

    /**
     * 提交用户信息
     **/
    @FormUrlEncoded
    @POST("/OpenAccount/finish_userinfo")
    Observable<String> commitUserInfo(@Field("token") String token, @Field("last_name") String last_name, @Field("first_name") String first_name,
                             @Field("residence_address_options") String residence_address_options, @Field("residence_address") String residence_address,
                             @Field("residency_options") String residency_options, @Field("other_residency") String other_residency,
                             @Field("education_level") String education_level, @Field("marriage_status") String marriage_status,
                             @Field("email") String email, @Field("contact_address_options") String contact_address_options,
                             @Field("contact_address") String contact_address, @Field("service_start_time") String service_start_time,
                             @Field("service_end_time") String service_end_time);

    /**
     * 提交工作单位信息
     **/
    @FormUrlEncoded
    @POST("/OpenAccount/finish_work")
    Observable<String> commitWorkStatus(@FieldMap Map<String, String> map);


    /**
     * 投顾文章列表
     **/
    @GET("/tougu/article/lists")
    Observable<String> counselorArticleList(@Query("token") String token, @Query("empId") String empId, @Query("type_id") String type_id, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * 用户绑定投顾
     **/
    @FormUrlEncoded
    @POST("/tougu/index/bind")
    Observable<String> counselorBind(@Field("token") String token, @Field("empId") String empId);

    /**
     * 获取我的投顾
     **/
    @GET("/tougu/index/find")
    Observable<String> counselorFind(@Query("token") String token);

    /**
     * 投顾列表
     **/
    @FormUrlEncoded
    @POST("/tougu/index/lists")
    Observable<String> counselorList(@Field("token") String token);

    /**
     * 指定获取投顾详情
     **/
    @GET("/tougu/index/detail")
    Observable<String> counselorOne(@Query("token") String token, @Query("empId") String empId);

    /**
     * Form-posts the request to /OpenAccount/loginCreate. Retrofit expands the String[] bound to
     * "type[]" into one field per element under the same name, so types {"A","B"} becomes
     * type%5B%5D=A&type%5B%5D=B. The bracket suffix is the common convention for sending a list.
     * Null elements are skipped, and an empty array sends no type[] field at all.
     */
    @FormUrlEncoded
    @POST("/OpenAccount/loginCreate")
    Observable<String> createTradeAccount(
            @Field("token") String token,
            @Field("source") String source,
            @Field("broker") String broker,
            @Field("type[]") String[] types,
            @Field("version") String version
    );

    /**
     * 删除个股提醒
     **/
    @FormUrlEncoded
    @POST("/quotes/reminder/delete")
    Observable<String> deleteMyTip(@Field("token") String token, @Field("symbol") String symbol);

    /**
     * Posts to /trade/index/resetPwd, the same path tradeResetPwd uses, but with a different set
     * of fields: userId and registrationId here, only token there. This call sends no token.
     */
    @FormUrlEncoded
    @POST("/trade/index/resetPwd")
    Observable<String> deviceRegister(@Field("userId") String userId, @Field("registrationId") String registrationId);

    /**
     * 非SAXO账户分红报表
     **/
    @FormUrlEncoded
    @POST("/trade/ib/devidend_report")
    Observable<String> dividendReport(@Field("from_trade_date") String from_trade_date, @Field("to_trade_date") String to_trade_date, @Field("token") String token);

    /**
     * 添加个股提醒
     **/
    @FormUrlEncoded
    @POST("/quotes/reminder/add")
    Observable<String> editMyTip(@Field("token") String token, @Field("exchange") String exchange, @Field("symbol") String symbol, @Field("zd") String zd, @Field("dd") String dd, @Field("zf") String zf, @Field("df") String df, @Field("frequency") String frequency);

    /**
     * Posts just the mobile number to /user/index/exist. With no token or region field, it needs
     * no session.
     */
    @FormUrlEncoded
    @POST("/user/index/exist")
    Observable<String> exist(@Field("mobile") String mobile);

    /**
     * 添加反馈
     **/
    @FormUrlEncoded
    @POST("/user/feedback/add")
    Observable<String> feedback(@Field("token") String token, @Field("type") String type, @Field("content") String content);

    /**
     * 获取当日新股数量
     **/
    @GET("/trade/ipo/today_num")
    Observable<String> fetchIpoNum(@Query("token") String token);

    /**
     * 获取美股，港股融资股票列表
     **/
    @GET("quotes/stock/marginList")
    Observable<String> fetchMarginStocks(@Query("token") String token, @Query("exchange") String exchange);

    /**
     * SAXO账户信息查询
     **/
    @FormUrlEncoded
    @POST("trade/index/cashInfo")
    Observable<String> fetchSaxoAccountCashInfo(@Field("token") String token);

    /**
     * 图片删除
     **/
    @FormUrlEncoded
    @POST("/app/file/delete")
    Observable<String> fileDelete(@Field("token") String token, @Field("image_id") String image_id);

    /**
     * 图片上传
     **/
    @Multipart
    @POST("/app/file/upload")
    Observable<String> fileUpload(@Part("token") RequestBody token, @Part MultipartBody.Part avatar);

    /**
     * Form-posts the session token to /trade/finger/open. Together with fingerprintLogin and
     * fingerprintShutDown, it makes up the three calls under /trade/finger, and all of them key on
     * the same token field.
     */
    @FormUrlEncoded
    @POST("/trade/finger/open")
    Observable<String> fingerprintAuth(@Field("token") String token);

    /**
     * Posts token and finger_token together. If either is null, Retrofit leaves that field out
     * rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("/trade/finger/login")
    Observable<String> fingerprintLogin(@Field("token") String token, @Field("finger_token") String finger_token);

    /**
     * Posts only the token to /trade/finger/close, the counterpart of the /trade/finger/open path
     * used by fingerprintAuth.
     */
    @FormUrlEncoded
    @POST("/trade/finger/close")
    Observable<String> fingerprintShutDown(@Field("token") String token);

    /**
     * 提交证件信息
     **/
    @FormUrlEncoded
    @POST("OpenAccount/edit_idcard_info")
    Observable<String> finishCardVerify(@Field("token") String token, @FieldMap Map<String, String> mapInfo);

    /**
     * 提交财务状况
     **/
    @FormUrlEncoded
    @POST("OpenAccount/finish_finance")
    Observable<String> finishFinance(@FieldMap Map<String, String> map);

    /**
     * 提交idcard接口
     **/
    @FormUrlEncoded
    @POST("OpenAccount/finish_idcard")
    Observable<String> finishIDCard(@Field("token") String token);

    /**
     * 提交风险等级
     **/
    @FormUrlEncoded
    @POST("OpenAccount/finish_risk")
    Observable<String> finishRiskStep(@FieldMap Map<String, String> map);

    /**
     * 提交签名认证
     **/
    @FormUrlEncoded
    @POST("OpenAccount/finish_signature")
    Observable<String> finishSignature(@Field("token") String token);

    /**
     * Shares /user/index/forgetPwd with forgetPwd. This variant adds an int type, written as its
     * decimal text, and the session token. Java overloading is not involved because the method
     * names differ.
     */
    @FormUrlEncoded
    @POST("/user/index/forgetPwd")
    Observable<String> forgetIBPwd(@Field("mobile") String mobile, @Field("region") String region, @Field("password") String password, @Field("type") int type, @Field("token") String token);

    /**
     * Three-field form post to the same path as forgetIBPwd. It omits type and token, so it needs
     * no session.
     */
    @FormUrlEncoded
    @POST("/user/index/forgetPwd")
    Observable<String> forgetPwd(@Field("mobile") String mobile, @Field("region") String region, @Field("password") String password);

    /**
     * Posts the token to /app/area/query and returns the raw reply.
     */
    @FormUrlEncoded
    @POST("/app/area/query")
    Observable<String> getAreaStatus(@Field("token") String token);

    /**
     * Pages with the query name pagesize, not page_size as in getMegList or getVideosByCategory,
     * and every value is a String. For example, page "1" and pagesize "20" produce
     * page=1&pagesize=20 after type.
     */
    @GET("/news/api/feature")
    Observable<String> getDkkgNewsList(@Query("type") String type, @Query("page") String page, @Query("pagesize") String pagesize);

    /**
     * Posts the token to /trade/ib/ccy_exchanges. With getExchangeRate and IBExchange, it covers
     * the currency calls under /trade/ib.
     */
    @FormUrlEncoded
    @POST("/trade/ib/ccy_exchanges")
    Observable<String> getExchangeInfo(@Field("token") String token);

    /**
     * Sends from_ccy and to_ccy as plain string fields. IBExchange uses the same two field names,
     * so a currency pair built for one call fits the other.
     */
    @FormUrlEncoded
    @POST("/trade/ib/ccy_rate")
    Observable<String> getExchangeRate(@Field("token") String token, @Field("from_ccy") String from_ccy, @Field("to_ccy") String to_ccy);

    /**
     * Like getDkkgNewsList, it pages with page and pagesize as strings. It also adds version and
     * source query values, and any of these that is null is dropped from the URL.
     */
    @GET("/news/api/headline")
    Observable<String> getHkNewsList(@Query("type") String type, @Query("page") String page, @Query("pagesize") String pagesize, @Query("version") String version, @Query("source") String source);

    /**
     * Form-posts token, tradeToken and a currency code ccy to /trade/ib/instant_repay.
     */
    @FormUrlEncoded
    @POST("/trade/ib/instant_repay")
    Observable<String> getIBRepayStyle(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("ccy") String ccy);

    /**
     * Posts only the token to /trade/ib/is_open and hands back the raw body.
     */
    @FormUrlEncoded
    @POST("/trade/ib/is_open")
    Observable<String> getIBTradeTime(@Field("token") String token);

    /**
     * Takes page_size as an int, which Retrofit writes with String.valueOf, so 6 becomes
     * page_size=6. A primitive can never be omitted the way a null String is.
     */
    @GET("/app/video/index_category")
    Observable<String> getIndexVideoSnapshot(@Query("page_size") int page_size);

    /**
     * GET of /app/index/getIpInfo with the token as its only query value.
     */
    @GET("/app/index/getIpInfo")
    Observable<String> getIpInfo(@Query("token") String token);

    /**
     * Carries no token. Only page and pagesize, both strings, go into the query.
     */
    @GET("/news/api/liveBroadcast")
    Observable<String> getLiveNewsList(@Query("page") String page, @Query("pagesize") String pagesize);

    /**
     * Pages with int page and page_size. For example, page 2 with page_size 20 gives
     * token=…&page=2&page_size=20. Both numbers are always present because primitives cannot be
     * null.
     */
    @GET("/user/msg/lists")
    Observable<String> getMegList(@Query("token") String token, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * Token-only GET to /user/msg/top_lists, next to the /user/msg/lists path that getMegList
     * uses.
     */
    @GET("/user/msg/top_lists")
    Observable<String> getMessageInfo(@Query("token") String token);

    /**
     * 查询个股提醒列表
     */
    @GET("/quotes/reminder/lists")
    Observable<String> getMyTipList(@Query("token") String token, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * Sends no token. Page and page_size are ints, so both always appear in the query.
     */
    @GET("/api/Article/recommendList")
    Observable<String> getNewInsider(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * 信息获取
     **/
    @FormUrlEncoded
    @POST("/OpenAccount/idcard_info")
    Observable<String> getOpenAccountIdcardInfo(@Field("token") String tokenParam);

    /**
     * 获取开户单步信息
     */
    @FormUrlEncoded
    @POST("OpenAccount/info")
    Observable<String> getOpenAccountSingleStep(@Query("module") String module, @Field("token") String tokenParam);

    /**
     * 开户状态获取
     **/
    @FormUrlEncoded
    @POST("OpenAccount/status")
    Observable<String> getOpenAccountStatus(@Field("token") String tokenParam);

    /**
     * Pages with a single query value named p, given as a String, instead of page and page_size.
     */
    @GET("/quotes/reminder/message")
    Observable<String> getQuoteMessageList(@Query("token") String token, @Query("p") String p);

    /**
     * Token-free GET that pages by a string p, like getQuoteMessageList and getStartPicList.
     */
    @GET("/app/notice")
    Observable<String> getReportNewsList(@Query("p") String p);

    /**
     * GET of /message/lists with only the token. readSaxoMessageList posts to /message/read under
     * the same root.
     */
    @GET("/message/lists")
    Observable<String> getSaxoMessageList(@Query("token") String token);

    /**
     * The relative URL already contains ?module=signature, which Retrofit keeps as the request's
     * query. The request therefore matches getOpenAccountSingleStep called with module
     * "signature". Because the path has no leading slash, it resolves against the base URL's path
     * rather than the host root.
     */
    @FormUrlEncoded
    @POST("OpenAccount/info?module=signature")
    Observable<String> getSignatureImg(@Field("token") String token);

    /**
     * Token-free GET that pages by p. The two startPic overloads instead fetch /app/startPic/home
     * and /app/startPic/index.
     */
    @GET("/app/startPic/lists")
    Observable<String> getStartPicList(@Query("p") String p);

    /**
     * The path has no leading slash, so it is appended to the base URL's own path. category_id is
     * an int and is always present.
     */
    @GET("zbs/AdvertisePosition/getAds")
    Observable<String> getStockAdvertisementInfo(@Query("category_id") int category_id);

    /**
     * Adds symbol and exchange to the getStockAdvertisementInfo parameters. A null String is left
     * out, so nulls for both send category_id alone, but to the getAdsNew path.
     */
    @GET("zbs/AdvertisePosition/getAdsNew")
    Observable<String> getStockAdvertisementInfoNew(@Query("category_id") int category_id, @Query("symbol") String symbol, @Query("exchange") String exchange);

    /**
     * 个股公告
     **/
    @GET("/quotes/stock/announcement")
    Observable<String> getStockAnnouncement(@Query("token") String token, @Query("market") String market, @Query("symbol") String symbol, @Query("page") String page, @Query("page_size") String page_size);

    /**
     * 个股扩展信息
     **/
    @GET("/quotes/stock/base_info")
    Observable<String> getStockBaseInfo(@Query("token") String token, @Query("market") String market, @Query("symbol") String symbol);

    /**
     * Token-free GET under /api with market, symbol, page, num and fr as strings. Here num carries
     * the page size.
     */
    @GET("/api/StockNews/news")
    Observable<String> getStockNews(@Query("market") String market, @Query("symbol") String symbol, @Query("page") String page, @Query("num") String num, @Query("fr") String fr);

    /**
     * 个股提醒详情
     **/
    @FormUrlEncoded
    @POST("/quotes/reminder/detail")
    Observable<String> getStockTipDetails(@Field("token") String token, @Field("exchange") String exchange, @Field("symbol") String symbol);

    /**
     * One of two calls under /v1/OpenAccount, together with h5OpenAccount. The leading slash makes
     * /v1 start at the host root, whatever path the base URL has.
     */
    @FormUrlEncoded
    @POST("/v1/OpenAccount/get_bank_subset")
    Observable<String> getSubsetBank(@Field("token") String token);

    /**
     * 换汇记录
     **/
    @FormUrlEncoded
    @POST("/trade/ib/ccy_orders")
    Observable<String> getSwapRecord(@Field("token") String token, @Field("from_date") String from_date, @Field("to_date") String to_date);

    /**
     * 总资产
     **/
    @FormUrlEncoded
    @POST("/trade/index/assets")
    Observable<String> getTotalAssets(@Field("token") String token, @Field("tradeToken") String tradeToken);

    /**
     * 交易设置
     **/
    @GET("app/setting/get_trade_setting")
    Observable<String> getTradeSetting(@Query("token") String token);

    /**
     * Takes no parameters, so the request is a bare GET of /app/video/category_list.
     */
    @GET("/app/video/category_list")
    Observable<String> getVideoCategories();

    /**
     * Uses String paging with pagesize, while getVideosByCategory on the same /app/video root uses
     * int paging with page_size. Callers must use the right names and types for each.
     */
    @GET("/app/video/index")
    Observable<String> getVideoindex(@Query("type") String type, @Query("page") String page, @Query("pagesize") String pagesize);

    /**
     * Int paging with page_size. type and category_id are strings and are dropped from the query
     * when null.
     */
    @GET("/app/video/lists")
    Observable<String> getVideosByCategory(@Query("type") String type, @Query("category_id") String category_id, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * Form-posts token and broker to /OpenAccount/witness_info. getWitnessSms sends the same two
     * fields plus image_code.
     */
    @FormUrlEncoded
    @POST("/OpenAccount/witness_info")
    Observable<String> getWitnessInfo(@Field("token") String token, @Field("broker") String broker);

    /**
     * 获取见证人短信验证码
     **/
    @FormUrlEncoded
    @POST("/OpenAccount/witness_sms")
    Observable<String> getWitnessSms(@Field("token") String token, @Field("broker") String broker, @Field("image_code") String image_code);

    /**
     * h5开户
     **/
    @FormUrlEncoded
    @POST("/v1/OpenAccount/get_open_url")
    Observable<String> h5OpenAccount(@Field("token") String token);

    /**
     * Takes from_trade_date and to_trade_date strings, whose format is up to the caller, plus a
     * category string and int paging. Here tradeToken travels in the query string, not in a form
     * body.
     */
    @GET("/trade/index/historyOrder")
    Observable<String> historyOrder(@Query("token") String token, @Query("tradeToken") String tradeToken, @Query("from_trade_date") String from_trade_date, @Query("to_trade_date") String to_trade_date, @Query("category") String category, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * GET under /api/HomePageNew with the token as its only query value.
     */
    @GET("/api/HomePageNew/index")
    Observable<String> homePageInfo(@Query("token") String token);

    /**
     * 热门股票列表
     **/
    @GET("/api/HotStock/stocks")
    Observable<String> hotStock(@Query("limit") String limit);

    /**
     * Posts only the token to /user/index/ib_reopen.
     */
    @FormUrlEncoded
    @POST("/user/index/ib_reopen")
    Observable<String> ibReOpen(@Field("token") String token);

    /**
     * 获取注册图形验证码
     **/
    @FormUrlEncoded
    @POST("/user/register/imageCode")
    Observable<String> imageCode(@Field("useZh") int useZh);

    /**
     * 用户信息获取信息
     **/
    @FormUrlEncoded
    @POST("/user/index/info")
    Observable<String> info(@Field("token") String token, @Field("tradeToken") String tradeToken);

    /**
     * IPO下单
     **/
    @FormUrlEncoded
    @POST("/trade/ipo/add")
    Observable<String> ipoAdd(@Field("token") String token, @Field("tradeToken") String tradeToken,
                     @Field("exchange") String exchange, @Field("symbol") String symbol,
                     @Field("qty") int qty, @Field("loan_ratio") double loan_ratio);

    /**
     * IPO取消交易
     **/
    @FormUrlEncoded
    @POST("/trade/ipo/cancel")
    Observable<String> ipoCancel(@Field("token") String token, @Field("tradeToken") String tradeToken,
                        @Field("exchange") String exchange, @Field("symbol") String symbol);

    /**
     * IPO详情
     **/
    @FormUrlEncoded
    @POST("/trade/ipo/detail")
    Observable<String> ipoDetail(@Field("ipo_id") String ipo_id);

    /**
     * IPO认购记录
     **/
    @GET("/trade/ipo/orders")
    Observable<String> ipoDetailNew(@Query("token") String token, @Query("page") int page, @Query("page_size") int page_size, @Query("type") int type);

    /**
     * IPO完成列表
     **/
    @FormUrlEncoded
    @POST("/trade/ipo/finish_lists")
    Observable<String> ipoFinishList(@Field("token") String token, @Field("type") int type);

    /**
     * IPO列表
     **/
    @GET("/trade/ipo/lists")
    Observable<String> ipoList(@Query("token") String token);

    /**
     * IPO发行日程
     **/
    @GET("/trade/ipo/plan_lists")
    Observable<String> ipoScheduleList(@Query("token") String token);

    /**
     * Both referer and referer1 bind to the query name referer, and Retrofit appends each in
     * parameter order. So referer "a" and referer1 "b" produce referer=a&referer=b, and a null for
     * either drops only that occurrence. The call is a GET and carries no token.
     */
    @GET("/ct_news/ct_news_click_log/add")
    Observable<String> logNewsClick(@Query("market") String market, @Query("symbol") String symbol, @Query("url") String url, @Query("referer") String referer, @Query("referer") String referer1, @Query("frtype") String frtype, @Query("format") String format);

    /**
     * 用户登陆
     **/
    @FormUrlEncoded
    @POST("/user/login")
    Observable<String> login(@Field("region") String region, @Field("mobile") String mobile, @Field("password") String password, @Field("image_code") String image_code);

    /**
     * 用户登出
     **/
    @FormUrlEncoded
    @POST("/user/index/logout")
    Observable<String> loginOut(@Field("token") String token, @Field("register_id") String register_id, @Field("platformType") String platformType);

    /**
     * The relative path quotes/stock/getAhlist resolves under the base URL's path. The token is
     * its only query value.
     */
    @GET("quotes/stock/getAhlist")
    Observable<String> marketAHList(@Query("token") String token);

    /**
     * Relative GET taking token and exchange. marketList instead posts a market_id form field to
     * the absolute path /quotes/market/lists.
     */
    @GET("quotes/market/home")
    Observable<String> marketHome(@Query("token") String token, @Query("exchange") String exchange);

    /**
     * 板块列表
     **/
    @GET("quotes/stock/boardlist")
    Observable<String> marketHomeBoardList(@Query("token") String token, @Query("type") String type);

    /**
     * 板块股票列表
     **/
    @GET("quotes/stock/boardstocks")
    Observable<String> marketHomeBoardStockList(@Query("token") String token, @Query("type") String type, @Query("code") String code, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * A form POST, unlike the GET market calls near it. market_id is sent as a String field next
     * to the token.
     */
    @FormUrlEncoded
    @POST("/quotes/market/lists")
    Observable<String> marketList(@Field("token") String token, @Field("market_id") String market_id);

    /**
     * 跑马灯行情公告
     **/
    @GET("/quotes/stock/notice")
    Observable<String> marqueeQuoteNotice(@Query("token") String token);

    /**
     * 修改用户信息
     **/
    @FormUrlEncoded
    @POST("/user/index/update")
    Observable<String> modifyUserInfo(@Field("token") String token, @Field("type") String type, @Field("content") String content);

    /**
     * 获取服务器时间
     **/
    @GET("/app/date/current")
    Observable<String> nowTime(@Query("token") String token);

    /**
     * 开户
     **/
    @FormUrlEncoded
    @POST("/user/register/openAccount")
    Observable<String> openAccount(@Field("token") String token);

    /**
     * 用户开户列表
     **/
    @FormUrlEncoded
    @POST("/user/index/get_account_list")
    Observable<String> openAccountList(@Field("token") String token);

    /**
     * Posts token, symbol and exchange to /quotes/optional/add. optionalDelete and both
     * optionalEdit overloads send no exchange, so they identify an entry by symbol alone.
     */
    @FormUrlEncoded
    @POST("/quotes/optional/add")
    Observable<String> optionalAdd(@Field("token") String token, @Field("symbol") String symbol, @Field("exchange") String exchange);

    /**
     * The form body carries only token and symbol; no exchange field is sent.
     */
    @FormUrlEncoded
    @POST("/quotes/optional/del")
    Observable<String> optionalDelete(@Field("token") String token, @Field("symbol") String symbol);

    /**
     * Overload of optionalEdit without top. Both overloads post to /quotes/optional/modify, so
     * calling this one simply leaves top out of the body. Java picks the overload by argument
     * count: two strings here, three for the sorting variant.
     */
    @FormUrlEncoded
    @POST("/quotes/optional/modify")
    Observable<String> optionalEdit(@Field("token") String token, @Field("symbol") String symbol);

    /**
     * 自选排序
     **/
    @FormUrlEncoded
    @POST("/quotes/optional/modify")
    Observable<String> optionalEdit(@Field("token") String token, @Field("symbol") String symbol, @Field("top") String top);

    /**
     * 自选列表
     **/
    @GET("/quotes/optional/lists")
    Observable<String> optionalList(@Query("token") String token, @Query("exchange") String exchange);

    /**
     * POST overload of orderCharge with six Strings, on the same /trade/index/orderCharge path as
     * the GET overload with seven. The two send different names. This one puts exchange and symbol
     * in a form body with no tradeToken. The GET one puts exchange_code, product_code and
     * tradeToken in the query. Java selects the overload by argument count, so adding or removing
     * a parameter on either can make a call site bind to the other request.
     */
    @FormUrlEncoded
    @POST("/trade/index/orderCharge")
    Observable<String> orderCharge(@Field("token") String token, @Field("bs_flag") String bs_flag, @Field("symbol") String symbol, @Field("price") String price, @Field("qty") String qty, @Field("exchange") String exchange);

    /**
     * 下单时预算手续费
     **/
    @GET("/trade/index/orderCharge")
    Observable<String> orderCharge(@Query("token") String token, @Query("tradeToken") String tradeToken, @Query("exchange_code") String exchange_code, @Query("bs_flag") String bs_flag, @Query("product_code") String product_code, @Query("price") String price, @Query("qty") String qty);

    /**
     * GET by token and order_no. It takes no tradeToken, unlike addOrder, updateOrder and
     * cancelrder.
     */
    @GET("/trade/index/orderDetail")
    Observable<String> orderDetail(@Query("token") String token, @Query("order_no") String order_no);

    /**
     * 板块列表
     **/
    @FormUrlEncoded
    @POST("/quotes/plates/lists")
    Observable<String> platesList(@Field("token") String token, @Field("plate_id") String plate_id);

    /**
     * 持仓接口
     **/
    @FormUrlEncoded
    @POST("/trade/index/portfolio")
    Observable<String> portfolio(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("force") int force);

    /**
     * Posts token and tradeToken to /trade/index/portfolioHolding. Unlike portfolio, it has no
     * force flag.
     */
    @FormUrlEncoded
    @POST("/trade/index/portfolioHolding")
    Observable<String> portfolioHolding(@Field("token") String token, @Field("tradeToken") String tradeToken);

    /**
     * Narrows the holding query to one symbol on one exchange, sent as form fields next to the two
     * tokens.
     */
    @FormUrlEncoded
    @POST("/trade/index/portfolioSymbol")
    Observable<String> portfolioSymbol(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("symbol") String symbol, @Field("exchange") String exchange);

    /**
     * 查询沪港通授权状态
     **/
    @FormUrlEncoded
    @POST("/trade/index/hsgt_status")
    Observable<String> queryHSGTAuth(@Field("token") String token);

    /**
     * Sends message_ids as one form field, so several ids must be joined into a single string by
     * the caller. Retrofit does not repeat it per element the way it does for the String[] in
     * createTradeAccount.
     */
    @FormUrlEncoded
    @POST("/message/read")
    Observable<String> readSaxoMessageList(@Field("token") String token, @Field("message_ids") String message_ids);

    /**
     * GET of /user/login/reboot with the token as its only query value.
     */
    @GET("/user/login/reboot")
    Observable<String> reboot(@Query("token") String token);

    /**
     * 用户注册
     **/
    @FormUrlEncoded
    @POST("/user/register/app")
    Observable<String> register(@Field("mobile") String mobile, @Field("region") String region, @Field("password") String password);

    /**
     * 注册验证码发送
     **/
    @FormUrlEncoded
    @POST("/user/register/verify")
    Observable<String> registerVerify(@Field("mobile") String mobile, @Field("region") String region, @Field("image_code") String image_code);


    /**
     * 获取重置密码验证码
     **/
    @FormUrlEncoded
    @POST("/user/index/imageCode")
    Observable<String> resetIBImageCode(@Field("useZh") int useZh, @Field("token") String token, @Field("type") int type);

    /**
     * IB验证第一步
     **/
    @FormUrlEncoded
    @POST("/user/index/verify")
    Observable<String> resetIBVerify(@Field("mobile") String mobile, @Field("region") String region, @Field("image_code") String image_code, @Field("type") int type, @Field("token") String token);

    /**
     * IB验证码点击下一步
     **/
    @FormUrlEncoded
    @POST("/user/index/verifySms")
    Observable<String> resetIBVerifySms(@Field("mobile") String mobile, @Field("region") String region, @Field("captcha") String captcha, @Field("type") int type, @Field("token") String token);

    /**
     * 获取重置密码验证码
     **/
    @FormUrlEncoded
    @POST("/user/index/imageCode")
    Observable<String> resetImageCode(@Field("useZh") int useZh);

    /**
     * 重置第一步
     **/
    @FormUrlEncoded
    @POST("/user/index/verify")
    Observable<String> resetVerify(@Field("mobile") String mobile, @Field("region") String region, @Field("image_code") String image_code);

    /**
     * 验证码点击下一步
     **/
    @FormUrlEncoded
    @POST("/user/index/verifySms")
    Observable<String> resetVerifySms(@Field("mobile") String mobile, @Field("region") String region, @Field("captcha") String captcha);

    /**
     * SAXO账户分红报表
     **/
    @FormUrlEncoded
    @POST("/trade/index/devidend_report")
    Observable<String> saxoDividendReport(@Field("from_trade_date") String from_trade_date, @Field("to_trade_date") String to_trade_date, @Field("token") String token);

    /**
     * 股票搜索
     **/
    @FormUrlEncoded
    @POST("/quotes/stock/search")
    Observable<String> search(@Field("token") String token, @Field("keyword") String keyword, @Field("enable_index") String enable_index);

    /**
     * 短线精灵
     **/
    @GET("quotes/select/lists")
    Observable<String> selectList(@Query("token") String token, @Query("type") String type, @Query("page") int page, @Query("page_size") int page_size);

    /**
     * 设置股票风险声明
     **/
    @FormUrlEncoded
    @POST("/quotes/stock/setrisk")
    Observable<String> setRisk(@Field("token") String token, @Field("exchange") String exchange, @Field("symbol") String symbol, @Field("read") Integer read);

    /**
     * 签名认证上传
     **/
    @Multipart
    @POST("OpenAccount/upload_signature")
    Observable<String> signatureUpload(@Part("token") RequestBody token, @Part MultipartBody.Part avatar);

    /**
     * 获取启动页
     **/
    @GET("/app/startPic/home")
    Observable<String> startPic(@Query("token") String token);

    /**
     * 获取启动页
     **/
    @GET("/app/startPic/index")
    Observable<String> startPic(@Query("width") String width, @Query("height") String height);

    /**
     * Relative path: quotes/stock/detail is appended to the base URL's path. stockRisk, by
     * contrast, starts with a slash and resolves from the host root.
     */
    @GET("quotes/stock/detail")
    Observable<String> stockDetail(@Query("token") String token, @Query("symbol") String symbol, @Query("exchange") String exchange);

    /**
     * Relative GET keyed by token and symbol with no exchange, as are stockInfos and stockNames.
     */
    @GET("quotes/stock/data")
    Observable<String> stockInfo(@Query("token") String token, @Query("symbol") String symbol);

    /**
     * Same parameters as stockInfo, sent to the get_info path.
     */
    @GET("quotes/stock/get_info")
    Observable<String> stockInfos(@Query("token") String token, @Query("symbol") String symbol);

    /**
     * Relative GET of quotes/stock/names with token and symbol.
     */
    @GET("quotes/stock/names")
    Observable<String> stockNames(@Query("token") String token, @Query("symbol") String symbol);

    /**
     * GET for one exchange and symbol. setRisk posts to /quotes/stock/setrisk with a boxed Integer
     * read, which Retrofit leaves out of the body when null, sending only token, exchange and
     * symbol.
     */
    @GET("/quotes/stock/risk")
    Observable<String> stockRisk(@Query("token") String token, @Query("exchange") String exchange, @Query("symbol") String symbol);

    /**
     * 提交投资经验
     **/
    @FormUrlEncoded
    @POST("OpenAccount/finish_experience")
    Observable<String> submitExperience(@FieldMap Map<String, String> map);

    /**
     * 今日成交
     **/
    @GET("/trade/index/todayOrder")
    Observable<String> todayOrder(@Query("token") String token, @Query("category") String category);

    /**
     * 交易登录
     **/
    @FormUrlEncoded
    @POST("/trade/index/clientAuth")
    Observable<String> tradeLogin(@Field("token") String token, @Field("password") String password);

    /**
     * 交易密码重置
     **/
    @FormUrlEncoded
    @POST("/trade/index/resetPwd")
    Observable<String> tradeResetPwd(@Field("token") String token);

    /**
     * 改单
     **/
    @FormUrlEncoded
    @POST("/trade/index/orderActionUpdate")
    Observable<String> updateOrder(@Field("token") String token, @Field("tradeToken") String tradeToken, @Field("order_no") String order_no, @Field("price") String price, @Field("qty") String qty);

    /**
     * Token-only GET of /app/version/upgrade.
     */
    @GET("/app/version/upgrade")
    Observable<String> upgrade(@Query("token") String token);

    /**
     * 上传证件照
     **/
    @Multipart
    @POST("OpenAccount/upload_idcard")
    Observable<String> uploadIdCard(@Part("token") RequestBody token, @Part("type") RequestBody type, @Part MultipartBody.Part avatar);

    /**
     * 活体检测结果上传
     **/
    @Multipart
    @POST("OpenAccount/verify_face")
    Observable<String> uploadLiveResult(@Part("token") RequestBody token, @Part("delta") RequestBody delta, @Part MultipartBody.Part mediaBody);

    /**
     * 视频上传
     **/
    @Multipart
    @POST("/OpenAccount/upload_video")
    Observable<String> uploadVideo(@Part("token") RequestBody token, @Part MultipartBody.Part avatar);

    /**
     * 身份证验证
     **/
    @FormUrlEncoded
    @POST("/user/index/validateIDCard")
    Observable<String> validateIDCard(@Field("token") String token, @Field("id_card") String id_card);

    /**
     * 香港用户身份证验证
     **/
    @FormUrlEncoded
    @POST("/user/index/validateIDCard")
    Observable<String> validateIDCardHK(@Field("token") String token, @Field("id_card") String id_card, @Field("random_code") String random_code);

    /**
     * Sends mobile, region and captcha, the same form values as resetVerifySms, but to
     * /user/register/verifySms instead of /user/index/verifySms. It carries no token.
     */
    @FormUrlEncoded
    @POST("/user/register/verifySms")
    Observable<String> verifySms(@Field("mobile") String mobile, @Field("region") String region, @Field("captcha") String captcha);

}
