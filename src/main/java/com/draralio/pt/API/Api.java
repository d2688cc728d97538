/*
 * Declares the Retrofit endpoints the app calls. Each one is a POST to a path relative to the base
 * URL that the caller sets when it builds Retrofit. Thirteen of the fourteen methods send a Gson
 * JsonObject as the request body, and every method parses the reply into a JsonObject.
 */
package com.draralio.pt.API;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface Api {

    @POST("post_categories/category")
    Call<JsonObject> category(@Body JsonObject body);

    @POST("post_listing/posts")
    Call<JsonObject> categoryinner(@Body JsonObject body);

    @POST("post_search/posts")
    Call<JsonObject> searchlist(@Body JsonObject body);

    @POST("app/data")
    Call<JsonObject> getData(@Body JsonObject body);

    @POST("user/notifications")
    Call<JsonObject> notifications(@Body JsonObject body);

    @POST("nearby/locations")
    Call<JsonObject> nearbyLocations(@Body JsonObject body);

    /**
     * LoginActivity posts auth_code, user_name, password and firebase_token here, then reads
     * status, message and a data array from the reply.
     */
    @POST("user/signin")
    Call<JsonObject> login(@Body JsonObject body);

    @POST("user/signup")
    Call<JsonObject> signup(@Body JsonObject body);

    @POST("new_user_registration/user")
    Call<JsonObject> register(@Body JsonObject body);

    /**
     * Multipart form: each named RequestBody becomes a form field of that name, while the unnamed
     * MultipartBody.Part carries the image with the field name and filename the caller gave it.
     */
    @POST("user/report")
    @Multipart
    Call<JsonObject> report(@Part("auth_code") RequestBody auth_code, @Part("user_name") RequestBody user_name,
                            @Part("user_phone") RequestBody phone, @Part("user_email") RequestBody email,
                            @Part("user_text") RequestBody message, @Part("user_datetime") RequestBody date_time,
                            @Part("user_ip") RequestBody ip, @Part("user_gps") RequestBody gps,
                            @Part("user_title") RequestBody title, @Part MultipartBody.Part imagefile);

    @POST("user/points")
    Call<JsonObject> points(@Body JsonObject body);

    @POST("location/categories")
    Call<JsonObject> locationCategories(@Body JsonObject body);

    @POST("location/fcm")
    Call<JsonObject> sendLocation(@Body JsonObject body);

    @POST("send/fcm")
    Call<JsonObject> sendFCM(@Body JsonObject body);

}
