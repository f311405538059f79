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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads config and house ads from the server, banner/interstitial placements, level lock and purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchaseTest {

    private static final String APP = "com.prirara.mathaddition";
    private final SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication());
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.server.url");
    }

    @Test
    public void servedConfigWithBannersOnGivesThePlacementsItsRulesSay() throws Exception {
        // Certain by the rules: a probability above 1.1 passes every draw; a quiz placement
        // that is enabled but has no probability never shows.
        server.setAdsConfig("{\"adsEnabled\":true,\"banner\":true,\"activityListingBanner\":true,"
                + "\"categoryListingBanner\":false,\"categoryListing\":true,\"categoryListingProbablity\":2.0,"
                + "\"activityListing\":false,\"activityListingProbablity\":2.0,"
                + "\"quiz\":{\"nextButton\":true,\"previousButton\":true,\"previousButtonProbablity\":2.0}}");
        MainActivity main = launchMain();

        FrameLayout banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Constants.INSTANCE.getAdMob(APP).getBannerID(), ((AdView) banner.getChildAt(0)).getAdUnitId());

        assertTrue(main.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_PREV));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.QUIZ_NEXT));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.ACTIVITY_INTER));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.MATCHING_NEXT));
        assertFalse(main.showAds(AdType.BANNER, AdSubType.CATEGORY_INTER));

        // A module list: its banner is off, its interstitial is prepared but not loaded, so not shown.
        ModuleActivity module = Launcher.open(tapModule(main, 0));
        assertEquals(View.INVISIBLE, module.<View>findViewById(R.id.banner).getVisibility());
        InterstitialAd interstitial = module.getMInterstitialAd();
        assertEquals(Constants.INSTANCE.getAdMob(APP).getInterstitialID(), interstitial.getAdUnitId());
        assertFalse(module.getStopInterstitialAd());
        assertFalse(interstitial.isLoaded());
        module.checkInterstitialAds();
        idle();
        assertNull(shadowOf(module).getNextStartedActivity());
    }

    @Test
    public void adsDisabledShowsNothingAndNoConfigKeepsBannersOn() throws Exception {
        server.setAdsConfig("{\"adsEnabled\":false,\"banner\":true,\"activityListingBanner\":true,"
                + "\"categoryListingBanner\":true,\"categoryListing\":true,\"categoryListingProbablity\":2.0}");
        MainActivity main = launchMain();

        FrameLayout banner = main.findViewById(R.id.banner);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertFalse(main.showAds(AdType.BANNER, AdSubType.CATEGORY_BANNER));
        assertFalse(main.showAds(AdType.INTERSTITIAL, AdSubType.CATEGORY_INTER));

        ModuleActivity module = Launcher.open(tapModule(main, 0));
        assertTrue(module.getStopInterstitialAd());
        assertNull(module.getMInterstitialAd());

        prefs.setStringForKey("", "ad_frequency_json");
        assertTrue(main.showAds(AdType.BANNER, AdSubType.CATEGORY_BANNER));
    }

    @Test
    public void houseAdsAreStoredWithoutTheAppItselfAndOpenBehindTheGate() throws Exception {
        MainActivity main = launchMain();

        List<AppAd> stored = prefs.getCollectionFromSharedPref("app_ads", AppAd.class);
        assertEquals(1, stored.size());
        assertEquals("com.prirara.mathsubtraction", stored.get(0).getBundleId());

        RecyclerView list = main.findViewById(R.id.list_horizontal);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        idle();
        AdViewHolder ad = (AdViewHolder) list.findViewHolderForAdapterPosition(last);
        assertEquals(stored.get(0).getImagelink(), ad.getAppAd().getImagelink());
        waitFor(() -> ad.getRlCarouselAd().hasOnClickListeners());
        assertNotNull(ad.getIvAd().getDrawable());

        // A wrong answer keeps the gate shut; the right one opens the ad's link.
        ad.getRlCarouselAd().performClick();
        View gate = answerGate(main, 1);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.tv_parental_wrong).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        answerGate(main, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.prirara.mathsubtraction", open.getDataString());
    }

    @Test
    public void lockedLevelLeadsToMembershipWithNothingUnlockedUntilAPurchase() throws Exception {
        MainActivity main = launchMain();
        int bonus = 3; // the shipped manifest's locked module

        assertNull(tapModule(main, bonus));
        DialogFragment lock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Main Activity");
        lock.requireView().findViewById(R.id.btn_level_lock_unlock).performClick();
        answerGate(main, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MembershipActivity.class.getName(), next.getComponent().getClassName());

        // Billing answers unpaid: buying does nothing and the level stays locked.
        MembershipActivity membership = Launcher.open(next);
        membership.findViewById(R.id.btn_membership_buy).performClick();
        idle();
        assertFalse(membership.isFinishing());
        assertFalse(prefs.getBooleanByKey("is_item_purchased"));
        assertNull(tapModule(main, bonus));

        // The test's own purchase call (the callback BillingUtility gets from BaseActivity).
        membership.getBillingUtility().getOnPurchased().invoke();
        assertTrue(prefs.getBooleanByKey("is_item_purchased"));
        assertTrue(membership.isFinishing());
        Intent opened = tapModule(main, bonus);
        assertEquals(ModuleActivity.class.getName(), opened.getComponent().getClassName());

        // A purchased user gets no banner.
        MainActivity again = Launcher.open(new Intent(main, MainActivity.class));
        assertEquals(View.INVISIBLE, again.<View>findViewById(R.id.banner).getVisibility());
        assertFalse(again.isToShowLockScreenNdAdds());
    }

    /** Launches the app as a new user and opens its main screen once both ad answers are stored. */
    private MainActivity launchMain() throws Exception {
        Intent next = Launcher.launchSplash();
        waitFor(() -> !prefs.getStringByKey("ad_frequency_json").isEmpty()
                && !prefs.getStringByKey("app_ads").isEmpty());
        return Launcher.open(next);
    }

    /** Taps a module's picture; returns the screen it opens (null when it opens none). */
    private Intent tapModule(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.list_horizontal);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemIv).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Answers the parental gate's multiplication (off by [off]); returns the gate's view. */
    private View answerGate(BaseActivity activity, int off) {
        idle();
        View gate = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Parental Lock")).requireView();
        Matcher m = Pattern.compile("(\\d+) x (\\d+)")
                .matcher(((TextView) gate.findViewById(R.id.tv_parental_question)).getText());
        assertTrue(m.find());
        ((EditText) gate.findViewById(R.id.et_parental_answer))
                .setText(String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)) + off));
        ((Button) gate.findViewById(R.id.btn_parental_ok)).performClick();
        idle();
        return gate;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
