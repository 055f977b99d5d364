/*
 * Gathers the app's shared constants and small helpers behind one class whose fields are all
 * static, so every instance from getInstance sees the same state. The ad code picks between Google
 * Mobile Ads and Facebook Audience Network by a stored ad type, and keeps the current ad objects,
 * show counters and a failure counter in static fields that the load and show methods share. Other
 * helpers open store pages, links and share sheets, read or cache device and Firebase ids, map
 * type names to labels and languages to locale codes, and handle downloaded song files and status
 * notifications.
 */
package com.tallalix.music8d.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.models.AlbumsDatum;
import com.tallalix.music8d.models.SongsDatum;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.drakeet.support.toast.ToastCompat;

@SuppressWarnings("ALL")
public class Constants {

    /**
     * Base address of the server; BASE_URL_PATH names the script under it.
     */
    public static final String BASE_URL = "http://www.music-server.example/app/videos/";

    public static final String BASE_URL_PATH = "index.php";

    /**
     * Each of these two names serves both as the SharedPreferences file name and as the key inside
     * that file.
     */
    private static final String PREF_FIREBASE_TOKEN = "PREF_FIREBASE_TOKEN";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    public static final String NO_INTERNET_MESSAGE = "No internet connectivity. Please check your internet connection to continue.";
    public static final String SOMETHING_WENT_WRONG = "Something went wrong. Please reload.";
    /**
     * The three request status messages pair with the Pending, Rejected and Approved codes
     * declared further down.
     */
    public static final String Pending_Message = "Your song will be uploaded soon and you'll be notified.";
    public static final String Rejected_Message = "Sorry. We can't fulfil your request right now.";
    public static final String Approved_Message = "Your requested song is uploaded. Click here to listen it.";
    public static final String PRIVACY_POLICY_URL = "http://www.music-server.example/app/videos/policy.html";

    /**
     * String keys grouped for use by other classes; no method in this class reads them.
     */
    public static class KEYS {
        public static final String CASE = "case";
        public static final String TYPE = "type";
        public static final String PAGE = "page";
        public static final String TEXT = "text";
        public static final String LOCALE = "locale";
        public static final String VIDEO_ID = "id";
        public static final String VIDEO_URL = "url";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String OWNER_CHANNEL = "owner_channel";
        public static final String VERSION = "version";
        public static final String DEVICE_ID = "device_id";
        public static final String UNIQUE_ID = "unique_id";
    }

    /**
     * String values grouped under this class; the regional type strings below are the ones getName
     * switches on to pick a display label.
     */
    public static class VALUES {
        public static final String CASE_GET_VIDEOS = "get_videos";
        public static final String CASE_GET_MY_REQUESTS = "get_my_requests";
        public static final String CASE_DOWNLOAD_VIDEO = "download_video";
        public static final String CASE_GET_VIDEOS_BY_ID = "get_videos_by_id";
        public static final String CASE_GET_VIDEOS_BY_TYPE = "get_videos_by_type";
        public static final String CASE_SEARCH_SONGS = "search";
        public static final String CASE_GET_ALBUMS = "get_channels";
        public static final String CASE_GET_ALBUM_SONGS = "get_videos_by_channel";
        public static final String CASE_Get_TOP_5_VIDEOS = "get_top_5_videos";
        public static final String CASE_UPDATE_VIDEO_VIEWS = "update_view";
        public static final String CASE_GET_APP_VERSION = "get_version";
        public static final String CASE_SEND_SONG_REQUEST = "send_video_request";
        public static final String CASE_UPLOAD_DEVICE_ID = "upload_device_id";

        //main type videos
        public static final String MOST_VIEWED = "most_viewed";
        public static final String MOST_LIKED = "most_liked";

        public static final String RECENTLY_PLAYED = "recently_played";

