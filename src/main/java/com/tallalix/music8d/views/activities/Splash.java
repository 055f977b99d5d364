/*
 * Runs the launch screen. It starts ad loading, records the device locale, seeds the
 * recent-searches table, requests version, songs, albums and most-liked/viewed data through a
 * Presenter, and animates a seek bar. Moving on to HomeActivity is gated by nextActivity, which
 * needs two calls. The 2.5-second timer makes one of them. The version check makes the other, or
 * onCreate makes it at once when offline, or the update dialog's skip button makes it. Fetched
 * songs, albums and suggestions are kept in static Constants fields for later screens, and their
 * arrival does not hold up navigation. Server responses come back through the IData callbacks.
 */
package com.tallalix.music8d.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tallalix.music8d.Databases.DatabaseInjection;
import com.tallalix.music8d.Databases.RecentSearchesModel;
import com.tallalix.music8d.Databases.RecentlySearchedDAO;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.models.AlbumsModel;
import com.tallalix.music8d.models.MyRequestsModel;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.utils.SharePreferences;
import com.google.gson.Gson;
import com.kobakei.ratethisapp.RateThisApp;

import java.util.Locale;

/**
 * Splash Screen
 * 1: show splash progress.
 * 2: load the rewarded ad and the interstitial ad.
 * 3: fetch firebase token.
 * 4: seed the recent searches with suggestions.
 * 5: fetch app version details.
 * 6: fetch the songs list.
 * 7: fetch albumsModel list.
 * 8: fetch the most liked / most viewed songs lists.
 * -- once both the timer and the version check allow it, go to HomeActivity.
 */
public class Splash extends AppCompatActivity implements IData {


