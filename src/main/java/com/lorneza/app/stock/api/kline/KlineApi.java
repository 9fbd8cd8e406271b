/*
 * Retrofit interface that POSTs a request body built by the caller to three K-line endpoints
 * (today, last N days, history), each answered as an HttpResult.
 */
package com.lorneza.app.stock.api.kline;

import com.lorneza.app.stock.model.caixun.HttpResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface KlineApi {

    @POST("/curhq/QueryStockTodayKline")
    Call<HttpResult> queryTodayKline(@Body RequestBody requestBody);

    @POST("/hishq/queryHisNDayKline")
    Call<HttpResult> queryHisNDayKline(@Body RequestBody requestBody);

    @POST("/hishq/queryHisKline")
    Call<HttpResult> queryHisKline(@Body RequestBody requestBody);

}
