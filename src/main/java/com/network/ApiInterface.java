/*
 * Declares each server endpoint for Retrofit: its relative path, its HTTP method and how each
 * argument is encoded. GETs use the query string, the FormUrlEncoded POSTs use form fields and the
 * upload uses multipart parts. Each method returns a Call that ApiClientController enqueues, and
 * Gson turns the reply body into the named JSON model type.
 */
package com.network;

import com.data.AutoDownloadResponseJSON;
import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;
import com.data.RestorePurchaseResponseJSON;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The server's endpoints. Null query and field values are left out of the request. The upload's
 * text parts go out JSON-encoded (Gson converter); the file name of the image part tells the layer.
 */
public interface ApiInterface {

    @Multipart
    @POST("upload")
    Call<GenericResponseJSON> uploadFile(@Part("themeName") String themeName, @Part("themeAuthor") String themeAuthor,
                                         @Part("themeTags") String themeTags, @Part("referencingId") int referencingId,
                                         @Part("reviewed") int reviewed, @Part("layer1Mode") int layer1Mode,
                                         @Part("layer2Mode") int layer2Mode, @Part("specialFx") int specialFx,
                                         @Part("category") int category, @Part MultipartBody.Part image);

    /**
     * Some wire names differ from the controller's parameter names: its categoryId is sent as
     * "category" and appVersion as "version".
     */
    @GET("themes")
    Call<LocationQueryJSON> getThemes(@Query("offset") int offset, @Query("count") int count, @Query("filter") int filter,
                                      @Query("category") int category, @Query("signature") String signature,
                                      @Query("version") String version);

    @GET("search")
    Call<LocationQueryJSON> searchThemes(@Query("offset") int offset, @Query("count") int count,
                                         @Query("query") String query, @Query("version") String version);

    @FormUrlEncoded
    @POST("like")
    Call<GenericResponseJSON> likeTheme(@Field("token") String token, @Field("themeId") int themeId, @Field("action") int action);

    @GET("ranks")
    Call<LocationQueryJSON> getRanks(@Query("category") int category, @Query("signature") String signature,
                                     @Query("version") String version);

    @FormUrlEncoded
    @POST("register_download")
    Call<GenericResponseJSON> registerThemeDownload(@Field("themeId") int themeId);

    /**
     * The controller passes themeDownloadId as themeId and downloadName as themeName; the boolean
     * is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("update_tokens")
    Call<GenericResponseJSON> updateUserTokens(@Field("userId") String userId, @Field("updateType") int updateType,
                                               @Field("isPurchase") boolean isPurchase, @Field("themeId") int themeId,
                                               @Field("themeName") String themeName, @Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("restore")
    Call<RestorePurchaseResponseJSON> restorePurchases(@Field("userId") String userId);

    /**
     * Takes no parameters, so the reply depends only on the server.
     */
    @GET("auto_download")
    Call<AutoDownloadResponseJSON> requestAutoDownload();
}
