/*
 * HomeActivity is the app's main screen: it sets up the toolbar and navigation drawer, then looks
 * at the launch intent's extras to decide what to show first. It can show the home fragment, open
 * another activity, open a link, or fetch a song by id through a Presenter. Drawer choices either
 * swap fragments inside home_frameLayout or start other activities, and one choice opens a
 * language dialog that restarts this activity. As an IData, it gets the Presenter's callbacks:
 * showProgress and hideProgress toggle an overlay, and displayData parses the JSON reply into
 * SongsModel and opens SongDetails.
 */
package com.tallalix.music8d.views.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.interfaces.IData;
import com.tallalix.music8d.models.SongsModel;
import com.tallalix.music8d.presenters.Presenter;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.LocaleHelper;
import com.tallalix.music8d.utils.PresenterEnums;
import com.tallalix.music8d.views.fragments.AboutFragment;
import com.tallalix.music8d.views.fragments.ConvertedSongsFragment;
import com.tallalix.music8d.views.fragments.FavouriteFragment;
import com.tallalix.music8d.views.fragments.HomeFragment;
import com.tallalix.music8d.views.fragments.RequestsFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Implements IData so a Presenter built with this activity can report progress, results and errors
 * back to it. Also listens for drawer item selections.
 */
public class HomeActivity extends AppCompatActivity implements IData, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it points at the view of the most recently created instance; onCreate assigns it,
     * and proVersion null-checks it so calls made before then do nothing.
     */
    private static NavigationView navigationView;
    /**
     * Progress overlay; it is looked up only when the launch intent carries extras, which is also
     * the only path that creates a Presenter.
     */
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The header shows a fixed version text formatted with the device's default locale, not a
        // value read from the build.
        String headerVersion = String.format(Locale.getDefault(), "version: %s", "3.3");
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_version_number)).setText(headerVersion);

        // Built with the toolbar, the toggle handles the toolbar's drawer icon; syncState makes
        // the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The convert entry is made visible only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && navigationView != null) {
            navigationView.getMenu().findItem(R.id.nav_convert).setVisible(true);
        }

        // When the build has showAds false, the pro entry is hidden here for good, because
        // proVersion only acts when showAds is true.
        if (navigationView != null && !BuildConfig.showAds) {
            navigationView.getMenu().findItem(R.id.nav_pro).setVisible(false);
        }

        // Routing on extras: with no extras or no "type", the home fragment opens. With a type but
        // no connection, only an error toast shows. With a connection, "song", "channel",
        // "update_app" and "open_link" each take their own branch, and any other type opens
        // nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            relativeLayout = findViewById(R.id.home_relativeLayout);
            String type = bundle.getString("type");
            String id = bundle.getString("id");
            if (type != null) {
                if (Constants.getInstance().isInternetConnected(this)) {
                    if (type.equalsIgnoreCase("song")) {
                        // The Presenter fetches the song by id and calls showProgress,
                        // hideProgress, displayData or displayError on this activity.
                        new Presenter(this).setPresenter(PresenterEnums.SongsById, id);
                    } else if (type.equalsIgnoreCase("channel")) {
                        // For a channel, the id goes to AlbumSongs with reload set, and this
                        // activity finishes so that Back does not come back to an empty home
                        // screen.
                        startActivity(new Intent(HomeActivity.this, AlbumSongs.class).putExtra("channel_id", id).putExtra("channel_name", "8D Music").putExtra("reload", true));
                        finish();
                    } else if (type.equalsIgnoreCase("update_app")) {
                        // The update_app type opens home with the rate_us flag, which the fragment
                        // receives as an argument.
                        openHomeFragment(true);
                    } else if (id != null && type.equalsIgnoreCase("open_link")) {
                        Constants.getInstance().openLink(HomeActivity.this, id);
                    }
                } else {
                    displayError(Constants.NO_INTERNET_MESSAGE);
                }
            } else {
                openHomeFragment(false);
            }
        } else {
            openHomeFragment(false);
        }
    }

    /**
     * Lets other code show or hide the pro entry at run time, but only in builds with ads;
     * otherwise the call has no effect.
     */
    public void proVersion(Boolean isShow) {
        if (navigationView != null && BuildConfig.showAds) {
            navigationView.getMenu().findItem(R.id.nav_pro).setVisible(isShow);
        }
    }

    /**
     * Arguments are attached only when isRateUs is true, so a plain launch gives HomeFragment no
     * bundle at all.
     */
    private void openHomeFragment(boolean isRateUs) {
        HomeFragment fragment = new HomeFragment();
        if (isRateUs) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("rate_us", true);
            fragment.setArguments(bundle);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.menu_home));
        }
        // The first screen stays off the back stack, so Back from it closes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_frameLayout, fragment).commit();
    }

    /**
     * The first Back press closes an open drawer. Only when the drawer is closed does Back reach
     * the default, which pops a fragment added to the back stack or else closes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Defers to the default handling; the drawer icon still works because the toggle built with
     * the toolbar handles its clicks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A transaction is begun for every item but committed only in the fragment branches; the
        // other branches start activities, run actions or show a dialog.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_home));
            // Fragment swaps from the drawer go on the back stack, so Back returns to the fragment
            // shown before, down to the first screen.
            transaction.replace(R.id.home_frameLayout, new HomeFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_convert) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.convert_to_8d));
            transaction.replace(R.id.home_frameLayout, new ConvertedSongsFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_your_requests) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.my_requests));
            transaction.replace(R.id.home_frameLayout, new RequestsFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_favourites) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.my_favourites));
            transaction.replace(R.id.home_frameLayout, new FavouriteFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_playlists) {
            startActivity(new Intent(HomeActivity.this, MyPlaylists.class));
        } else if (id == R.id.nav_bollywood) {
            // Each category entry opens the same SuggestedSongs screen; only the type constant and
            // the display name differ.
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.BOLLYWOOD).putExtra("name", getResources().getString(R.string.indian_bollywood_songs)));
        } else if (id == R.id.nav_hollywood) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.HOLLYWOOD).putExtra("name", getResources().getString(R.string.english_hollywood_songs)));
        } else if (id == R.id.nav_lollywood) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.LOLLYWOOD).putExtra("name", getResources().getString(R.string.pakistani_songs_osts)));
        } else if (id == R.id.nav_telugu) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TELUGU).putExtra("name", getResources().getString(R.string.telugu_songs)));
        } else if (id == R.id.nav_tamil) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TAMIL).putExtra("name", getResources().getString(R.string.tamil_songs)));
        } else if (id == R.id.nav_arabic) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.ARABIC).putExtra("name", getResources().getString(R.string.arabic_songs)));
        } else if (id == R.id.nav_trance) {
            startActivity(new Intent(HomeActivity.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TRANCE).putExtra("name", getResources().getString(R.string._8d_trance)));
        } else if (id == R.id.nav_more) {
            startActivity(new Intent(HomeActivity.this, MoreCategories.class));
        } else if (id == R.id.nav_about) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.about_us));
            transaction.replace(R.id.home_frameLayout, new AboutFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_privacy_policy) {
            // The in-app web screen gets its title and address under keys named after AppEnums
            // constants.
            startActivity(new Intent(this, WebView.class).putExtra(AppEnums.title.name(), getString(R.string.privacy_policy)).putExtra(AppEnums.url.name(), "http://www.app-host.example/policy/videos/policy.html"));
        } else if (id == R.id.nav_share) {
            Constants.getInstance().shareMyAppLink(HomeActivity.this);
        } else if (id == R.id.nav_language) {
            // The language dialog is a custom layout. Its radio buttons are kept mutually
            // exclusive by hand through the selected field, which each click listener below
            // updates.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_choose_language, null);
            dialogBuilder.setView(view);
            AlertDialog dialog = dialogBuilder.create();
            Button btnSelect = view.findViewById(R.id.dialog_btnSelect);
            Button btnCancel = view.findViewById(R.id.dialog_btnCancel);
            RadioButton rbEnglish = view.findViewById(R.id.dialog_rbEnglish);
            RadioButton rbHindi = view.findViewById(R.id.dialog_rbHindi);
            RadioButton rbSpanish = view.findViewById(R.id.dialog_rbSpanish);
            RadioButton rbChinese = view.findViewById(R.id.dialog_rbChinese);
            RadioButton rbArabic = view.findViewById(R.id.dialog_rbArabic);
            RadioButton rbPortuguese = view.findViewById(R.id.dialog_rbPortuguese);
            RadioButton rbTamil = view.findViewById(R.id.dialog_rbTamil);
            RadioButton rbTelugu = view.findViewById(R.id.dialog_rbTelugu);
            RadioButton rbIndonesian = view.findViewById(R.id.dialog_rbIndonesian);
            RadioButton rbJapanese = view.findViewById(R.id.dialog_rbJapanese);
            RadioButton rbRussian = view.findViewById(R.id.dialog_rbRussian);
            RadioButton rbKorean = view.findViewById(R.id.dialog_rbKorean);

            // Pre-selects the button for the language LocaleHelper has stored. Indonesian matches
            // "in", and any code not listed, English included, falls to the English button.
            switch (LocaleHelper.getLanguage(HomeActivity.this)) {
                case "hi":
                    selected = rbHindi;
                    break;
                case "es":
                    selected = rbSpanish;
                    break;
                case "zh":
                    selected = rbChinese;
                    break;
                case "ar":
                    selected = rbArabic;
                    break;
                case "pt":
                    selected = rbPortuguese;
                    break;
                case "ta":
                    selected = rbTamil;
                    break;
                case "te":
                    selected = rbTelugu;
                    break;
                case "ja":
                    selected = rbJapanese;
                    break;
                case "ko":
                    selected = rbKorean;
                    break;
                case "ru":
                    selected = rbRussian;
                    break;
                case "in":
                    selected = rbIndonesian;
                    break;
                default:
                    selected = rbEnglish;
                    break;
            }

            // The field set by the switch above is checked first, so the current language shows as
            // chosen when the dialog opens.
            selected.setChecked(true);
            // Each listener unchecks the previously selected button before checking its own, so
            // exactly one button stays checked. For example, tapping Hindi while English is
            // selected unchecks English and makes Hindi selected.
            rbEnglish.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbEnglish;
                rbEnglish.setChecked(true);
            });
            rbHindi.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbHindi;
                rbHindi.setChecked(true);
            });
            rbSpanish.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbSpanish;
                rbSpanish.setChecked(true);
            });
            rbChinese.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbChinese;
                rbChinese.setChecked(true);
            });
            rbArabic.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbArabic;
                rbArabic.setChecked(true);
            });
            rbPortuguese.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbPortuguese;
                rbPortuguese.setChecked(true);
            });
            rbTamil.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbTamil;
                rbTamil.setChecked(true);
            });
            rbTelugu.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbTelugu;
                rbTelugu.setChecked(true);
            });
            rbIndonesian.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbIndonesian;
                rbIndonesian.setChecked(true);
            });
            rbJapanese.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbJapanese;
                rbJapanese.setChecked(true);
            });
            rbRussian.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbRussian;
                rbRussian.setChecked(true);
            });
            rbKorean.setOnClickListener(v -> {
                selected.setChecked(false);
                selected = rbKorean;
                rbKorean.setChecked(true);
            });
            // The chosen button's visible label is turned into a locale by Constants.getLocale, so
            // the labels must match what that method expects. The activity then restarts itself
            // and finishes, so the layout is built again under the new locale.
            btnSelect.setOnClickListener(v -> {
                dialog.dismiss();
                LocaleHelper.setLocale(HomeActivity.this, Constants.getInstance().getLocale(HomeActivity.this, selected.getText().toString()));
                startActivity(new Intent(HomeActivity.this, HomeActivity.class));
                finish();
            });
            // Cancel only closes the dialog and leaves the stored language unchanged. The next
            // time the dialog opens, the switch sets selected again from the stored language.
            btnCancel.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } else if (id == R.id.nav_pro) {
            Constants.getInstance().proApp(HomeActivity.this);
        } else if (id == R.id.nav_rate_us) {
            Constants.getInstance().rateApp(HomeActivity.this);
        } else if (id == R.id.nav_more_apps) {
            // Tries the store app's market scheme first. If no app can handle it,
            // ActivityNotFoundException is thrown and the same search opens as a web address
            // instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
            }
        }
        // Runs after every branch, so the drawer closes whatever was picked. Returning true marks
        // the item as handled and selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A field rather than a local because the click lambdas reassign it, and Java lambdas can only
     * capture locals that are effectively final.
     */
    private RadioButton selected;

    /**
     * The overlay is assigned only on the extras path in onCreate, and that is also the only path
     * that builds the Presenter, so it exists when this callback runs.
     */
    @Override
    public void showProgress() {
        relativeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Only the first song in the reply is used. Its seek position comes from Constants.map keyed
     * by video id. For example, an id stored with "42" starts at "42", while an unseen id is first
     * stored with "0" and starts at "0".
     */
    @Override
    public void displayData(String data) {
        try {
            Gson gson = new Gson();
            // Gson returns null for empty input, so an empty reply fails on the next line. That
            // failure, like any other parse problem, falls to the catch block and gives the same
            // toast as an unsuccessful reply.
            SongsModel songsModel = gson.fromJson(data, SongsModel.class);
            if (songsModel.getSuccess() && songsModel.getData().size() > 0) {
                String time = "0";
                if (Constants.map.containsKey(songsModel.getData().get(0).getVideoId())) {
                    time = Constants.map.get(songsModel.getData().get(0).getVideoId());
                } else {
                    Constants.map.put(songsModel.getData().get(0).getVideoId(), "0");
                }
                // SongDetails gets the song object, its channel id, the seek value, reload set,
                // and AlbumSongs as the "from" screen. Finishing here means Back from the song
                // does not return to this activity.
                startActivity(new Intent(HomeActivity.this, SongDetails.class).putExtra("reload", true).putExtra("video_seek", time).putExtra("from", AlbumSongs.class.getName()).putExtra("data", songsModel.getData().get(0)).putExtra("channel_id", songsModel.getData().get(0).getOwnerChannel()));
                finish();
            } else {
                displayError("Couldn't play song right now. Please try again later. Or send request again.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            displayError("Couldn't play song right now. Please try again later. Or send request again.");
        }
    }

    /**
     * Errors are shown only as a toast; the progress overlay is left as it is.
     */
    @Override
    public void displayError(String message) {
        Constants.showToast(this, message);
    }

    /**
     * Returning false means no options menu is shown for this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