        /*
         * Regional Songs types
         * */
        public static final String TURKISH = "turkey";
        public static final String LOLLYWOOD = "lollywood";
        public static final String BOLLYWOOD = "bollywood";
        public static final String HOLLYWOOD = "hollywood";
        public static final String INDONESIAN = "indonesian";
        public static final String TAMIL = "tamil";
        public static final String MALAYALAM = "malayalam";
        public static final String SINHALA = "sinhala";
        public static final String ANIME = "anime";
        public static final String RUSSIAN = "russian";
        public static final String PUNJABI = "punjabi";
        public static final String ITALIAN = "italian";
        public static final String CHINESE = "chinese";
        public static final String FRENCH = "french";
        public static final String GERMAN = "german";
        public static final String NAATS = "naats";
        public static final String SPANISH = "spanish";
        public static final String GREEK = "greek";
        public static final String PORTUGUESE = "portuguese";
        public static final String JAPANESE = "japanese";
        public static final String PASHTO = "pashto";
        public static final String KANNADA = "kannada";
        public static final String BANGLA = "bangla";
        public static final String MARATHI = "marathi";
        public static final String TRANCE = "trance";
        public static final String TELUGU = "telugu";
        public static final String ASMR = "asmr";
        public static final String FILIPINO = "filipino";
        public static final String ARABIC = "arabic";
        public static final String KOREAN = "korean";
    }

    /**
     * Shared mutable state that stays for the life of the process, since every field is static;
     * the lists and map start empty and are filled outside this class.
     */
    public static List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    public static HashMap<String, String> map = new HashMap<>();
    public static String localeLanguage = "";
    public static ArrayList<SongsDatum> songsArrayList = new ArrayList<>();
    public static ArrayList<AlbumsDatum> albumsArrayList = new ArrayList<>();
    /**
     * Null until another class stores data here; nothing in this class reads or writes it.
     */
    public static String suggestedFragmentData = null;
    /**
     * Starts empty rather than null, which is the state getFirebaseToken checks before it reads
     * preferences or asks Firebase.
     */
    private static String firebaseToken = "";
    /**
     * Reset to zero whenever a Google interstitial is shown; nothing in this class increments it.
     */
    public static int adCount = 0;
    /**
     * Reset to zero when a Google rewarded ad is closed.
     */
    public static int adVideoCount = 0;
    /**
     * Counts Google interstitial load failures in the load-then-show path; showInterstitialAd
     * stops retrying once it reaches 2 and then resets it to 0.
     */
    private static int adFailure = 0;
    public static boolean uploadedDeviceId = false;

    /**
     * Integer status codes for a song request: 0 pending, -1 rejected, 1 approved.
     */
    public final static Integer Pending = 0;
    public final static Integer Rejected = -1;
    public final static Integer Approved = 1;


    /**
     * Cache for getUniqueID; it stays null until the first call reads or creates the id.
     */
    private static String uniqueID = null;

    // Returns a new instance on every call.
    public static Constants getInstance() {
        // Constants holds no instance fields, so a fresh object costs little and behaves the same
        // as any other.
        return new Constants();
    }

