/*
 * Shows a grid of thirty music category tiles, one per language or genre, and opens SuggestedSongs
 * with a category type and a display title when a tile is tapped. onCreate inflates the layout,
 * then init() fills the view fields, clickListeners() wires each container to its Intent, and
 * setTileColors() paints each tile image a random color; this order matters because the later two
 * read the fields init() sets. When the build flag allows ads, onCreate also adds one banner,
 * Google or Facebook, chosen by a stored ad type. Static counters in Constants then decide whether
 * a reward ad and an interstitial are requested, and onDestroy releases whichever banner was
 * created.
 */
package com.tallalix.music8d.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.tallalix.music8d.BuildConfig;
import com.tallalix.music8d.R;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.SharePreferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Random;

public class MoreCategories extends AppCompatActivity {

    /**
     * Clickable tile containers, one per category; each gets exactly one click listener in
     * clickListeners() and stays null until init() runs.
     */
    private RelativeLayout llHindi, llEnglish, llTamil, llTelugu, llPortuguese, llKorean, llTurkish, llSpanish,
            llPunjabi, llPakistani, llBengali, llRussian, llArabic, llIndonesian, llGerman, llFrench, llChinese, llFilipino, llGreek,
            llItalian, llJapanese, llTrance, llMalayalam, llSinhala, llMarathi, llAnime, llAsmr, llNaats, llKannada, llPashto;

    /**
     * Tile images; setTileColors() gives each a random background color.
     */
    private ImageView ivHindi, ivEnglish, ivTamil, ivTelugu, ivPortuguese, ivKorean, ivTurkish, ivSpanish,
            ivPunjabi, ivPakistani, ivBengali, ivRussian, ivArabic, ivIndonesian, ivGerman, ivFrench, ivChinese, ivFilipino, ivGreek,
            ivItalian, ivJapanese, ivTrance, ivMalayalam, ivSinhala, ivMarathi, ivAnime, ivAsmr, ivNaats, ivKannada, ivPashto;
    /**
     * Facebook banner built in code inside onCreate; it is only assigned when the stored ad type
     * is not 0, so it stays null otherwise and onDestroy relies on that.
     */
    private AdView adView;
    /**
     * Google banner inflated from the layout; it is only looked up when ads are enabled and the
     * stored ad type is 0, otherwise it stays null.
     */
    private com.google.android.gms.ads.AdView mAdView;

