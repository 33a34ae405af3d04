/*
 * Checks the behaviour around the screens rather than code generation. The tests cover the splash
 * screen's timing and permission handling, back and Up navigation, and surviving rotation. They
 * also cover the feedback prompt and double-back exit, the About screen, and how often the home
 * screen asks for its interstitial ad. Each test resets the shared broadcast manager first and
 * reads the home activity's preferences directly, to set or inspect the timestamps that the home
 * screen keeps there.
 */
package com.bralatec.scannergenerator;

import static com.bralatec.scannergenerator.AppDriver.app;
import static com.bralatec.scannergenerator.AppDriver.click;
import static com.bralatec.scannergenerator.AppDriver.follow;
import static com.bralatec.scannergenerator.AppDriver.idle;
import static com.bralatec.scannergenerator.AppDriver.menu;
import static com.bralatec.scannergenerator.AppDriver.startHome;
import static com.bralatec.scannergenerator.AppDriver.tapRow;
import static com.bralatec.scannergenerator.AppDriver.top;
import static com.bralatec.scannergenerator.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bralatec.scannergenerator.fragments.BarcodeTypesFragment;
import com.bralatec.scannergenerator.fragments.ContentCategoryFragment;
import com.bralatec.scannergenerator.fragments.DetailsFragment;
import com.bralatec.scannergenerator.fragments.MainFragment;
import com.bralatec.scannergenerator.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The jobs around the screens: splash permissions, back and Up, About and the ad stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    /**
     * The permission result codes passed to onRequestPermissionsResult, named so the result arrays
     * read plainly.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED, GRANTED = PackageManager.PERMISSION_GRANTED;

    /**
     * The private preferences file named after the home activity, which holds the give_feedback
     * flag, the feedback_later time and the last interstitial request time, keyed by ad unit.
     */
    private static SharedPreferences homePreferences() {
        return app().getSharedPreferences("MainFragmentActivity", 0);
    }

    /**
     * Builds the splash screen, which asks for three permissions on setup, then answers that
     * request with both storage permissions granted and camera denied. The results line up by
     * position with request.requestedPermissions. showRationale decides whether the system would
     * still explain the camera request, which chooses between the rationale dialog and the app
     * settings path.
     */
    private static SplashScreen splashDenyingCamera(boolean showRationale) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // The grants on the application make later permission checks agree with the results passed
        // in below.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, showRationale);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED, GRANTED, DENIED});
        idle();
        return splash;
    }

    /**
     * Without this, receivers registered by earlier tests in the library's static broadcast
     * manager would still get this test's broadcasts.
     */
    @Before
    public void newBroadcastManager() throws ReflectiveOperationException {
        AppDriver.newBroadcastManager();
    }

    @Test
    public void grantedSplashOpensHomeAfterItsDelay() {
        AppDriver.grantStartPermissions();
        // The start time is taken before setup so the wait ends 2299 ms after start, however much
        // clock setup used; at 2299 ms nothing has started, and one more millisecond starts home.
        long start = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tv_app_version)).getText().toString());
        waitFor(start + 2299 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(1);
        assertNotNull(follow(splash, MainFragmentActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionShowsTheRationaleThenAsksAgainForWhatIsMissing() {
        SplashScreen splash = splashDenyingCamera(true);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains("Camera"));
        // Confirming the rationale asks again for only the denied camera permission, not all
        // three.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Once camera is granted, the splash goes on to home after its 2300 ms delay.
        splash.onRequestPermissionsResult(99, new String[]{Manifest.permission.CAMERA}, new int[]{GRANTED});
        waitFor(2300);
        assertNotNull(follow(splash, MainFragmentActivity.class));
    }

    @Test
    public void permissionTheSystemNoLongerAsksForSendsToAppSettings() {
        // With no rationale to show, the splash toasts and opens this app's details page in system
        // settings.
        SplashScreen splash = splashDenyingCamera(false);
        assertEquals("Go to App settings and enable permissions", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.bralatec.scannergenerator"), settings.getData());
    }

    @Test
    public void backAndUpGoOneScreenBack() {
        MainFragmentActivity home = startHome();
        ActionBar bar = home.getSupportActionBar();
        // On home the bar shows the logo and no Up arrow; any screen pushed above it turns the Up
        // arrow on.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        click(home, R.id.btn_add_code);
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        tapRow(home, R.id.rv_list_barcode_types, 0);
        assertTrue(top(home) instanceof ContentCategoryFragment);
        // Back pops one screen, from categories to formats; Up from formats then lands on the home
        // list, and the activity stays open.
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof BarcodeTypesFragment);
        menu(home, android.R.id.home);
        assertTrue(top(home) instanceof MainFragment);
        assertFalse(home.isFinishing());
    }

    @Test
    public void rotationKeepsTheScreenShownAndItsWayBack() {
        // Saves the first dummy entry so the home list has a row to open; the activity is built
        // directly, without the splash.
        Utils.saveNewData(app(), Utils.getDummyDataSavedList().get(0));
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        tapRow(controller.get(), R.id.rv_list_saved_code, 0);
        // recreate mimics rotation; the details screen and the title it showed must come back, and
        // back must still lead to the home list.
        MainFragmentActivity home = controller.recreate().get();
        idle();
        assertTrue(top(home) instanceof DetailsFragment);
        assertEquals("Corona Link Jateng", ((DetailsFragment) top(home)).contentTitle);
        home.onBackPressed();
        idle();
        assertTrue(top(home) instanceof MainFragment);
    }

    @Test
    public void firstBackOnHomeAsksForFeedbackAndNowNeverAsksAgain() {
        MainFragmentActivity home = startHome();
        // The first back on home, with no feedback answer stored, shows the feedback dialog
        // instead of exiting.
        home.onBackPressed();
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Give us Feedback", shadowOf(feedback).getTitle().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=com.scanner.barcodegenerator"), shadowOf(home).getNextStartedActivity().getData());
        // Rating sets give_feedback, so later backs skip the dialog: the first toasts and the next
        // one finishes the activity.
        assertTrue(homePreferences().getBoolean("give_feedback", false));

        home.onBackPressed();
        assertEquals("Click once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void laterWaitsTwoHoursAndASecondBackCountsOnlyWithinTwoSeconds() {
        // A "later" answer 119 minutes old is still inside the two-hour wait, so back goes
        // straight to the exit toast.
        homePreferences().edit().putLong("feedback_later", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(119)).apply();
        MainFragmentActivity home = startHome();
        home.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Click once again to exit", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the earlier back no longer counts, so this back only restarts the count
        // and the one right after it exits.
        waitFor(2000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // At 120 minutes the wait is over and the dialog returns; choosing later stores the
        // current time again and keeps the app open.
        homePreferences().edit().putLong("feedback_later", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(120)).apply();
        MainFragmentActivity again = startHome();
        again.onBackPressed();
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(homePreferences().getLong("feedback_later", 0) > System.currentTimeMillis() - 60000);
        assertFalse(again.isFinishing());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        MainFragmentActivity home = startHome();
        menu(home, R.id.a_about);
        AboutActivity about = follow(home, AboutActivity.class);
        // AboutActivity sets a bare TextView as its content, so it is the first child of the
        // content frame.
        TextView text = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Barcode Scanner Generator\nVersion 1.0", text.getText().toString());
    }

    @Test
    public void bannerHidesAndTheInterstitialIsAskedForAtMostEveryTenMinutes() {
        MainFragmentActivity home = startHome();
        // The banner view is hidden, while an interstitial is asked for when home opens.
        assertEquals(View.GONE, home.findViewById(R.id.adview_main).getVisibility());
        assertNotNull(home.admobHelper.mInterstitialAd);

        String adUnit = app().getString(R.string.fullscreen_generate_qr_code);
        // The last request time is stored under the ad unit string: 9 minutes ago skips the
        // request and 10 minutes ago allows a new one.
        homePreferences().edit().putLong(adUnit, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(9)).apply();
        assertNull(Robolectric.buildActivity(MainFragmentActivity.class).setup().get().admobHelper.mInterstitialAd);
        homePreferences().edit().putLong(adUnit, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10)).apply();
        assertNotNull(Robolectric.buildActivity(MainFragmentActivity.class).setup().get().admobHelper.mInterstitialAd);
    }
}
