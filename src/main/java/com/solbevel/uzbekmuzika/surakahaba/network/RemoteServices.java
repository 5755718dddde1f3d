/*
 * Retrofit interface for the form-encoded POSTs that ServiceFactory binds to AppConfig.baseUrl.
 * Each method takes an unencoded endpoint path, so slashes stay path separators, and each returns
 * through a Callback of Object instead of a return value. The parameters clientId, packageName,
 * deviceId and country are sent under the field names chucmung, nammoi, mac and dvid.
 */
package com.solbevel.uzbekmuzika.surakahaba.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RemoteServices {
    /**
     * Paged listing request: type and short select the content, and page and limit select the
     * slice.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getData(@Path(value = "path", encode = false) String path, @Field("chucmung") String clientId,
                 @Field("type") String type, @Field("short") String action, @Field("page") int page,
                 @Field("limit") int limit, @Field("nammoi") String packageName, @Field("mac") String deviceId,
                 @Field("dvid") String country, Callback<Object> callback);

    /**
     * Sends an action_type for the single item named by item_id.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCount(@Path(value = "path", encode = false) String path, @Field("chucmung") String clientId,
                        @Field("type") String type, @Field("action_type") String actionType, @Field("nammoi") String packageName,
                        @Field("item_id") String itemId, @Field("mac") String deviceId, @Field("dvid") String country, Callback<Object> callback);

    /**
     * Fetches the songs of one playlist; limit comes before page here, which is the reverse of
     * getData's parameter order.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSongs(@Path(value = "path", encode = false) String path, @Field("chucmung") String clientId,
                  @Field("type") String type, @Field("play_list_id") String playListId, @Field("limit") int limit,
                  @Field("page") int page, @Field("nammoi") String packageName, @Field("mac") String deviceId,
                  @Field("dvid") String country, Callback<Object> callback);

    /**
     * Sends the playlist id without the mac and dvid fields that the other three methods include.
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getSubmitCountPlaylist(@Path(value = "path", encode = false) String path, @Field("chucmung") String clientId,
                                @Field("type") String type, @Field("nammoi") String packageName, @Field("play_list_id") String playListId,
                                Callback<Object> callback);
}
