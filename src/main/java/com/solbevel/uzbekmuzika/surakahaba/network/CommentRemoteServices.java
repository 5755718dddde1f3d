/*
 * Retrofit declaration of one form-encoded POST to a caller-supplied path. It sends subject,
 * email, type, content and package_name fields and delivers the parsed body to the Callback
 * asynchronously. Because encode is false, slashes in the path stay as segment separators.
 */
package com.solbevel.uzbekmuzika.surakahaba.network;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CommentRemoteServices {
    @FormUrlEncoded
    @POST("/{path}")
    void comment(@Path(value = "path", encode = false) String path, @Field("subject") String subject, @Field("email") String email,
                 @Field("type") String type, @Field("content") String content, @Field("package_name") String packageName, Callback<Object> callback);
}
