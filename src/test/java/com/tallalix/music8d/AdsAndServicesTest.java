/*
 * Robolectric tests that drive real screens and check ads, the stored device token, the rate
 * prompt and the privacy policy page by what they leave behind: view visibility, static counters
 * in Constants, log lines, started intents and shared preferences. Each test starts the local HTTP
 * server and clears Constants' statics first, because those survive from one test to the next.
 * Waits mostly go through AppTestSupport.idleUntil, which drains the main looper until a condition
 * holds; a few tests idle once or advance the clock by a fixed time instead.
 */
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
import android.text.format.DateUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Ads, the device token, the rate dialog and the privacy policy page, as the app's screens reach them. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndServicesTest {

    /**
     * The Robolectric application, used for preferences and as the context for Constants calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starting the server also sets the proxy properties, so it runs before any screen is
        // built.
        AppTestSupport.startServer();
        AppTestSupport.reset();
    }

    @Test
    public void screensShowBannersAndCountTowardsInterstitialAndRewardedAds() {
        // Splash preloads the rewarded and interstitial ads.
        Robolectric.buildActivity(Splash.class).setup();
        // An always-true condition just drains the main looper once, letting Splash's loads
        // settle.
        AppTestSupport.idleUntil(() -> true);
        // Set so the next visit shows the interstitial, which the wait for adCount == 0 below
        // confirms.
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
        // Ad type 1 is set just before, so this visit takes the Facebook branch.
        MoreCategories facebook = Robolectric.buildActivity(MoreCategories.class).setup().get();
        AppTestSupport.idleUntil(() -> true);
        ViewGroup container = facebook.findViewById(R.id.moreCategories_adViewFb);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The Facebook banner is added as the container's first child at run time, while the AdMob
        // view is hidden.
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, facebook.findViewById(R.id.moreCategories_adView).getVisibility());
    }

    @Test
    public void bothFacebookInterstitialsShowOnEveryScreen() {
        SharePreferences.getInstance().setAdType(app, 1);
        Constants.adVideoCount = 1;
        // The first screen loads whichever ad is not loaded yet; each later one shows both.
        for (int screen = 0; screen < 3; screen++) {
            // Counted before each visit, so only this screen's "displayed" lines are compared.
            int before = interstitialsDisplayed();
            Robolectric.buildActivity(MoreCategories.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly two per later screen, one for each interstitial.
            if (screen > 0) assertEquals(2, interstitialsDisplayed() - before);
        }
    }

    private static int interstitialsDisplayed() {
        return logs("facebook_ad_test", "Interstitial ad displayed.");
    }

    private static int logs(String tag, String msg) {
        // Counts matching lines among everything logged under the tag so far in the test, so
        // callers compare before and after values rather than totals.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void aReadyInterstitialIsKeptAndARewardedAdLoadedOnDemandResetsItsCounter() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Load lines after the first Splash; the second Splash must not add to this count.
        int loads = logs("AdTestInt", "onInterstitialAdLoad started");
        // Starting again keeps the interstitial that is ready instead of asking for another.
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, logs("AdTestInt", "onInterstitialAdLoad started"));

        // With no rewarded ad ready, the screen loads one and shows it; closing it resets the counter.
        Field rewarded = Constants.class.getDeclaredField("rewardedAd");
        // rewardedAd is static, so null is passed as the instance; clearing it forces the screen
        // to load a rewarded ad on demand.
        rewarded.setAccessible(true);
        rewarded.set(null, null);
        Constants.adVideoCount = 1;
        Robolectric.buildActivity(MoreCategories.class).setup();
        AppTestSupport.idleUntil(() -> Constants.adVideoCount == 0);
    }

    @Test
    public void facebookBannersOfAScreenLeftAtOnceAreNotBuilt() {
        SharePreferences.getInstance().setAdType(app, 1);
        for (int item : new int[]{R.id.nav_convert, R.id.nav_your_requests}) {
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            home.get().getSupportFragmentManager().executePendingTransactions();
            // Banner loads logged so far for this home screen; the count must not grow once the
            // screen is destroyed.
            int banners = logs("facebook_ad_test", "loading banner ad");
            // The user leaves before the banner's two seconds are up.
            home.pause().stop().destroy();
            // Three seconds of main-looper time goes past the banner's two-second delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(banners, logs("facebook_ad_test", "loading banner ad"));
        }
    }

    @Test
    public void tokenArrivesAfterSplashAndIsKeptForLaterRuns() throws Exception {
        // Empties the in-memory copy; with nothing stored yet, the first read below comes back
        // empty.
        clearCachedToken();
        // Not known until the instance id task reports back on the main looper.
        assertEquals("", Constants.getInstance().getFirebaseToken(app));
        Robolectric.buildActivity(Splash.class).setup();
        String[] token = new String[1];
        // The lambda stores each read in token[0], so the value that ended the wait can be
        // compared with the stored preference.
        AppTestSupport.idleUntil(() -> !(token[0] = Constants.getInstance().getFirebaseToken(app)).isEmpty());
        assertEquals(token[0], app.getSharedPreferences("PREF_FIREBASE_TOKEN", Context.MODE_PRIVATE)
                .getString("PREF_FIREBASE_TOKEN", null));

        // A new process reads the stored token at once.
        clearCachedToken();
        // Only the in-memory copy was emptied, so a non-empty result here must come from the
        // stored preference.
        assertEquals(token[0], Constants.getInstance().getFirebaseToken(app));
    }

    @Test
    public void rateDialogAppearsOnceSplashsCriteriaAreMet() {
        // Installed eight days ago and launched nine times: Splash asks for 7 days and 11 launches.
        app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS)
                .putInt("launch_times", 9).commit();
        Robolectric.buildActivity(Splash.class).setup();

        // Eight days already meet the seven-day rule, so only the launch count holds the dialog
        // back on this run.
        Robolectric.buildActivity(HomeActivity.class).setup();
        AppTestSupport.idleUntil(() -> true);
        assertNull("10 launches are too few", ShadowAlertDialog.getLatestAlertDialog());

        // One more launch meets the launch count, so this time the dialog appears.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting opens this package's store page as a VIEW intent with a market URI.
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
        // Called directly with the menu item rather than through the drawer, so no drawer
        // animation is involved.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_privacy_policy));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        String url = intent.getStringExtra(AppEnums.url.name());
        assertTrue(url, url.startsWith("http"));

        // The page is started with the exact intent the home screen produced, so it gets the same
        // url extra.
        WebView page = Robolectric.buildActivity(WebView.class, intent).setup().get();
        ViewGroup suite = page.findViewById(R.id.webView_webViewSuite);
        assertEquals(View.VISIBLE, suite.getVisibility());
        // The platform WebView is the suite's first child.
        android.webkit.WebView web = (android.webkit.WebView) suite.getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // With no page to go back to, Back closes the screen.
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private static void clearCachedToken() throws Exception {
        // A static field, so null is passed as the instance; setting it to empty makes the next
        // read behave like a fresh process.
        Field field = Constants.class.getDeclaredField("firebaseToken");
        field.setAccessible(true);
        field.set(null, "");
    }
}
