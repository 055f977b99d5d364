/*
 * Declares the Retrofit API. Every method POSTs a form-encoded body to the single path
 * Constants.BASE_URL_PATH, and the first field of each call is the case value that tells the
 * server which operation to run. Each method returns an RxJava Observable of the raw ResponseBody,
 * so callers parse the body themselves, for example into the Gson models.
 */
package com.tallalix.music8d.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.tallalix.music8d.utils.Constants;

public interface RetrofitInterface {

    /**
     * Sends the app's package name with the case value.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getAppVersion(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.NAME)
            String packageName);

    /**
     * Sends page as a string together with the type and locale; the caller chooses the page
     * value's format.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getVideosByType(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.TYPE)
            String type, @Field(Constants.KEYS.PAGE) String page, @Field(Constants.KEYS.LOCALE) String locale);

    /**
     * Registers the device by sending its device id, unique id, locale and version together.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> uploadDeviceId(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.DEVICE_ID)
            String deviceId, @Field(Constants.KEYS.UNIQUE_ID)String uniqueId, @Field(Constants.KEYS.LOCALE)
                                                    String locale, @Field(Constants.KEYS.VERSION)
                                                    String version);

    /**
     * updateViews, downloadVideo and getVideosById send the same two fields, so only the case
     * value the caller passes distinguishes them at the server.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> updateViews(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.VIDEO_ID)
            String videoId);

    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> downloadVideo(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.VIDEO_ID)
            String videoId);

    /**
     * Sends the search text, a type and the device id.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> searchSong(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.TEXT)
            String searchText, @Field(Constants.KEYS.TYPE) String type, @Field(Constants.KEYS.DEVICE_ID) String deviceId);

    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getVideosById(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.VIDEO_ID)
            String videoId);

    /**
     * songsUrl goes under VIDEO_URL and songsDetail under DESCRIPTION, so match the arguments to
     * form keys by their annotations, not by their names.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> sendRequest(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.NAME)
            String name, @Field(Constants.KEYS.VIDEO_URL) String songsUrl, @Field(Constants.KEYS.DESCRIPTION) String songsDetail,
                                         @Field(Constants.KEYS.DEVICE_ID) String deviceId, @Field
                                                 (Constants.KEYS.UNIQUE_ID) String uniqueId);

    /**
     * Identifies the requester by both the device id and the unique id.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> fetchMyRequests(@Field(Constants.KEYS.CASE) String caseVariable,@Field
            (Constants.KEYS.DEVICE_ID) String deviceId, @Field(Constants.KEYS.UNIQUE_ID) String uniqueId);

    /**
     * getTop5Videos and getAlbums send only the case value and a locale.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getTop5Videos(@Field(Constants.KEYS.CASE) String caseVariable,@Field(Constants.KEYS.LOCALE)
            String locale);

    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getAlbums(@Field(Constants.KEYS.CASE) String caseVariable, @Field(Constants.KEYS.LOCALE)
            String locale);

    /**
     * The lastPkid argument is sent under the PAGE key that other calls use for a page value.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getAlbumVideos(@Field(Constants.KEYS.CASE) String caseVariable, @Field
            (Constants.KEYS.PAGE) String lastPkid, @Field(Constants.KEYS.OWNER_CHANNEL) String channelName);

    /**
     * Sends the locale and then the page, under the LOCALE and PAGE keys.
     */
    @FormUrlEncoded
    @POST(Constants.BASE_URL_PATH)
    Observable<ResponseBody> getVideos(@Field(Constants.KEYS.CASE) String caseVariable, @Field(Constants.KEYS.LOCALE)
            String locale, @Field
                                               (Constants.KEYS.PAGE) String page);

}
