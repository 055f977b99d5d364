/*
 * Each constant overrides call to map a positional String array onto one RetrofitInterface method,
 * so Presenter can drive any request through a single setPresenter signature.
 * Constants.localeLanguage is read when call runs, so a language change applies from the next
 * request on.
 */
package com.tallalix.music8d.utils;

import com.tallalix.music8d.network.RetrofitInterface;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * The server calls a Presenter can make. Each constant takes its values in the order named beside
 * it and passes them, with its case value and where needed the locale, to RetrofitInterface.
 */
public enum PresenterEnums {
    // page
    Songs {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // params must hold at least as many values as the comment above lists. A shorter array
            // throws ArrayIndexOutOfBoundsException here, before any request is made.
            return api.getVideos(Constants.VALUES.CASE_GET_VIDEOS, Constants.localeLanguage, params[0]);
        }
    },
    // video id
    SongsById {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.getVideosById(Constants.VALUES.CASE_GET_VIDEOS_BY_ID, params[0]);
        }
    },
    // type, page
    MostLikeViewedSongs {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // The locale goes last here, after type and page, whereas Songs passes it before the
            // page.
            return api.getVideosByType(Constants.VALUES.CASE_GET_VIDEOS_BY_TYPE, params[0], params[1], Constants.localeLanguage);
        }
    },
    Top5MostLikedViewed {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // Ignores params, so it may be called with none; Albums does the same.
            return api.getTop5Videos(Constants.VALUES.CASE_Get_TOP_5_VIDEOS, Constants.localeLanguage);
        }
    },
    Albums {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.getAlbums(Constants.VALUES.CASE_GET_ALBUMS, Constants.localeLanguage);
        }
    },
    // channel, cursor (-1 for the first page, else the last song's 8d_pkid)
    AlbumSongs {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // The API takes the cursor before the channel, so the params are swapped: ("c1", "-1")
            // becomes getAlbumVideos(case, "-1", "c1").
            return api.getAlbumVideos(Constants.VALUES.CASE_GET_ALBUM_SONGS, params[1], params[0]);
        }
    },
    // app version
    GetAppVersion {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.getAppVersion(Constants.VALUES.CASE_GET_APP_VERSION, params[0]);
        }
    },
    // token, unique id, app version
    UploadDeviceID {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // The locale goes in between unique id and app version, so params[2] becomes the fifth
            // argument.
            return api.uploadDeviceId(Constants.VALUES.CASE_UPLOAD_DEVICE_ID, params[0], params[1], Constants.localeLanguage, params[2]);
        }
    },
    // token, unique id
    MyRequests {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.fetchMyRequests(Constants.VALUES.CASE_GET_MY_REQUESTS, params[0], params[1]);
        }
    },
    // name, url, description, token, unique id
    NewRequest {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // All five params pass through in order after the case value.
            return api.sendRequest(Constants.VALUES.CASE_SEND_SONG_REQUEST, params[0], params[1], params[2], params[3], params[4]);
        }
    },
    // text, type ("songs" or "channels"), token
    SearchSongsChannels {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            // No locale is sent with searches.
            return api.searchSong(Constants.VALUES.CASE_SEARCH_SONGS, params[0], params[1], params[2]);
        }
    },
    // video id
    UpdateViews {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.updateViews(Constants.VALUES.CASE_UPDATE_VIDEO_VIEWS, params[0]);
        }
    },
    // video id
    DownloadVideo {
        @Override
        public Observable<ResponseBody> call(RetrofitInterface api, String... params) {
            return api.downloadVideo(Constants.VALUES.CASE_DOWNLOAD_VIDEO, params[0]);
        }
    };

    /**
     * Returns a cold Observable; nothing is sent until Presenter subscribes to it.
     */
    public abstract Observable<ResponseBody> call(RetrofitInterface api, String... params);
}