    /**
     * Opens the app's own store page with the market scheme, and falls back to the web store page
     * when no app on the device handles that scheme.
     */
    public void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback startActivity sits outside the try, so it throws if no browser can open
            // the web page either.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Same flow as rateApp, but the target package name gets the suffix _paid, so a package a.b
     * opens the store page for a.b_paid.
     */
    public void proApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName() + "_paid");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName() + "_paid")));
        }
    }

    /**
     * Set the color of the status bar
     *
     * @param act   Activity that requires the tint be shown on
     * @param color Color resource id for the status bar
     */
    public void setSystemBarColor(Activity act, int color) {
        // The status bar color API exists only from Lollipop on; older devices keep their default
        // bar and the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = act.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(act.getResources().getColor(color));
        }
    }

    /**
     * Tints every menu item icon with the same color; items without an icon are skipped.
     */
    public void changeMenuIconColor(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this drawable its own state, so the filter does not tint other
                // places that share the same icon resource.
                drawable.mutate();
                // SRC_ATOP paints the color only where the icon has pixels, keeping its shape and
                // transparency.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Two separate Facebook interstitials: the first serves the interstitial slot, and the second
     * is used for the reward slot when the Facebook ad type is chosen.
     */
    private static InterstitialAd interstitialAdFacebook, interstitialAdFacebook1;
    private static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private static RewardedAd rewardedAd;

    /**
     * Starts a Google interstitial load only when there is no ad yet, or the current one is
     * neither loaded nor loading, so repeated calls don't pile up requests.
     */
    private void loadInterstitialAd(Context context) {
        Log.e("AdTestInt", "onInterstitialAdLoadCalled");
        if (mInterstitialAd == null || (!mInterstitialAd.isLoaded() && !mInterstitialAd.isLoading())) {
            Log.e("AdTestInt", "onInterstitialAdLoad started");
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.test_interstitial_ad_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // The listener here only logs; showInterstitialAd later replaces it with its own
            // listener when it needs to show or reload.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("AdTestInt", "onInterstitialAdLoad Loaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (loadAdError != null) {
                        Log.e("AdTestInt", "onInterstitialLoad Failed: " + loadAdError.toString());
                    }
                }
            });
        } else {
            Log.e("AdTestInt", mInterstitialAd == null ? "interstitial ad  is null" : "already loaded InterstitialAd");
        }
    }

    /**
     * Starts a new Google rewarded ad load when there is none or the current one is not loaded;
     * unlike the interstitial path it has no loading check, so a call during a load starts another
     * request.
     */
    private void loadVideoAd(Context context) {
        Log.e("AdTest", "onVideoAdLoadCalled");
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            Log.e("AdTest", "onVideoAdLoaded");
            // The rewarded ad unit id comes from a string resource.
            rewardedAd = new RewardedAd(context, context.getResources().getString(R.string.test_reward_ad_id));
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    Log.e("AdTest", "onGoogleVideoAdLoaded");
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    super.onRewardedAdFailedToLoad(adError);
                    // Ad failed to load.
                    if (adError != null) {
                        Log.e("AdTest", "onGoogleVideoAdLoadFailed");
                    }
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        } else {
            Log.e("AdTest", rewardedAd == null ? "reward ad is null" : "already loaded video Ad");
        }
    }

    /**
     * Shows a ready Google interstitial at once, or else loads one and shows it as soon as it
     * arrives; a null context, or two counted failures, skips the ad and resets the failure
     * counter.
     */
    private void showInterstitialAd(final Context context) {
        Log.e("AdTestInt", "onGoogleInterstitialAdCalled");
        if (context != null && adFailure < 2) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                Log.e("AdTestInt", "onGoogleInterstitialAd showing Already Loaded");
                // The close listener clears the field before reloading, so loadInterstitialAd sees
                // null and builds a fresh ad for the next show.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        mInterstitialAd = null;
//                     Load the next interstitial.
                        loadInterstitialAd(context);
                    }
                });
                mInterstitialAd.show();
                // A successful show resets both counters, so a later run of failures starts from
                // zero.
                adFailure = 0;
                adCount = 0;
            } else {
                Log.e("AdTestInt", "onGoogleInterstitialAd Loading ...");
                // Clearing the field first forces loadInterstitialAd to build a new ad, which this
                // branch relies on, because it then calls setAdListener on that field without a
                // null check.
                mInterstitialAd = null;
                loadInterstitialAd(context);
                // This listener replaces the logging one that loadInterstitialAd set, so the ad is
                // shown from onAdLoaded as soon as the load finishes.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("AdTestInt", "onGoogleInterstitialAdLoaded");
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show();
                        }
                        adCount = 0;
                        adFailure = 0;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        mInterstitialAd = null;
