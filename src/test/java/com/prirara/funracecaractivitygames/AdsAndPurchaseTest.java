/*
 * Robolectric tests that start the app from its splash against a StubServer and check four things:
 * how the served ads config becomes banner and interstitial decisions, how house ads are stored
 * and opened behind the parental gate, and how a locked module leads through the gate to
 * membership and opens only after a purchase. startServer gives every test a fresh server. Each
 * test reads the app's settings through the same SharedPreferences file the app writes. launchMain
 * has to run before any check, because it waits until both ad answers are stored.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prirara.funracecaractivitygames.activities.BaseActivity;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.ModuleActivity;
import com.prirara.funracecaractivitygames.activities.Membership.MembershipActivity;
import com.prirara.funracecaractivitygames.activities.parent.LoginActivity;
import com.prirara.funracecaractivitygames.adapter.AdViewHolder;
import com.prirara.funracecaractivitygames.enums.AdSubType;
import com.prirara.funracecaractivitygames.enums.AdType;
import com.prirara.funracecaractivitygames.helper.Constants;
import com.prirara.funracecaractivitygames.models.AppAd;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;
import com.prirara.stubserver.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Ads config and house ads from the server, banner/interstitial placements, level lock and purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    /**
     * Package name used to look up the AdMob unit IDs the app is expected to use, and to set an
     * installer in the lock test.
     */
    private static final String APP = "com.prirara.mathaddition";
    /**
     * Built on the Robolectric application, so it sees exactly what the app stored during the
     * current test.
     */
    private final SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication());
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Launcher.server starts a new server whenever the application differs from the previous
        // test's, so each test's setAdsConfig applies only to that test.
        server = Launcher.server();
    }

    /** An interstitial that has loaded, as the ad network would give one; counts its shows. */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        /**
         * Static, so the count outlives a single test; it is reset just before the tap it counts.
         */
        static int shown;

        @Implementation
        protected boolean isLoaded() {
            // Reports loaded so the app goes straight to show instead of waiting for a load.
            return true;
        }

        @Implementation
        protected void show() {
            shown++;
        }
    }

    @Test
    @Config(shadows = LoadedInterstitial.class)
    public void servedConfigWithBannersOnGivesThePlacementsItsRulesSay() throws Exception {
        // Certain by the rules: a probability above 1.1 passes every draw; a quiz placement
        // that is enabled but has no probability never shows.
        server.setAdsConfig("{\"adsEnabled\":true,\"banner\":true,\"activityListingBanner\":true,"
                + "\"categoryListingBanner\":false,\"categoryListing\":true,\"categoryListingProbablity\":2.0,"
                + "\"activityListing\":false,\"activityListingProbablity\":2.0,"
                + "\"quiz\":{\"nextButton\":true,\"previousButton\":true,\"previousButtonProbablity\":2.0}}");
        // Returns only after the served config has been stored, so the showAds answers below come
        // from this test's JSON.
        MainActivity main = launchMain();

        FrameLayout banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner slot's first child must be an AdView carrying the configured banner unit ID.
        assertEquals(Constants.INSTANCE.getAdMob(APP).getBannerID(), ((AdView) banner.getChildAt(0)).getAdUnitId());

        assertTrue(main.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_PREV));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_NEXT));
        // activityListing is false here, so its probability of 2.0 does not matter.
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.ACTIVITY_INTER));
        // MATCHING_NEXT has no key in the served config, and the answer is still false.
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.MATCHING_NEXT));
        // The banner type with CATEGORY_INTER gives false, although categoryListing is on with
        // probability 2.0.
        assertFalse(main.showAds(AdType.BANNER, AdSubType.CATEGORY_INTER));

        // A module list: its banner is off; its interstitial is prepared and shows as an entry opens.
        ModuleActivity module = Launcher.open(tapModule(main, 0));
        assertEquals(View.INVISIBLE, module.<View>findViewById(R.id.banner).getVisibility());
        // The module screen creates its interstitial up front with the configured interstitial
        // unit ID.
        assertEquals(Constants.INSTANCE.getAdMob(APP).getInterstitialID(), module.getMInterstitialAd().getAdUnitId());
        LoadedInterstitial.shown = 0;
        RecyclerView entries = module.findViewById(R.id.list_horizontal);
        // The learn button of the first entry both triggers the interstitial and opens the entry.
        entries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_quiz_category_learn).performClick();
        assertEquals(1, LoadedInterstitial.shown);
        // Showing the ad does not stop the entry's screen from starting.
        assertNotNull(shadowOf(module).getNextStartedActivity());
    }

    @Test
    public void adsDisabledShowsNothingAndNoConfigKeepsBannersOn() throws Exception {
        server.setAdsConfig("{\"adsEnabled\":false,\"banner\":true,\"activityListingBanner\":true,"
                + "\"categoryListingBanner\":true,\"categoryListing\":true,\"categoryListingProbablity\":2.0}");
        MainActivity main = launchMain();

        FrameLayout banner = main.findViewById(R.id.banner);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // No AdView is added at all, not just hidden.
        assertEquals(0, banner.getChildCount());
        assertFalse(main.showAds(AdType.BANNER, AdSubType.CATEGORY_BANNER));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.CATEGORY_INTER));

        ModuleActivity module = Launcher.open(tapModule(main, 0));
        // With ads off the module screen sets its stop flag and never creates an interstitial.
        assertTrue(module.getStopInterstitialAd());
        assertNull(module.getMInterstitialAd());

        // An empty stored config makes the same banner check return true, which shows that showAds
        // reads the stored value at each call.
        prefs.setStringForKey("", "ad_frequency_json");
        assertTrue(main.showAds(AdType.BANNER, AdSubType.CATEGORY_BANNER));
    }

    @Test
    public void houseAdsAreStoredWithoutTheAppItselfAndOpenBehindTheGate() throws Exception {
        MainActivity main = launchMain();

        // Only one house ad is left after the app's own package is filtered out.
        List<AppAd> stored = prefs.getCollectionFromSharedPref("app_ads", AppAd.class);
        assertEquals(1, stored.size());
        assertEquals("com.example.counting", stored.get(0).getBundleId());

        RecyclerView list = main.findViewById(R.id.list_horizontal);
        // The house ad is the last item of the main list.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        // Idling after the scroll lets the list bind the holder; without it
        // findViewHolderForAdapterPosition can return null.
        idle();
        AdViewHolder ad = (AdViewHolder) list.findViewHolderForAdapterPosition(last);
        assertEquals(stored.get(0).getImagelink(), ad.getAppAd().getImagelink());
        // The row's click listener appears only after asynchronous work, so poll for it before
        // checking the image.
        waitFor(() -> ad.getRlCarouselAd().hasOnClickListeners());
        assertNotNull(ad.getIvAd().getDrawable());

        // The parental gate comes first; its answer opens the ad's link.
        ad.getRlCarouselAd().performClick();
        // The tap only raises the gate, and the link's intent starts after the gate is answered.
        answerGate(main);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.counting", open.getDataString());

        // Rebound to another ad whose image has not loaded yet, the row takes no tap.
        ad.setAd(new AppAd(null, null, "market://details?id=com.example.other"));
        // performClick returns false when the row has no click listener, so a rebound ad with no
        // image drops the earlier listener.
        assertFalse(ad.getRlCarouselAd().performClick());
    }

    @Test
    public void lockedLevelLeadsToMembershipWithNothingUnlockedUntilAPurchase() throws Exception {
        // No store hands the app out for free, whichever installed it.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(APP, "com.amazon.venezia");
        MainActivity main = launchMain();
        // Position 3 in the main list.
        int bonus = 3; // the shipped manifest's locked module

        // A null result means the tap started no screen; the lock dialog tagged "Main Activity"
        // appears instead.
        assertNull(tapModule(main, bonus));
        DialogFragment lock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Main Activity");
        lock.requireView().findViewById(R.id.btn_level_lock_unlock).performClick();
        // The unlock button goes through the parental gate first, and only then to
        // MembershipActivity.
        answerGate(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MembershipActivity.class.getName(), next.getComponent().getClassName());

        // Billing answers unpaid: buying does nothing and the level stays locked.
        MembershipActivity membership = Launcher.open(next);
        membership.findViewById(R.id.btn_membership_buy).performClick();
        idle();
        // An unpaid answer keeps the membership screen open, leaves the purchase flag false and
        // keeps the module locked.
        assertFalse(membership.isFinishing());
        assertFalse(prefs.getBooleanByKey("is_item_purchased"));
        assertNull(tapModule(main, bonus));

        // The test's own purchase call (the callback BillingUtility gets from BaseActivity), then register.
        membership.getBillingUtility().getOnPurchased().invoke();
        assertTrue(prefs.getBooleanByKey("is_item_purchased"));
        assertTrue(membership.isFinishing());
        LoginActivity register = Launcher.open(shadowOf(membership).getNextStartedActivity());
        // The login screen opens in register mode, with its fields shown and no back button.
        assertEquals(View.VISIBLE, register.<View>findViewById(R.id.layout_register_fields).getVisibility());
        assertEquals(View.GONE, register.<View>findViewById(R.id.backIv).getVisibility());
        // The main screen already open now opens the module, so the lock is checked against the
        // stored flag at each tap.
        Intent opened = tapModule(main, bonus);
        assertEquals(ModuleActivity.class.getName(), opened.getComponent().getClassName());

        // A purchased user gets no banner.
        MainActivity again = Launcher.open(new Intent(main, MainActivity.class));
        assertEquals(View.INVISIBLE, again.<View>findViewById(R.id.banner).getVisibility());
        assertFalse(again.isToShowLockScreenNdAdds());
    }

    /** Launches the app as a new user and opens its main screen once both ad answers are stored. */
    private MainActivity launchMain() throws Exception {
        // Also starts the server when this test has none yet.
        Intent next = Launcher.launchSplash();
        // The ad config and house ads arrive from background work, so poll until both keys hold
        // non-empty strings.
        waitFor(() -> !prefs.getStringByKey("ad_frequency_json").isEmpty()
                && !prefs.getStringByKey("app_ads").isEmpty());
        return Launcher.open(next);
    }

    /** Taps a module's picture; returns the screen it opens (null when it opens none). */
    private Intent tapModule(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.list_horizontal);
        // Scroll and idle so the holder at this position is bound before it is looked up.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemIv).performClick();
        idle();
        // Only the next start is taken, so each call consumes at most one started intent.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Answers the parental gate's multiplication. */
    private void answerGate(BaseActivity activity) {
        idle();
        // Fails with a NullPointerException when no dialog tagged "Parental Lock" is showing.
        View gate = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Parental Lock")).requireView();
        // The question holds two numbers joined by " x "; for "7 x 8" the answer typed is "56".
        Matcher m = Pattern.compile("(\\d+) x (\\d+)")
                .matcher(((TextView) gate.findViewById(R.id.tv_parental_question)).getText());
        assertTrue(m.find());
        ((EditText) gate.findViewById(R.id.et_parental_answer))
                .setText(String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2))));
        ((Button) gate.findViewById(R.id.btn_parental_ok)).performClick();
        idle();
    }

    private static void idle() {
        // Runs only what is due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds: each moves the main looper 100 ms ahead and sleeps 20 ms of real time
        // for background threads, so at most 30 s of looper time and about 6 s of sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Reports a timeout as a plain assertion failure.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
