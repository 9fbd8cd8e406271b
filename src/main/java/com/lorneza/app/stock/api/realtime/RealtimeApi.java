/*
 * Retrofit interface that fetches quotes as plain strings by putting the code into a list= path.
 */
package com.lorneza.app.stock.api.realtime;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RealtimeApi {

    @GET("/list=usr_{code}")
    Call<String> getStockQuote(@Path("code") String code);

    @GET("/list=rt_hk{code}")
    Call<String> getHkStockQuote(@Path("code") String code);

}
