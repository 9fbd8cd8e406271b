/*
 * Retrofit interface for HTTP GET queries that return a raw ResponseBody, which callers parse
 * themselves. One call fetches fundamental info for a market and instrument code; two share the
 * /v1/http path to fetch history between a start and end time, and one of them also sends a
 * period.
 */
package com.lorneza.app.stock.api.fundamental;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FundamentalApi {

    /**
     * market and instrucode are marked encoded, so Retrofit sends them exactly as given and
     * callers must percent-encode reserved characters themselves.
     */
    @GET("/fundamental/info")
    Call<ResponseBody> getFundamentalInfo(@Query(value = "market", encoded = true) String market,
                                          @Query(value = "instrucode", encoded = true) String instruCode);

    /**
     * Retrofit percent-encodes servicetype, starttime and endtime, while market, inst and limit
     * pass through as already encoded.
     */
    @GET("/v1/http")
    Call<ResponseBody> getHttpHistory(@Query(value = "market", encoded = true) String market,
                                      @Query(value = "inst", encoded = true) String inst,
                                      @Query("servicetype") String servicetype,
                                      @Query("starttime") String startTime,
                                      @Query("endtime") String endTime,
                                      @Query(value = "limit", encoded = true) String limit);

    @GET("/v1/http")
    Call<ResponseBody> getHttpPeriodHistory(@Query(value = "market", encoded = true) String market,
                                      @Query(value = "inst", encoded = true) String inst,
                                      @Query("servicetype") String servicetype,
                                      @Query("period") String period,
                                      @Query("starttime") String startTime,
                                      @Query("endtime") String endTime,
                                      @Query(value = "limit", encoded = true) String limit);

}