    /**
     * Looks up all sixty tile views, a container and an image for each of the thirty categories;
     * findViewById returns null for an id missing from activity_more_categories, which would only
     * surface later as a NullPointerException in clickListeners() or setTileColors().
     */
    private void init() {
        llHindi = findViewById(R.id.moreCategories_llHindi);
        llEnglish = findViewById(R.id.moreCategories_llEnglish);
        llTamil = findViewById(R.id.moreCategories_llTamil);
        llTelugu = findViewById(R.id.moreCategories_llTelugu);
        llPortuguese = findViewById(R.id.moreCategories_llPortuguese);
        llKorean = findViewById(R.id.moreCategories_llKorean);
        llTurkish = findViewById(R.id.moreCategories_llTurkish);
        llSpanish = findViewById(R.id.moreCategories_llSpanish);
        llPunjabi = findViewById(R.id.moreCategories_llPunjabi);
        llPakistani = findViewById(R.id.moreCategories_llPakistani);
        llBengali = findViewById(R.id.moreCategories_llBengali);
        llRussian = findViewById(R.id.moreCategories_llRussian);
        llArabic = findViewById(R.id.moreCategories_llArabic);
        llIndonesian = findViewById(R.id.moreCategories_llIndonesian);
        llGerman = findViewById(R.id.moreCategories_llGerman);
        llFrench = findViewById(R.id.moreCategories_llFrench);
        llChinese = findViewById(R.id.moreCategories_llChinese);
        llFilipino = findViewById(R.id.moreCategories_llFilipino);
        llGreek = findViewById(R.id.moreCategories_llGreek);
        llItalian = findViewById(R.id.moreCategories_llItalian);
        llJapanese = findViewById(R.id.moreCategories_llJapanese);
        llTrance = findViewById(R.id.moreCategories_llTrance);
        llMalayalam = findViewById(R.id.moreCategories_llMalayalam);
        llSinhala = findViewById(R.id.moreCategories_llSinhala);
        llMarathi = findViewById(R.id.moreCategories_llMarathi);
        llAnime = findViewById(R.id.moreCategories_llAnime);
        llAsmr = findViewById(R.id.moreCategories_llAsmr);
        llNaats = findViewById(R.id.moreCategories_llNaats);
        llKannada = findViewById(R.id.moreCategories_llKannada);
        llPashto = findViewById(R.id.moreCategories_llPashto);

        ivHindi = findViewById(R.id.moreCategories_ivHindi);
        ivEnglish = findViewById(R.id.moreCategories_ivEnglish);
        ivTamil = findViewById(R.id.moreCategories_ivTamil);
        ivTelugu = findViewById(R.id.moreCategories_ivTelugu);
        ivPortuguese = findViewById(R.id.moreCategories_ivPortuguese);
        ivKorean = findViewById(R.id.moreCategories_ivKorean);
        ivTurkish = findViewById(R.id.moreCategories_ivTurkish);
        ivSpanish = findViewById(R.id.moreCategories_ivSpanish);
        ivPunjabi = findViewById(R.id.moreCategories_ivPunjabi);
        ivPakistani = findViewById(R.id.moreCategories_ivPakistani);
        ivBengali = findViewById(R.id.moreCategories_ivBengali);
        ivRussian = findViewById(R.id.moreCategories_ivRussian);
        ivArabic = findViewById(R.id.moreCategories_ivArabic);
        ivIndonesian = findViewById(R.id.moreCategories_ivIndonesian);
        ivGerman = findViewById(R.id.moreCategories_ivGerman);
        ivFrench = findViewById(R.id.moreCategories_ivFrench);
        ivChinese = findViewById(R.id.moreCategories_ivChinese);
        ivFilipino = findViewById(R.id.moreCategories_ivFilipino);
        ivGreek = findViewById(R.id.moreCategories_ivGreek);
        ivItalian = findViewById(R.id.moreCategories_ivItalian);
        ivJapanese = findViewById(R.id.moreCategories_ivJapanese);
        ivTrance = findViewById(R.id.moreCategories_ivTrance);
        ivMalayalam = findViewById(R.id.moreCategories_ivMalayalam);
        ivSinhala = findViewById(R.id.moreCategories_ivSinhala);
        ivMarathi = findViewById(R.id.moreCategories_ivMarathi);
        ivAnime = findViewById(R.id.moreCategories_ivAnime);
        ivAsmr = findViewById(R.id.moreCategories_ivAsmr);
        ivNaats = findViewById(R.id.moreCategories_ivNaats);
        ivKannada = findViewById(R.id.moreCategories_ivKannada);
        ivPashto = findViewById(R.id.moreCategories_ivPashto);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init(), because findViewById only searches the hierarchy inflated here.
        setContentView(R.layout.activity_more_categories);
        // The action bar can be absent depending on the activity theme, so the up arrow and title
        // are set only when it exists; the up arrow's press is handled in onOptionsItemSelected().
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.more_categories));
        }

        // init() has to run before clickListeners() and setTileColors(), since both dereference the
        // fields it fills.
        init();
        clickListeners();
        setTileColors();

        // The build flag gates only the banner; the reward and interstitial blocks below run on
        // every onCreate whatever its value.
        if (BuildConfig.showAds) {

            // The stored ad type picks the network: 0 shows the Google banner already present in
            // the layout, and any other value builds a Facebook banner in code instead, so at most
            // one banner is created per onCreate.
            if (SharePreferences.getInstance().getAdType(MoreCategories.this).equals(0)) {
                mAdView = findViewById(R.id.moreCategories_adView);
                // The banner view starts hidden in the layout and is only made visible on this
                // path.
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();

                mAdView.loadAd(adRequest);
            } else {
                // The Facebook banner takes its placement id from a string resource and a fixed
                // 50dp banner height, and needs the activity as its context.
                adView = new AdView(this, getResources().getString(R.string.test_banner_ad_id_facebook), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = findViewById(R.id.moreCategories_adViewFb);
                // The container is hidden until a Facebook banner is chosen, so without this the
                // added view would not be seen.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("facebook_ad_test", "error");
                        if (ad != null) {
                            ad.loadAd();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // All four callbacks only log at error level under one tag, so filtering
                        // logcat by that tag shows the whole ad lifecycle.
                        Log.e("facebook_ad_test", "loaded");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.e("facebook_ad_test", "ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.e("facebook_ad_test", "onLoggingImpression");
                    }
                });
            }

        }
        // Constants.adVideoCount is static, so it lives across activities for the process; this
        // class never resets it. Starting from 0, the first onCreate raises it to 1 without
        // showing anything, and the next onCreate calls showRewardAd.
        if (Constants.adVideoCount >= 1) {
            Constants.getInstance().showRewardAd(MoreCategories.this);

        } else {
            Constants.adVideoCount++;
        }
        // A count of zero or more requests an interstitial at once; only a negative count skips
        // and is raised by one. Starting from -2, onCreate skips twice (-2 to -1, -1 to 0) and
        // shows on the third. Both counter blocks also run when the activity is recreated, for
        // example after rotation.
        if (Constants.adCount >= 0) {
            Constants.getInstance().showInterstitial(MoreCategories.this);

        } else {
            Constants.adCount++;
        }


    }

    /**
     * Every listener starts SuggestedSongs with the same two extras, "type" from Constants.VALUES
     * and "name" from a string resource, so those keys must match what SuggestedSongs reads. No
     * Intent flags are set, so each tap pushes a new SuggestedSongs on top of this activity, which
     * stays on the back stack. The title string is resolved at click time, so it follows the
     * current locale.
     */
    private void clickListeners() {
        // The Hindi tile sends the BOLLYWOOD type, not a value named after the language.
        llHindi.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.BOLLYWOOD).
                    putExtra("name",
                            getResources().getString(R.string.indian_bollywood_songs)));

        });
        // The English tile likewise maps to HOLLYWOOD.
        llEnglish.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.HOLLYWOOD).
                    putExtra("name",
                            getResources().getString(R.string.english_hollywood_songs)));

        });
        llTamil.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TAMIL).
                    putExtra("name",
                            getResources().getString(R.string.tamil_songs)));

        });
        llTelugu.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TELUGU).
                    putExtra("name",
                            getResources().getString(R.string.telugu_songs)));

        });
        llPortuguese.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.PORTUGUESE).
                    putExtra("name",
                            getResources().getString(R.string.portuguese_songs)));

        });
        llKorean.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.KOREAN).
                    putExtra("name",
                            getResources().getString(R.string.korean_songs)));

        });
        llTurkish.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TURKISH).
                    putExtra("name",
                            getResources().getString(R.string.turkish_songs)));

        });
        llSpanish.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.SPANISH).
                    putExtra("name",
                            getResources().getString(R.string.spanish_songs)));

        });
        llPunjabi.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.PUNJABI).
                    putExtra("name",
                            getResources().getString(R.string.punjabi_songs)));

        });
        // The Pakistani tile sends LOLLYWOOD, with a title string for songs and OSTs.
        llPakistani.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.LOLLYWOOD).
                    putExtra("name",
                            getResources().getString(R.string.pakistani_songs_osts)));

        });
        // The Bengali tile sends the BANGLA type.
        llBengali.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.BANGLA).
                    putExtra("name",
                            getResources().getString(R.string.bengali_songs)));

        });
        llRussian.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.RUSSIAN).
                    putExtra("name",
                            getResources().getString(R.string.russian_songs)));

        });
        llArabic.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.ARABIC).
                    putExtra("name",
                            getResources().getString(R.string.arabic_songs)));

        });
        llIndonesian.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.INDONESIAN).
                    putExtra("name",
                            getResources().getString(R.string.indonesian_songs)));

        });
        llGerman.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.GERMAN).
                    putExtra("name",
                            getResources().getString(R.string.german_songs)));

        });
        llFrench.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.FRENCH).
                    putExtra("name",
                            getResources().getString(R.string.french_songs)));

        });
        llChinese.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.CHINESE).
                    putExtra("name",
                            getResources().getString(R.string.chinese_songs)));

        });
        llFilipino.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.FILIPINO).
                    putExtra("name",
                            getResources().getString(R.string.filipino_songs)));

        });
        llGreek.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.GREEK).
                    putExtra("name",
                            getResources().getString(R.string.greek_songs)));

        });
        llItalian.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.ITALIAN).
                    putExtra("name",
                            getResources().getString(R.string.italian_songs)));

        });
        llJapanese.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.JAPANESE).
                    putExtra("name",
                            getResources().getString(R.string.japanese_songs)));

        });
        // The Trance tile is a genre rather than a language; its title comes from the _8d_trance
        // string.
        llTrance.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.TRANCE).
                    putExtra("name",
                            getResources().getString(R.string._8d_trance)));

        });
        llSinhala.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.SINHALA).
                    putExtra("name",
                            getResources().getString(R.string.sinhala_songs)));

        });
        llMalayalam.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.MALAYALAM).
                    putExtra("name",
                            getResources().getString(R.string.malayalam_songs)));

        });
        llMarathi.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.MARATHI).
                    putExtra("name",
                            getResources().getString(R.string.marathi_songs)));

        });
        // Anime, ASMR and Naats are genre tiles and use plain titles without a "songs" suffix.
        llAnime.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.ANIME).
                    putExtra("name",
                            getResources().getString(R.string.anime)));

        });
        llAsmr.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.ASMR).
                    putExtra("name",
                            getResources().getString(R.string.asmr)));

        });
        llKannada.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.KANNADA).
                    putExtra("name",
                            getResources().getString(R.string.kannada_songs)));

        });
        llPashto.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.PASHTO).
                    putExtra("name",
                            getResources().getString(R.string.pashto_songs)));

        });
        // Naats is wired last here but looked up earlier in init(); the order in which listeners
        // are set has no effect.
        llNaats.setOnClickListener(view -> {
            startActivity(new Intent(MoreCategories.this, SuggestedSongs.class).putExtra("type", Constants.VALUES.NAATS).
                    putExtra("name",
                            getResources().getString(R.string.naats)));

        });


    }

    /**
     * Every getRandomTileColor() call draws on its own, so neighbouring tiles can share a color, and all
     * colors change each time the activity is recreated.
     */
    private void setTileColors() {
        // Only the image backgrounds are colored; the containers keep their layout styling. The
        // calls follow a different order than init(), which does not matter because each draw is
        // independent.
        ivHindi.setBackgroundColor(getRandomTileColor());
        ivEnglish.setBackgroundColor(getRandomTileColor());
        ivTamil.setBackgroundColor(getRandomTileColor());
        ivTelugu.setBackgroundColor(getRandomTileColor());
        ivPortuguese.setBackgroundColor(getRandomTileColor());
        ivKorean.setBackgroundColor(getRandomTileColor());
        ivTurkish.setBackgroundColor(getRandomTileColor());
        ivSpanish.setBackgroundColor(getRandomTileColor());
        ivPunjabi.setBackgroundColor(getRandomTileColor());
        ivPakistani.setBackgroundColor(getRandomTileColor());
        ivBengali.setBackgroundColor(getRandomTileColor());
        ivRussian.setBackgroundColor(getRandomTileColor());
        ivArabic.setBackgroundColor(getRandomTileColor());
        ivIndonesian.setBackgroundColor(getRandomTileColor());
        ivGerman.setBackgroundColor(getRandomTileColor());
        ivFrench.setBackgroundColor(getRandomTileColor());
        ivChinese.setBackgroundColor(getRandomTileColor());
        ivFilipino.setBackgroundColor(getRandomTileColor());
        ivGreek.setBackgroundColor(getRandomTileColor());
        ivJapanese.setBackgroundColor(getRandomTileColor());
        ivItalian.setBackgroundColor(getRandomTileColor());
        ivTrance.setBackgroundColor(getRandomTileColor());
        ivMalayalam.setBackgroundColor(getRandomTileColor());
        ivSinhala.setBackgroundColor(getRandomTileColor());
        ivMarathi.setBackgroundColor(getRandomTileColor());
        ivAnime.setBackgroundColor(getRandomTileColor());
        ivAsmr.setBackgroundColor(getRandomTileColor());
        ivKannada.setBackgroundColor(getRandomTileColor());
        ivPashto.setBackgroundColor(getRandomTileColor());
        ivNaats.setBackgroundColor(getRandomTileColor());
    }

    // Picks a random background color for a category tile
    private int getRandomTileColor() {
        // A new Random is created on each call and seeded by the library's default, so the thirty
        // calls made by setTileColors() are not reproducible.
        Random random = new Random();
        // nextInt(10) returns 0 to 9, so each draw picks one of the ten case colors with equal
        // odds; for example, a 3 returns dark_olive.
        int randomNumber = random.nextInt(10);
        switch (randomNumber) {
            case 0:
                // ResourcesCompat.getColor resolves the color against the current theme and also
                // works on API levels that lack the themed Resources.getColor.
                return ResourcesCompat.getColor(getResources(), R.color.racing_green, getTheme());
            case 1:
                return ResourcesCompat.getColor(getResources(), R.color.blue_dark, getTheme());
            case 2:
                return ResourcesCompat.getColor(getResources(), R.color.dark_orange, getTheme());
            case 3:
                return ResourcesCompat.getColor(getResources(), R.color.dark_olive, getTheme());
            case 4:
                return ResourcesCompat.getColor(getResources(), R.color.cooper_orange, getTheme());
            case 5:
                return ResourcesCompat.getColor(getResources(), R.color.deep_purple, getTheme());
            case 6:
                return ResourcesCompat.getColor(getResources(), R.color.dark_pink, getTheme());
            case 7:
                return ResourcesCompat.getColor(getResources(), R.color.dark_yellow, getTheme());
            case 8:
                return ResourcesCompat.getColor(getResources(), R.color.dark_cyan, getTheme());
            case 9:
                return ResourcesCompat.getColor(getResources(), R.color.dark_rose, getTheme());
            case 10:
                return ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, getTheme());
            default:
                return ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, getTheme());

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finish() closes this screen and
        // returns to the one below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is still passed to the superclass, and its result is returned to the
        // framework.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only one banner type is created per onCreate, so at most one of these fields is non-null
        // and the else branch covers the Google case. Each banner is destroyed before
        // super.onDestroy() so it is released while the activity still exists.
        if (adView != null) {
            adView.destroy();

        } else {
            if (mAdView != null) {
                mAdView.destroy();
            }

        }
        super.onDestroy();
    }
}
