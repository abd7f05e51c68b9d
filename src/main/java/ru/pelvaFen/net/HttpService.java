/*
 * Declares the server calls for Retrofit. getSections and login run in the background and report
 * through their Callback. sendFavorites blocks and returns the Response, so it belongs off the
 * main thread.
 */
package ru.pelvaFen.net;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;
import ru.pelvaFen.net.responses.SectionRes;

public interface HttpService {

    @GET("/sections")
    void getSections(@QueryMap Map<String, String> query, Callback<SectionRes> callback);

    @FormUrlEncoded
    @POST("/login")
    void login(@Field("auch") String auch, @Field("email") String email, @Field("pass") String pass,
               @Field("id") String id, Callback<String> callback);

    /**
     * A failed request, including a non-2xx answer such as the 401 for an unknown token, throws
     * RetrofitError instead of returning.
     */
    @FormUrlEncoded
    @POST("/favorites")
    Response sendFavorites(@Field("token") String token, @Field("ids") List<Long> ids);
}