    /**
     * Seek bar position, raised by one every 20 ms by updateSeekBar, so about 125 steps pass
     * before the 2500 ms timer fires.
     */
    private int progress = 0;
    private AlertDialog alertDialog;
    /**
     * Latch for nextActivity: the first call sets it and the next call leaves the screen. It is
     * never reset, so every call after the first navigates.
     */
    private boolean shouldGoForward = false;
    private Handler handler;
    private RecentlySearchedDAO dao;
    private SeekBar seekBar;
    /**
     * Posted once in onCreate with a 2500 ms delay; it supplies one of the two calls nextActivity
     * needs.
     */
    private final Runnable runnable = () -> {
        Log.e("Test", "handler called");
        nextActivity();
    };
    /**
     * Two-step gate. The timer and the version check each call this, and only the second call,
     * whichever comes last, starts HomeActivity. The splash then finishes so back does not return
     * to it. Offline, onCreate makes the first call itself, so the timer alone completes it.
     */
    private void nextActivity() {
        Log.e("Test", "next activity");
        if (shouldGoForward) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            shouldGoForward = true;
        }
    }
    private final Runnable runnableSeekBar = () -> updateSeekBar();
    /**
     * Reposts itself every 20 ms with no end condition; the loop stops only when onDestroy removes
     * runnableSeekBar.
     */
    private void updateSeekBar() {
        seekBar.setProgress(++progress);
        handler.postDelayed(runnableSeekBar, 20);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        //load ad
        Constants.getInstance().loadRewardAd(this);
        Constants.getInstance().loadInterstitial(this);


        // Builds a language_country tag: language en and country US give "en_US", and with no
        // country set the result ends in an underscore. Locale.ENGLISH keeps the formatting
        // independent of the user's locale.
        Locale locale = Locale.getDefault();
        Constants.localeLanguage = String.format(Locale.ENGLISH, "%s_%s"
                , locale.getLanguage(), locale.getCountry());

        String token = Constants.getInstance().getFirebaseToken(this);
        // Logs a placeholder while no token is known.
        Log.e("token", token == null || token.isEmpty() ? "token is empty" : token);


        dao = DatabaseInjection.getRecentlySearchedDAO(this);
        seekBar = findViewById(R.id.splash_seekBar);


        // The LiveData observer fires on every change to the table. Only when the table is empty
        // are eight default suggestions inserted. Those inserts cause a new emission that finds
        // rows and does nothing. The observer stays registered until onDestroy.
        dao.getAllSearches().observe(this, list -> {
            if (list.size() <= 0) {
                dao.addNewSearch(new RecentSearchesModel("8D songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("hindi songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("spanish songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("korean songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("english songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("telugu songs",
                        "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("arabic songs",
                       "suggested by 8d Music", ""));
                dao.addNewSearch(new RecentSearchesModel("tamil songs",
                        "suggested by 8d Music", ""));
            }
        });

        // Offline, no requests are made, and nextActivity is called right away so the timer's
        // later call completes navigation without a version check.
        if (Constants.getInstance().isInternetConnected(Splash.this)) {
            Presenter presenter = new Presenter(Splash.this);

            if (Constants.getInstance().isInternetConnected(this)) {
                // The response is handled by the version branch of displayData, which supplies the
                // second nextActivity call or shows the update dialog.
                presenter.setPresenter(PresenterEnums.GetAppVersion, Constants.getInstance().getVersionNumber(this));
            }

            // Requests songs page "1"; the results reach displayData and are appended to
            // Constants.songsArrayList.
            presenter.setPresenter(PresenterEnums.Songs, "1");
            presenter.setPresenter(PresenterEnums.Albums);
            presenter.setPresenter(PresenterEnums.Top5MostLikedViewed);
        } else {
            nextActivity();
        }

        RateThisApp.init(new RateThisApp.Config(7, 11));
        // Both runnables share this handler, and onDestroy removes both from it.
        handler = new Handler();
        handler.postDelayed(runnable,2500);
        handler.postDelayed(runnableSeekBar, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the observer and pending callbacks means a destroyed splash neither re-seeds
        // searches nor launches HomeActivity when the timer fires, and the seek bar loop ends.
        dao.getAllSearches().removeObservers(this);
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableSeekBar);
    }

    @Override
    public void displayData(String response) {
        try {
            // Responses are told apart by substrings rather than a type field. The
            // most-liked/most-viewed test runs first and keeps that raw JSON for the suggested
            // screen. Songs are recognised by the 8d_pkid key, and albums and versions by their
            // success messages. Anything else is ignored, and any parse failure is caught and only
            // printed.
            if (response.contains("most_liked") && response.contains("most_viewed"))
                Constants.suggestedFragmentData = response;
            else if (response.contains("8d_pkid"))
                Constants.songsArrayList.addAll(new Gson().fromJson(response, SongsModel.class).getData());
            else if (response.contains("Albums fetched successfully !!"))
                Constants.albumsArrayList.addAll(new Gson().fromJson(response, AlbumsModel.class).getData());
            else if(response.contains("Version fetched successfully")) {
                // On success with data, the first entry's ads value is saved as the ad type that
                // SuggestedSongs reads. Status 1 proceeds, status 0 shows the dialog with a skip
                // button, and any other status shows it with an exit that closes the app. Success
                // with no entries shows a non-optional dialog with the default text, and an
                // unsuccessful result proceeds.
                MyRequestsModel myRequestsModel = new Gson().fromJson(response, MyRequestsModel.class);
                Log.e("Test", "version fetched");
                if(myRequestsModel.getSuccess()) {
                    if(myRequestsModel.getData() != null && myRequestsModel.getData().size() > 0) {
                        Log.e("Test", "version fetched. ad type = " );
                        SharePreferences.getInstance().setAdType(this,myRequestsModel.getData().get(0).getAds());
                        if(myRequestsModel.getData().get(0).getStatus().equals(1))
                            nextActivity();
                        else
                            showAppVersionDialog(myRequestsModel.getData().get(0).getMessage(), myRequestsModel.getData().get(0).getStatus().equals(0));
                    } else
                        showAppVersionDialog(getResources().getString(R.string.new_version_text), false);
                }  else
                    nextActivity();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void displayError(String error) {

    }

    /**
     * to show the progress loader
     */
    @Override
    public void showProgress() {


    }

    /**
     * to hide the progress loader
     */
    @Override
    public void hideProgress() {

    }

    /**
     * Builds the update dialog from dialog_app_version. It cannot be cancelled by back or outside
     * taps, so the user must press a button. Download dismisses it and calls rateApp while the
     * splash stays open. Exit counts as a nextActivity call when optional (its label becomes skip)
     * and finishes the activity otherwise.
     */
    private void showAppVersionDialog(String message, boolean isOptional) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_app_version, null);

            builder.setView(view);

            TextView tvMessage = view.findViewById(R.id.appVersion_tvMessage);
            Button btnDownload = view.findViewById(R.id.appVersion_btnDownload);
            Button btnExit = view.findViewById(R.id.appVersion_btnExit);

            if(isOptional) {
                btnExit.setText(R.string.skip);
            }

            tvMessage.setText(message);
            btnDownload.setOnClickListener(v -> {

                if(alertDialog != null)
                    alertDialog.dismiss();

                Constants.getInstance().rateApp(Splash.this);
            });
            btnExit.setOnClickListener(v -> {

                if(alertDialog != null)
                    alertDialog.dismiss();

                if(isOptional)
                    nextActivity();
                else
                    finish();
            });

            // Kept in the field so the button listeners can dismiss it.
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();


    }
}
