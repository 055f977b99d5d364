package com.tallalix.music8d.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Every call posts a form to the same index.php, and the case field selects which server action
 * runs. With the RxJava adapter, each subscription sends a new request.
 */
public interface RetrofitInterface {

    /**
     * Each call returns the raw body unparsed, so the caller chooses which model to parse it into.
     */
    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getAppVersion(@Field("case") String caseVariable,@Field("name")
            String packageName);

    /**
     * Page and locale are passed as strings because form fields go out as text.
     */
    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getVideosByType(@Field("case") String caseVariable,@Field("type")
            String type, @Field("page") String page, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> uploadDeviceId(@Field("case") String caseVariable,@Field("device_id")
            String deviceId, @Field("unique_id")String randomUUIDString, @Field("locale")
                                                    String locale, @Field("version")
                                                    String version);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> updateViews(@Field("case") String caseVariable,@Field("id")
            String videoId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> downloadVideo(@Field("case") String caseVariable,@Field("id")
            String videoId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> searchSong(@Field("case") String caseVariable,@Field("text")
            String videoText, @Field("type") String type, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getVideosById(@Field("case") String caseVariable,@Field("id")
            String videoId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> sendRequest(@Field("case") String caseVariable,@Field("name")
            String name, @Field("url") String songsUrl, @Field("description") String songsDetail,
                                         @Field("device_id") String deviceId, @Field
                                                 ("unique_id") String uniqueId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> fetchMyRequests(@Field("case") String caseVariable,@Field
            ("device_id") String deviceId, @Field("unique_id") String uniqueId);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getTop5Videos(@Field("case") String caseVariable,@Field("locale")
            String locale);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getAlbums(@Field("case") String caseVariable, @Field("locale")
            String locale);

    /**
     * Pages through one channel's videos. The owner_channel key matches the one in AlbumsDatum and
     * ChannelSearchModel.
     */
    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getAlbumVideos(@Field("case") String caseVariable, @Field
            ("page") String pageCount, @Field("owner_channel") String channelName);

    @FormUrlEncoded
    @POST("index.php")
    Observable<ResponseBody> getVideos(@Field("case") String caseVariable, @Field("locale")
            String locale, @Field
                                               ("page") String page);

}