//                     Load the next interstitial.
                        loadInterstitialAd(context);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Retries before counting the failure. The retry runs with the old count,
                        // so from 0 the first failure retries and sets 1, the second retries and
                        // sets 2, and the third sees 2, resets it to 0 and returns, after which
                        // the += leaves the counter at 1.
                        showInterstitialAd(context);
                        adFailure += 1;
                        if (loadAdError != null) {
                            Log.e("AdTestInt", "onGoogleAdInterstitialFailed: " + loadAdError.toString());
                        }
                    }
                });
            }
        } else {
            adFailure = 0;
        }
    }

    /**
     * Shows a ready Google rewarded ad at once, or else loads one and shows it from the load
     * callback; the context must be an Activity, because both paths cast it for show.
     */
    private void showVideoAd(final Context context) {
        Log.e("AdTest", "onGoogleVideoAdCalled");
        if (context != null) {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                Log.e("AdTest", "onGoogleVideoAd showing already loaded");
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    // Closing clears the field and resets adVideoCount, so loadVideoAd sees null
                    // and preloads the next rewarded ad.
                    @Override
                    public void onRewardedAdClosed() {
                        rewardedAd = null;
                        adVideoCount = 0;
                        loadVideoAd(context);
                        // Ad closed.
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        Log.e("AdTest", "onGoogleVideoAdEarned");
                        // User earned reward.
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        super.onRewardedAdFailedToShow(adError);
                        // Ad failed to display.
                        if (adError != null) {
                            Log.e("AdTest", "onGoogleVideoAdFailed: " + adError.toString());
                        }
                    }
                };
                if (rewardedAd != null) {
                    rewardedAd.show((Activity) context, adCallback);
                }
            } else {
                // A rewarded ad is built for one load; the field is replaced with a new object so
                // the callback below can show it once it arrives.
                rewardedAd = null;
                Log.e("AdTest", "onGoogleVideoAd loading ..");
                rewardedAd = new RewardedAd(context, context.getResources().getString(R.string.test_reward_ad_id));
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        RewardedAdCallback adShowCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                // Ad opened.
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                rewardedAd = null;
                                adVideoCount = 0;
                                loadVideoAd(context);
                                // Ad closed.
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem reward) {
                                Log.e("AdTest", "onGoogleVideoAdEarned");
                                // User earned reward.
                            }

                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                super.onRewardedAdFailedToShow(adError);
                                // Ad failed to display.
                                if (adError != null) {
                                    Log.e("AdTest", "onGoogleVideoAdFailedToShow: " + adError.toString());
                                }
                            }
                        };
                        // The null check covers the field being cleared by a close callback before
                        // this load finished.
                        if (rewardedAd != null) {
                            rewardedAd.show((Activity) context, adShowCallback);
                        }
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError adError) {
                        super.onRewardedAdFailedToLoad(adError);
                        // Ad failed to load.
                        if (adError != null) {
                            Log.e("AdTest", "onGoogleVideoAdFailed: " + adError.toString());
                        }
                    }
                };
                // Nothing is shown if the load fails; the failure is only logged, and the next
                // showVideoAd call starts over.
                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        }
    }

    /**
     * Each call replaces the first Facebook interstitial with a new object and starts loading it,
     * so an ad not yet shown is dropped.
     */
    private void loadInterstitialAdFacebook(final Context context) {
        interstitialAdFacebook = new InterstitialAd(context, context.getResources().getString(R.string.test_interstitial_ad_id_facebook));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("facebook_ad_test", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A dismissed ad is not shown again, so a replacement is loaded right away for the
                // next show call.
                loadInterstitialAdFacebook(context);
                // Interstitial dismissed callback
                Log.e("facebook_ad_test", "Interstitial ad dismissed.");
                Log.e("facebook_ad_test", "Loading new ad.");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                Log.e("facebook_ad_test", "Interstitial ad failed to load: ");
                // An error reloads the same ad object, so a run of failures keeps sending new load
                // requests for as long as the errors keep coming.
                if (ad != null) {
                    ad.loadAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("facebook_ad_test", "Interstitial ad is loaded and ready to be displayed!");

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("facebook_ad_test", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("facebook_ad_test", "Interstitial ad impression logged!");
            }
        };
        interstitialAdFacebook.setAdListener(interstitialAdListener);

        interstitialAdFacebook.loadAd();
    }

    /**
     * Shows the first Facebook interstitial only when it is already loaded and still valid.
     * Otherwise it starts a load and shows nothing, so the ad only appears on a later call.
     */
    private void showInterstitialAdFacebook(Context context) {
        if (interstitialAdFacebook == null || !interstitialAdFacebook.isAdLoaded()) {
            loadInterstitialAdFacebook(context);
            return;
        }

        // Check if ad is already expired or invalidated, and do not show ad if that is the case.
        if (interstitialAdFacebook.isAdInvalidated()) {
            loadInterstitialAdFacebook(context);
        } else {
            interstitialAdFacebook.show();
            // Show the ad
        }
    }

    /**
     * Same flow as loadInterstitialAdFacebook, but for the second Facebook interstitial, with its
     * own ad unit id and its own reload on dismiss.
     */
    private void loadInterstitialAdFacebook1(final Context context) {
        interstitialAdFacebook1 = new InterstitialAd(context, context.getResources().getString(R.string.test_interstitial_ad_id_facebook1));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("facebook_ad_test", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadInterstitialAdFacebook1(context);
                // Interstitial dismissed callback
                Log.e("facebook_ad_test", "Interstitial ad dismissed.");
                Log.e("facebook_ad_test", "Loading new ad.");
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Ad error callback
                Log.e("facebook_ad_test", "Interstitial ad failed to load: ");
                if (ad != null) {
                    ad.loadAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("facebook_ad_test", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("facebook_ad_test", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("facebook_ad_test", "Interstitial ad impression logged!");
            }
        };
        interstitialAdFacebook1.setAdListener(interstitialAdListener);

        interstitialAdFacebook1.loadAd();
    }

    /**
     * Same checks as showInterstitialAdFacebook, applied to the second Facebook interstitial that
     * fills the reward slot.
     */
    private void showInterstitialAdFacebook1(Context context) {
        if (interstitialAdFacebook1 == null || !interstitialAdFacebook1.isAdLoaded()) {
            loadInterstitialAdFacebook1(context);
            return;
        }

        // Check if ad is already expired or invalidated, and do not show ad if that is the case.
        if (interstitialAdFacebook1.isAdInvalidated()) {
            loadInterstitialAdFacebook1(context);
        } else {
            interstitialAdFacebook1.show();
            // Show the ad
        }
    }

    /**
     * An ad type of 0 picks Google and any other value picks Facebook. Loading is not gated by
     * BuildConfig.showAds, only showing is.
     */
    public void loadInterstitial(Context context) {
        if (SharePreferences.getInstance().getAdType(context).equals(0)) {
            loadInterstitialAd(context);
        } else {
            loadInterstitialAdFacebook(context);
        }
    }

    /**
     * Show calls do nothing when the build turns ads off; otherwise they go to the network picked
     * by the same ad type check as loading.
     */
    public void showInterstitial(Context context) {
        if (BuildConfig.showAds) {
            if (SharePreferences.getInstance().getAdType(context).equals(0)) {
                showInterstitialAd(context);
            } else {
                showInterstitialAdFacebook(context);
            }
        }
    }

    /**
     * In Facebook mode a reward request loads the second Facebook interstitial, since no Facebook
     * rewarded format is used here.
     */
    public void loadRewardAd(Context context) {
        if (SharePreferences.getInstance().getAdType(context).equals(0)) {
            loadVideoAd(context);
        } else {
            loadInterstitialAdFacebook1(context);
        }
    }

    /**
     * Gated by BuildConfig.showAds like showInterstitial, with the second Facebook interstitial
     * standing in for the rewarded ad.
     */
    public void showRewardAd(Context context) {
        if (BuildConfig.showAds) {
            if (SharePreferences.getInstance().getAdType(context).equals(0)) {
                showVideoAd(context);
            } else {
                showInterstitialAdFacebook1(context);
            }
        }
    }

    /**
     * Returns the cached token; when it is empty it reads the saved one, and if that is also empty
     * it asks Firebase and returns at once. The first call on a new install therefore gets an
     * empty value, and later calls get the token once the success listener has stored it.
     */
    public synchronized String getFirebaseToken(final Context context) {
        if (firebaseToken != null && firebaseToken.isEmpty()) {
            SharedPreferences firebasePref = context.getSharedPreferences(PREF_FIREBASE_TOKEN, Context.MODE_PRIVATE);
            firebaseToken = firebasePref.getString(PREF_FIREBASE_TOKEN, "");
            if (firebaseToken != null && firebaseToken.isEmpty()) {
                // The listener runs later on success only; it updates the static cache and the
                // preference so both this process and later launches reuse the token.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                    firebaseToken = instanceIdResult.getToken();
                    SharedPreferences firebasePref1 = context.getSharedPreferences(PREF_FIREBASE_TOKEN, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = firebasePref1.edit();
                    editor.putString(PREF_FIREBASE_TOKEN, firebaseToken);
                    editor.apply();
                });
            }
        }
        return firebaseToken;
    }

    /**
     * Resolves a device id once per process. The order is the static cache, then the saved
     * preference, then ANDROID_ID, which is saved for later launches.
     */
    public synchronized static String getUniqueID(Context context) {
        try {
            if (uniqueID == null) {
                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        PREF_UNIQUE_ID, Context.MODE_PRIVATE);
                uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
                if (uniqueID == null) {
                    uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(PREF_UNIQUE_ID, uniqueID);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(PREF_UNIQUE_ID, uniqueID);
            editor.apply();
        }
        return uniqueID;
    }

    /**
     * Android 7.1 (N_MR1) goes through ToastCompat, whose bad-token listener logs the message
     * instead of letting a missing window token crash the app; other versions use a plain Toast.
     */
    public static void showToast(Context context, String message) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat toast = ToastCompat.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setBadTokenListener(toast1 -> Log.e("failed toast", message));
            toast.show();
        } else {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Reads versionName from the installed package info; if the package can't be found, a fixed
     * fallback string is returned instead.
     */
    public String getVersionNumber(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "3.3";
    }

    /**
     * The chooser title is the app name, so the user always picks the target app even when a
     * default exists.
     */
    public static void shareIntent(Context context, String data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, data);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.app_name)));
    }

    /**
     * A network that is still connecting counts as connected; a missing ConnectivityManager or no
     * active network gives false.
     */
    public boolean isInternetConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = null;
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();
        }
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    /**
     * Does nothing when no view in the activity has focus, because the window token comes from the
     * focused view.
     */
    public void hideKeyboard(AppCompatActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The view must not be null; it takes focus first, since the input method shows for the
     * focused view.
     */
    public void showKeyboard(Context context, View view) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            view.requestFocus();
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Maps a type string to its localized label. Any value without a case, such as ASMR or the
     * main list types, gets the fixed label "videos", and a null typeName throws, since a switch
     * on a null String does.
     */
    public String getName(Context context, String typeName) {
        String name;
        switch (typeName) {
            case VALUES.FILIPINO: {
                name = context.getResources().getString(R.string.filipino_songs);
                break;
            }
            case VALUES.BOLLYWOOD: {
                name = context.getResources().getString(R.string.indian_bollywood_songs);
                break;
            }
            case VALUES.LOLLYWOOD: {
                name = context.getResources().getString(R.string.pakistani_songs_osts);
                break;
            }
            case VALUES.HOLLYWOOD: {
                name = context.getResources().getString(R.string.english_hollywood_songs);
                break;
            }
            case VALUES.INDONESIAN: {
                name = context.getResources().getString(R.string.indonesian_songs);
                break;
            }
            case VALUES.TAMIL: {
                name = context.getResources().getString(R.string.tamil_songs);
                break;
            }
            case VALUES.MALAYALAM: {
                name = context.getResources().getString(R.string.malayalam_songs);
                break;
            }
            case VALUES.SINHALA: {
                name = context.getResources().getString(R.string.sinhala_songs);
                break;
            }
            case VALUES.ANIME: {
                name = context.getResources().getString(R.string.anime);
                break;
            }
            case VALUES.RUSSIAN: {
                name = context.getResources().getString(R.string.russian_songs);
                break;
            }
            case VALUES.PUNJABI: {
                name = context.getResources().getString(R.string.punjabi_songs);
                break;
            }
            case VALUES.ITALIAN: {
                name = context.getResources().getString(R.string.italian_songs);
                break;
            }
            case VALUES.CHINESE: {
                name = context.getResources().getString(R.string.chinese_songs);
                break;
            }
            case VALUES.FRENCH: {
                name = context.getResources().getString(R.string.french_songs);
                break;
            }
            case VALUES.GERMAN: {
                name = context.getResources().getString(R.string.german_songs);
                break;
            }
            case VALUES.TURKISH: {
                name = context.getResources().getString(R.string.turkish_songs);
                break;
            }
            case VALUES.SPANISH: {
                name = context.getResources().getString(R.string.spanish_songs);
                break;
            }
            case VALUES.GREEK: {
                name = context.getResources().getString(R.string.greek_songs);
                break;
            }
            case VALUES.PORTUGUESE: {
                name = context.getResources().getString(R.string.portuguese_songs);
                break;
            }
            case VALUES.JAPANESE: {
                name = context.getResources().getString(R.string.japanese_songs);
                break;
            }
            case VALUES.PASHTO: {
                name = context.getResources().getString(R.string.pashto_songs);
                break;
            }
            case VALUES.KANNADA: {
                name = context.getResources().getString(R.string.kannada_songs);
                break;
            }
            case VALUES.MARATHI: {
                name = context.getResources().getString(R.string.marathi_songs);
                break;
            }
            case VALUES.BANGLA: {
                name = context.getResources().getString(R.string.bengali_songs);
                break;
            }
            case VALUES.TELUGU: {
                name = context.getResources().getString(R.string.telugu_songs);
                break;
            }
            case VALUES.KOREAN: {
                name = context.getResources().getString(R.string.korean_songs);
                break;
            }
            case VALUES.TRANCE: {
                name = context.getResources().getString(R.string._8d_trance);
                break;
            }
            case VALUES.NAATS:
                name = context.getResources().getString(R.string.naats);
                break;
            case VALUES.ARABIC: {
                name = context.getResources().getString(R.string.arabic_songs);
                break;
            }
            default: {
                name = "videos";
                break;
            }
        }
        return name;
    }

    /**
     * Matches a language name, ignoring case, against the localized names in resources, and
     * returns the first matching code; an unknown name gives "en".
     */
    public String getLocale(Context c, String name) {
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.english))) {
            return "en";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.hindi))) {
            return "hi";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.spanish))) {
            return "es";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.chinese))) {
            return "zh";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.arabic))) {
            return "ar";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.portuguese))) {
            return "pt";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.tamil))) {
            return "ta";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.telugu))) {
            return "te";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.bengali))) {
            return "bn";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.japanese))) {
            return "ja";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.punjabi))) {
            return "pa";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.korean))) {
            return "ko";
        }
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.russian))) {
            return "ru";
        }
        // Indonesian maps to "in", the legacy code that Java's Locale uses for that language.
        if (name.equalsIgnoreCase(c.getResources().getString(R.string.indonesian))) {
            return "in";
        }
        return "en";
    }

    /**
     * The store link in the message is built from the running package name, so each build variant
     * shares its own page.
     */
    public void shareMyAppLink(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        String data = "I'm sharing " + appName + " app with you. It has wonderful collection of 8D songs.\n" +
                "Download it now. Just click below link.\n\nhttp://play.google.com/store/apps/details?id="
                + context.getPackageName()
                + "\n\nDon't forget to Rate it & Share it. Thanks";
        Constants.shareIntent(context, data);
    }

    public void openLink(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Removes a song from the folder named after the app on external storage. It returns true only
     * on a successful delete; a missing file returns false with no toast.
     */
    public boolean delete(Context context, String fileName) {
        String path = Environment.getExternalStorageDirectory().toString() + "/"
                + context.getResources().getString(R.string.app_name) + "/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(context, "Song has been deleted successfully.", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(context, "Failed to delete song. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * nextInt(5) gives 0 to 4, and 0 falls to the default, so each of the five icons is equally
     * likely; for example 3 picks ic_music_player_4.
     */
    public int getDrawable() {
        int drawable;
        Random random = new Random();
        int num = random.nextInt(5);
        switch (num) {
            case 1:
                drawable = R.drawable.ic_music_player_2;
                break;
            case 2:
                drawable = R.drawable.ic_music_player_3;
                break;
            case 3:
                drawable = R.drawable.ic_music_player_4;
                break;
            case 4:
                drawable = R.drawable.ic_music_player_5;
                break;
            default:
                drawable = R.drawable.ic_music_player_1;
        }
        return drawable;
    }

    /**
     * Shares a song from the app folder as an audio stream for the chosen app to read.
     */
    public void shareSong(Activity activity, String fileName) {
        String path = Environment.getExternalStorageDirectory().toString() + "/"
                + activity.getResources().getString(R.string.app_name) + "/" + fileName;
        // The file goes out as a content Uri from the app's FileProvider, which the receiving
        // app may read.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Random.nextInt throws for a bound of zero or less, so those sizes return 0 instead;
     * otherwise the result lies in 0 to size-1.
     */
    public int getRandomId(int size) {
        if (size <= 0) {
            return 0;
        } else {
            Random rand = new Random();
            return rand.nextInt(size);
        }
    }

    /**
     * nextInt(999) gives 0 to 998, so adding 1 gives a range of 1 to 999, used as the notification
     * id and the PendingIntent request code.
     */
    private int getRandomNumber() {
        Random rand = new Random();
        return rand.nextInt(999) + 1;
    }

    /**
     * Registers a one-shot receiver for download completion. It does not compare the download id
     * in the intent, so the first completion broadcast it receives triggers it.
     */
    public void notifyDownloaded(final Context context) {

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {

                Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name));

                Intent openFolderIntent = new Intent(Intent.ACTION_VIEW);
                openFolderIntent.setDataAndType(selectedUri, "resource/folder");

                // Opening the folder is tried only if some app can handle the folder type;
                // otherwise the user gets a toast, a song_broadcast for other listeners, and a
                // dialog.
                if (openFolderIntent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
                    context.startActivity(openFolderIntent);
                } else {
                    Toast.makeText(ctxt, "File downloaded successfully.", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent(AppEnums.song_broadcast.toString()));
                    showAlertDialog(context);
                }
                // Unregistering inside onReceive makes the receiver run only once, and it must use
                // the same context that registered it.
                context.unregisterReceiver(this);
            }
        };
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Shows a dialog that stays until a button is pressed, because it can't be cancelled; the
     * context must be able to host a dialog, and any failure while building or showing it is
     * logged and dropped.
     */
    private void showAlertDialog(final Context context) {
        if (context == null) {
            return;
        }

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Song downloaded successfully.");
            alert.setCancelable(false);
            alert.setPositiveButton("OK", null);
            alert.setNegativeButton("Open folder", (dialog, which) -> openFolder(context));
            AlertDialog dialog = alert.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's folder on external storage through a chooser, using a plain path Uri with a
     * wildcard type.
     */
    public void openFolder(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/"
                + context.getResources().getString(R.string.app_name) + "/";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "*/*");
        context.startActivity(Intent.createChooser(intent, "Open folder"));
    }

    // Resolves a content, document or file Uri to a file system path, or null.
    public static String getPath(Context context, Uri uri) {
        try {
            // Document Uris exist from KitKat on; each branch picks a way to turn the
            // provider-specific document id into a path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                if (isExternalStorageDocument(uri)) {
                    // External storage ids look like volume:relative path, so an id such as
                    // primary:Music/a.mp3 becomes the external storage directory plus
                    // /Music/a.mp3; volumes other than primary fall through to null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // The downloads document id must be numeric; a non-numeric id throws
                    // NumberFormatException, which is caught below, and the method returns null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    return getDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    // Media ids look like type:row id. The row id goes in as a selection argument
                    // on _id, and an unknown type such as document gives null without a query.
                    return contentUri == null ? null : getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Any other content Uri is queried directly for its _data column.
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the _data column from the first matching row; a null cursor or an empty result gives
     * null, and the cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Posts a status notification on Android 8 and later, which require a channel. Tapping it
     * opens HomeActivity, carrying the type and id extras only when id is not null.
     */
    void NotificationForOreo(Context context, String header, String message, String id, String case_name) {
        int notificationId = getRandomNumber();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RSSPullService");
        NotificationManager mNoteManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("my_channel_01",
                "8D Music",
                NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("8D Request Status");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        Intent intent = new Intent(context, HomeActivity.class);
        if (id != null) {
            intent.putExtra("type", case_name);
            intent.putExtra("id", id);
        }
        // The random notification id is also the request code, so notifications with different ids
        // keep separate PendingIntents and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
        // The later setDefaults(DEFAULT_ALL) call replaces the earlier DEFAULT_SOUND, so sound,
        // vibration and lights defaults all apply.
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(header)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_new)
                .setNumber(1)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle())
                .setChannelId("my_channel_01");
        Notification mNotification = builder.build();
        // Creating the channel before notify is required on Android 8 and later; creating a
        // channel that already exists with the same id does not add a second one.
        mNoteManager.createNotificationChannel(notificationChannel);
        mNoteManager.notify(notificationId, mNotification);

    }

    /**
     * Posts the same notification on versions before Android 8 without a channel, and sets bigText
     * so the full message shows when expanded.
     */
    void NotificationBelowOreo(Context context, String header, String message, String id, String case_name) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RSSPullService");
        int notificationId = getRandomNumber();
        NotificationManager mNoteManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, HomeActivity.class);
        if (id != null) {
            intent.putExtra("type", case_name);
            intent.putExtra("id", id);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(header)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_new)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL);
        Notification mNotification = builder.build();
        mNoteManager.notify(notificationId, mNotification);

    }
}
