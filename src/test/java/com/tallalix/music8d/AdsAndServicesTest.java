package com.tallalix.music8d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;
import com.tallalix.music8d.utils.SharePreferences;
import com.tallalix.music8d.views.activities.HomeActivity;
import com.tallalix.music8d.views.activities.MoreCategories;
import com.tallalix.music8d.views.activities.Splash;
import com.tallalix.music8d.views.activities.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Ads, the device token, the rate dialog and the privacy policy page, as the app's screens reach them. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndServicesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    @Test
    public void screensShowBannersAndCountTowardsInterstitialAndRewardedAds() {
        // Splash preloads the rewarded and interstitial ads.
        Robolectric.buildActivity(Splash.class).setup();
        AppTestSupport.idleUntil(() -> true);
        Constants.adCount = 3;

        MoreCategories first = Robolectric.buildActivity(MoreCategories.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.moreCategories_adView).getVisibility());
        // The interstitial was shown: its counter starts again; the first visit only counts toward the rewarded ad.
        AppTestSupport.idleUntil(() -> Constants.adCount == 0);
        assertEquals(1, Constants.adVideoCount);

        // The second visit shows the rewarded ad; closing it resets its counter.
        Robolectric.buildActivity(MoreCategories.class).setup();
        AppTestSupport.idleUntil(() -> Constants.adVideoCount == 0);

        // Any other ad type puts a Facebook banner in its container instead.
        SharePreferences.getInstance().setAdType(app, 1);
        MoreCategories facebook = Robolectric.buildActivity(MoreCategories.class).setup().get();
        AppTestSupport.idleUntil(() -> true);
        ViewGroup container = facebook.findViewById(R.id.moreCategories_adViewFb);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, facebook.findViewById(R.id.moreCategories_adView).getVisibility());
    }

    @Test
    public void bothFacebookInterstitialsShowOnEveryScreen() {
        SharePreferences.getInstance().setAdType(app, 1);
        Constants.adVideoCount = 1;
        // The first screen loads whichever ad is not loaded yet; each later one shows both.
        for (int screen = 0; screen < 3; screen++) {
            int before = interstitialsDisplayed();
            Robolectric.buildActivity(MoreCategories.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            if (screen > 0) assertEquals(2, interstitialsDisplayed() - before);
        }
    }

    private static int interstitialsDisplayed() {
        return (int) ShadowLog.getLogsForTag("facebook_ad_test").stream()
                .filter(log -> log.msg.equals("Interstitial ad displayed.")).count();
    }

    @Test
    public void tokenArrivesAfterSplashAndIsKeptForLaterRuns() throws Exception {
        clearCachedToken();
        // Not known until the instance id task reports back on the main looper.
        assertEquals("", Constants.getInstance().getFirebaseToken(app));
        Robolectric.buildActivity(Splash.class).setup();
        String[] token = new String[1];
        AppTestSupport.idleUntil(() -> !(token[0] = Constants.getInstance().getFirebaseToken(app)).isEmpty());
        assertEquals(token[0], app.getSharedPreferences("PREF_FIREBASE_TOKEN", Context.MODE_PRIVATE)
                .getString("PREF_FIREBASE_TOKEN", null));

        // A new process reads the stored token at once.
        clearCachedToken();
        assertEquals(token[0], Constants.getInstance().getFirebaseToken(app));
    }

    @Test
    public void rateDialogAppearsOnceSplashsCriteriaAreMet() {
        // Installed eight days ago and launched nine times: Splash asks for 7 days and 11 launches.
        app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 8 * 86400000L)
                .putInt("launch_times", 9).commit();
        Robolectric.buildActivity(Splash.class).setup();

        Robolectric.buildActivity(HomeActivity.class).setup();
        AppTestSupport.idleUntil(() -> true);
        assertNull("10 launches are too few", ShadowAlertDialog.getLatestAlertDialog());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] market = new Intent[1];
        AppTestSupport.idleUntil(() -> (market[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, market[0].getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market[0].getDataString());
    }

    @Test
    public void privacyPolicyPageLoadsItsUrl() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy_policy));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        String url = intent.getStringExtra(AppEnums.url.name());
        assertTrue(url, url.startsWith("http"));

        WebView page = Robolectric.buildActivity(WebView.class, intent).setup().get();
        ViewGroup suite = page.findViewById(R.id.webView_webViewSuite);
        assertEquals(View.VISIBLE, suite.getVisibility());
        android.webkit.WebView web = (android.webkit.WebView) suite.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // With no page to go back to, Back closes the screen.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private static void clearCachedToken() throws Exception {
        Field field = Constants.class.getDeclaredField("firebaseToken");
        field.setAccessible(true);
        field.set(null, "");
    }
}
