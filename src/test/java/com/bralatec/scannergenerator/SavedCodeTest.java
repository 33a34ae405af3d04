/*
 * Robolectric tests that drive the app's home activity through AppDriver's static helpers and
 * check what the user would see and what the app stores. Each scenario first writes entries to the
 * saved-data file with Utils.saveNewData, then starts the home screen so its list shows those
 * entries. From there it taps rows, buttons and menu items, or feeds back a scan result. It then
 * asserts on the stored list returned by saved(), on view state, on the latest toast or dialog,
 * and on the intents the activity started. The saved file and the application context are shared
 * across the helpers within a test.
 */
package com.bralatec.scannergenerator;

import static com.bralatec.scannergenerator.AppDriver.app;
import static com.bralatec.scannergenerator.AppDriver.click;
import static com.bralatec.scannergenerator.AppDriver.idle;
import static com.bralatec.scannergenerator.AppDriver.menu;
import static com.bralatec.scannergenerator.AppDriver.row;
import static com.bralatec.scannergenerator.AppDriver.saved;
import static com.bralatec.scannergenerator.AppDriver.startHome;
import static com.bralatec.scannergenerator.AppDriver.tapRow;
import static com.bralatec.scannergenerator.AppDriver.text;
import static com.bralatec.scannergenerator.AppDriver.top;
import static com.bralatec.scannergenerator.AppDriver.type;
import static com.bralatec.scannergenerator.AppDriver.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.fragments.DetailsFragment;
import com.bralatec.scannergenerator.fragments.GeneratorCodeFragment;
import com.bralatec.scannergenerator.fragments.MainFragment;
import com.bralatec.scannergenerator.utils.ScannerHandler;
import com.bralatec.scannergenerator.utils.Utils;
import com.bralatec.scannergenerator.utils.WiFiUtils;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The home list, scanning, and the details screen with its actions and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedCodeTest {

    /**
     * Indexes into Utils.getDummyDataSavedList(), which also match row positions on the home list
     * when every sample is saved: row LOCATION shows the number "5. ". Indexes 1, 3, 8 and 9 have
     * no name here and appear only as literals in editFillsTheFormOfEveryCategory.
     */
    private static final int CORONA = 0, TEST_TEXT = 2, LOCATION = 4, SMS = 5, CALENDAR = 6, BIZCARD = 7, WIFI = 10,
            EMAIL = 11;

    /**
     * Runs before every test, so each scenario starts with the broadcast manager AppDriver creates
     * rather than one left by a previous test.
     */
    @Before
    public void newBroadcastManager() throws ReflectiveOperationException {
        // A reflection failure surfaces as a ReflectiveOperationException and fails the test
        // before it starts.
        AppDriver.newBroadcastManager();
    }

    /**
     * Saves all the samples in list order before starting home; homeListShowsEachSavedEntry
     * expects 12 rows from this.
     */
    private static MainFragmentActivity homeWith() {
        // Each HashMap is written to the file one at a time, so the file order matches the sample
        // order.
        for (HashMap<Object, Object> entry : Utils.getDummyDataSavedList()) {
            Utils.saveNewData(app(), entry);
        }
        // The activity is started only after saving, so its list is built from a file that already
        // holds the entries.
        return startHome();
    }

    /**
     * With a single entry saved, it is always row 0, which lets tests use index 0 regardless of
     * the entry's sample position.
     */
    private static MainFragmentActivity homeWithOne(HashMap<Object, Object> entry) {
        Utils.saveNewData(app(), entry);
        return startHome();
    }

    /**
     * Assumes the first fragment held by the support fragment manager is the MainFragment. The
     * cast throws otherwise, which the tests treat as a failure.
     */
    private static MainFragment main(MainFragmentActivity home) {
        return (MainFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Looks up a child of a list row by id and returns its text; a child that is not a TextView
     * makes the cast throw.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Another app on the device that takes the intents the details actions send.
     */
    private static void installHandlerApp() {
        // The component is registered with the shadow package manager so that the implicit intents
        // sent by the details buttons resolve to some activity.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Handle");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
        // Each row holds an action, a data scheme or null, and a MIME type or null. For example,
        // {ACTION_SENDTO, "smsto", null} matches an smsto: URI, and the last row matches an insert
        // of the contacts content type.
        String[][] filters = {{Intent.ACTION_DIAL, "tel", null}, {Intent.ACTION_SENDTO, "smsto", null},
                {Intent.ACTION_SENDTO, "mailto", null}, {Intent.ACTION_SEND, null, null},
                {Intent.ACTION_INSERT, "content", null}, {Intent.ACTION_INSERT, null, ContactsContract.Contacts.CONTENT_TYPE}};
        for (String[] f : filters) {
            IntentFilter filter = new IntentFilter(f[0]);
            // Implicit intents started with startActivity resolve only to filters that carry
            // CATEGORY_DEFAULT, so every filter gets it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // A null column means that part is not added, leaving the filter open on that
            // dimension.
            if (f[1] != null) {
                filter.addDataScheme(f[1]);
            }
            if (f[2] != null) {
                // addDataType throws a checked exception. The types here are fixed, so a throw
                // means the test setup is broken, and it is rethrown as an AssertionError.
                try {
                    filter.addDataType(f[2]);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
        }
    }

    /**
     * Asserts the button is visible before clicking, then returns the intent the shadow recorded
     * as started next. That intent is null if the click started nothing.
     */
    private static Intent tapAction(MainFragmentActivity home, int button) {
        assertEquals(View.VISIBLE, view(home, button).getVisibility());
        click(home, button);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Accepts the most recent AlertDialog, then idles so work posted by the button handler runs
     * before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks scan, checks that the barcode CaptureActivity was launched for a result, and delivers
     * a result back to the same request intent. Only RESULT_OK carries the contents and a
     * "QR_CODE" format; any other code returns an empty intent.
     */
    private static void scan(MainFragmentActivity home, int resultCode, String contents) {
        click(home, R.id.btn_scan_code);
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        shadowOf(home).receiveResult(scan.intent, resultCode, resultCode == Activity.RESULT_OK ? result : new Intent());
        // Idling lets the result handling, which saves the entry and opens details, finish before
        // assertions.
        idle();
    }

    @Test
    public void homeListShowsEachSavedEntry() {
        MainFragmentActivity home = homeWith();
        RecyclerView list = view(home, R.id.rv_list_saved_code);
        // 12 is the size of the sample list saved by homeWith; the empty-list text must be hidden
        // when any row exists.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view(home, R.id.tv_no_saved_data).getVisibility());

        View first = row(home, R.id.rv_list_saved_code, CORONA);
        assertEquals("1. ", rowText(first, R.id.tv_code_number_item));
        assertEquals("Corona Link Jateng", rowText(first, R.id.tv_code_title_item));
        assertEquals("URL", rowText(first, R.id.tv_content_category_item));
        assertEquals("https://corona.jatengprov.go.id/", rowText(first, R.id.tv_content_description_item));
        // The expected date is formatted with the same pattern and zone as the app, so the check
        // does not depend on the machine's time zone.
        assertEquals(DateFormat.format("dd MMM yyyy HH:mm", 1582894800000L).toString(), rowText(first, R.id.tv_date_content_item));
        View location = row(home, R.id.rv_list_saved_code, LOCATION);
        assertEquals("5. ", rowText(location, R.id.tv_code_number_item));
        // A location entry is shown as latitude and longitude lines followed by a dotted line, not
        // as its raw content.
        assertEquals("lat : 40.79\nlon : -73.9535\n........", rowText(location, R.id.tv_content_description_item));
        // The icon is checked by the resource id its drawable was created from, ICON
        // ic_geo_location for a location entry.
        assertEquals(R.drawable.ic_geo_location, shadowOf(((android.widget.ImageView) location.findViewById(R.id.iv_code_type_item)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressDeletesAfterAskingAndShowsTheEmptyText() {
        MainFragmentActivity home = homeWithOne(Utils.getDummyDataSavedList().get(CORONA));
        // A long press asks for confirmation; pressing the negative button must leave the single
        // entry in the file.
        row(home, R.id.rv_list_saved_code, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, saved().size());

        row(home, R.id.rv_list_saved_code, 0).performLongClick();
        // Confirming removes the entry from the file and the adapter, shows the empty-list text
        // and reports the deleted title in a toast.
        confirm();
        assertTrue(saved().isEmpty());
        assertEquals(0, ((RecyclerView) view(home, R.id.rv_list_saved_code)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(home, R.id.tv_no_saved_data).getVisibility());
        assertEquals("Corona Link Jateng is successfully deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanResultIsSavedAndOpensDetailsButACancelledScanIsNot() {
        MainFragmentActivity home = startHome();
        // A cancelled scan saves nothing and keeps the home fragment on top.
        scan(home, Activity.RESULT_CANCELED, null);
        assertTrue(saved().isEmpty());
        assertTrue(top(home) instanceof MainFragment);

        // A WIFI: payload is stored as a WIFI category entry under a generated title, and the
        // details screen opens directly with that category in its title.
        scan(home, Activity.RESULT_OK, "WIFI:S:Cafe;;");
        List<HashMap<Object, Object>> saved = saved();
        assertEquals(1, saved.size());
        assertEquals("Scanned Data QR CODE", saved.get(0).get("contentTitle"));
        assertEquals(ScannerHandler.CONTENT_WIFI, saved.get(0).get("contentCategory"));
        assertTrue(top(home) instanceof DetailsFragment);
        assertEquals("Details WIFI", ((Toolbar) view(home, R.id.toolbar_details_view)).getTitle().toString());
        // The home fragment's in-memory list is updated too, not only the file.
        assertEquals(1, main(home).listSavedCode.size());
    }

    @Test
    public void scannedMailLinkWithNoRecipientShowsAndEditsWhatItHolds() {
        MainFragmentActivity home = startHome();
        // A mailto: link with no address and only a subject is still categorised as mail. Details
        // list only the subject row, and the edit form leaves the address empty.
        scan(home, Activity.RESULT_OK, "mailto:?subject=Hello");
        assertEquals(ScannerHandler.CONTENT_MAILTO, saved().get(0).get("contentCategory"));
        assertEquals(1, ((RecyclerView) view(home, R.id.rv_list_contents)).getAdapter().getItemCount());
        assertEquals("Hello", rowText(row(home, R.id.rv_list_contents, 0), R.id.tv_content_item));
        menu(home, R.id.a_edit_barcode);
        assertEquals("", text(home, R.id.et_generate_mail_email));
        assertEquals("Hello", text(home, R.id.et_generate_email_subject));
    }

    @Test
    public void everySampleEntryOpensItsDetails() {
        MainFragmentActivity home = homeWith();
        List<HashMap<Object, Object>> entries = Utils.getDummyDataSavedList();
        // Opens each sample in turn and returns home through the toolbar's up item, so every
        // category's details screen is built at least once.
        for (int i = 0; i < entries.size(); i++) {
            tapRow(home, R.id.rv_list_saved_code, i);
            DetailsFragment details = (DetailsFragment) top(home);
            Toolbar toolbar = view(home, R.id.toolbar_details_view);
            int category = (int) entries.get(i).get("contentCategory");
            assertEquals("Details " + ScannerHandler.getContentCategoryName(category), toolbar.getTitle().toString());
            assertEquals(entries.get(i).get("contentTitle"), toolbar.getSubtitle().toString());
            assertEquals("QR CODE", text(home, R.id.tv_format_code));
            // Each details screen must have rendered a code bitmap and listed at least one content
            // row.
            assertTrue(details.bitmap != null);
            assertTrue(((RecyclerView) view(home, R.id.rv_list_contents)).getAdapter().getItemCount() > 0);
            // For the WIFI sample, row 1 holds the password, shown in a password field while the
            // plain text view is hidden.
            if (i == WIFI) {
                View password = row(home, R.id.rv_list_contents, 1);
                assertEquals(View.GONE, password.findViewById(R.id.tv_content_item).getVisibility());
                assertEquals("YOUR_WIFI_PASSWORD", rowText(password, R.id.et_content_with_password));
            }
            menu(home, android.R.id.home);
        }
        assertTrue(top(home) instanceof MainFragment);
    }

    @Test
    public void detailsActionsHandTheEntryToOtherApps() {
        // Without the handler app, the implicit intents below would have no activity to resolve
        // to.
        installHandlerApp();
        MainFragmentActivity home = homeWith();

        tapRow(home, R.id.rv_list_saved_code, CORONA);
        assertEquals(Uri.parse("https://corona.jatengprov.go.id/"), tapAction(home, R.id.btn_details_open_link).getData());
        // Copy puts the raw content in the primary clip and shows a toast instead of starting an
        // activity.
        click(home, R.id.btn_details_copy_text);
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("https://corona.jatengprov.go.id/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        // Each block opens one sample, checks its actions and goes back, so the next tapRow works
        // on the home list.
        home.onBackPressed();

        tapRow(home, R.id.rv_list_saved_code, SMS);
        assertEquals(Uri.parse("tel:+1123456"), tapAction(home, R.id.btn_details_start_dial).getData());
        Intent sms = tapAction(home, R.id.btn_details_send_sms);
        assertEquals(Uri.parse("smsto:+1123456"), sms.getData());
        // Only the start of the SMS body is checked.
        assertTrue(sms.getStringExtra("sms_body").startsWith("A text with colons"));
        home.onBackPressed();

        tapRow(home, R.id.rv_list_saved_code, LOCATION);
        Intent maps = tapAction(home, R.id.btn_details_find_maps);
        // The map intent uses a geo: URI with a 0,0 centre and a query of the coordinates followed
        // by a label in parentheses.
        assertEquals("geo:0,0?q=40.79,-73.9535(Location Data)", maps.getData().toString());
        home.onBackPressed();

        tapRow(home, R.id.rv_list_saved_code, CALENDAR);
        Intent event = tapAction(home, R.id.btn_details_add_event);
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Our Blissful Anniversary", event.getStringExtra(CalendarContract.Events.TITLE));
        home.onBackPressed();

        tapRow(home, R.id.rv_list_saved_code, BIZCARD);
        Intent contact = tapAction(home, R.id.btn_details_add_contact);
        assertEquals("Jane Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+12125551212", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane.doe@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Google", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        home.onBackPressed();

        tapRow(home, R.id.rv_list_saved_code, EMAIL);
        Intent mail = tapAction(home, R.id.btn_details_send_email);
        assertArrayEquals(new String[]{"someone@yoursite.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the count of CC addresses is checked; the sample holds three.
        assertEquals(3, mail.getStringArrayExtra(Intent.EXTRA_CC).length);
        assertEquals("Big News", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body goes here.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondNumberDialsTheSecondPhone() {
        installHandlerApp();
        // Copies the sample so the shared list is not changed, then replaces its content with a
        // vCard holding two numbers in one comma-separated phone string.
        HashMap<Object, Object> entry = new HashMap<>(Utils.getDummyDataSavedList().get(BIZCARD));
        entry.put("contentCategory", ScannerHandler.CONTENT_VCARD);
        entry.put("content", Utils.contactVCardEncode("Ann", null, null, "+111, +222", null, null, null, null));
        MainFragmentActivity home = homeWithOne(entry);
        tapRow(home, R.id.rv_list_saved_code, 0);
        // The second dial button must get the second number, +222, and the first button the first,
        // +111.
        assertEquals(Uri.parse("tel:+222"), tapAction(home, R.id.btn_details_start_dial2).getData());
        assertEquals(Uri.parse("tel:+111"), tapAction(home, R.id.btn_details_start_dial).getData());
    }

    @Test
    public void connectToWifiAsksForAccessThenRequestsTheNetwork() {
        MainFragmentActivity home = homeWith();
        tapRow(home, R.id.rv_list_saved_code, WIFI);
        // The first tap, before access is granted, must request permissions and register no
        // network callback.
        click(home, R.id.btn_details_connect_wifi);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(WiFiUtils.REQUEST_WIFI_ACCESS, request.requestCode);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The results array holds three grants, one per permission the request is expected to
        // carry.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted, granted});
        assertEquals("Permission access wifi granted", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network state is built for the connectivity broadcast below.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected);
        // Sent sticky, so a receiver registered when the button is tapped still gets this state.
        app().sendStickyBroadcast(connectivity);
        click(home, R.id.btn_details_connect_wifi);
        assertEquals("Connecting to ExampleNetwork", ShadowToast.getTextOfLatestToast());
        // After access is granted, a tap announces the connection attempt and registers the
        // fragment's network callback with the connectivity manager.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(((DetailsFragment) top(home)).wiFiUtils.networkCallback));

        // A supplicant state change with no error keeps the "Connecting" toast.
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        idle();
        assertEquals("Connecting to ExampleNetwork", ShadowToast.getTextOfLatestToast());
        // Once the connection info reports the requested SSID, a connectivity broadcast yields the
        // "Connected" toast.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("ExampleNetwork");
        shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
        app().sendBroadcast(connectivity);
        idle();
        assertEquals("Connected to ExampleNetwork", ShadowToast.getTextOfLatestToast());

        click(home, R.id.btn_details_connect_wifi);
        // A supplicant change carrying ERROR_AUTHENTICATING during a new attempt reports failure.
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        idle();
        assertEquals("Failed to connect ExampleNetwork", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDeleteRemovesTheEntryAndReturnsHomeEvenWithoutAFile() {
        MainFragmentActivity home = homeWith();
        tapRow(home, R.id.rv_list_saved_code, CORONA);
        // Deleting from the details menu removes the entry from both the file and the home list,
        // leaving 11, and returns home.
        menu(home, R.id.a_delete_barcode);
        confirm();
        assertEquals("Corona Link Jateng is successfully deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(11, saved().size());
        assertEquals(11, main(home).listSavedCode.size());
        assertTrue(top(home) instanceof MainFragment);

        // After the first deletion, row 0 holds the sample at index 1. Its file is removed before
        // deleting, so deletion fails with that entry's title in the toast but still returns home.
        tapRow(home, R.id.rv_list_saved_code, 0);
        app().deleteFile(Utils.savedDataFileName + ".dat");
        menu(home, R.id.a_delete_barcode);
        confirm();
        assertEquals("Aplikasi Hadits is Failed to delete", ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof MainFragment);
    }

    /**
     * Resolves a public directory under external storage as Android does, also for a name with a
     * leading slash, which Robolectric's own shadow resolves against the file system root.
     */
    @Implements(Environment.class)
    public static class DeviceEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // new File(parent, child) treats a leading slash in child as part of the child path,
            // so "/X" and "X" both resolve under external storage.
            return new File(Environment.getExternalStorageDirectory(), type);
        }
    }

    /**
     * The Environment shadow override applies only to this test.
     */
    @Test
    @Config(shadows = DeviceEnvironment.class)
    public void menuShareSendsThePngThroughTheFileProvider() {
        MainFragmentActivity home = homeWith();
        tapRow(home, R.id.rv_list_saved_code, TEST_TEXT);
        menu(home, R.id.a_share_barcode);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is named from the entry's title and timestamp. It is exposed through the app's
        // file provider under the "share" path, with the space percent-encoded in the URI.
        assertEquals("content://com.bralatec.scannergenerator/share/Test%20Text%201582894800000.png", uri.toString());
        // The file must exist under BarcodeScanner/Share in external storage and be non-empty.
        File png = new File(Environment.getExternalStorageDirectory(), "BarcodeScanner/Share/Test Text 1582894800000.png");
        assertTrue(png.length() > 0);
    }

    @Test
    public void menuEditUpdatesTheEntryInTheFileAndTheList() {
        MainFragmentActivity home = homeWithOne(Utils.getDummyDataSavedList().get(TEST_TEXT));
        tapRow(home, R.id.rv_list_saved_code, 0);
        // Editing opens the generator form in update mode, prefilled with the entry's content.
        menu(home, R.id.a_edit_barcode);
        assertTrue(top(home) instanceof GeneratorCodeFragment);
        assertEquals("Update", text(home, R.id.btn_ok_generate));
        assertEquals("test", text(home, R.id.et_generate_text));
        type(home, R.id.et_generate_text, "changed");
        type(home, R.id.et_generate_text_description, "Renamed");
        click(home, R.id.btn_ok_generate);

        assertEquals("Data updated", ShadowToast.getTextOfLatestToast());
        // The update replaces content and title in place, so the file still holds one entry, and
        // the details screen shows the new content.
        assertEquals("changed", saved().get(0).get("content"));
        assertEquals("Renamed", saved().get(0).get("contentTitle"));
        assertEquals(1, saved().size());
        assertTrue(top(home) instanceof DetailsFragment);
        assertEquals("changed", ((DetailsFragment) top(home)).content);
        // Going back must show the edited title and content in the home row, so the home list is
        // refreshed too.
        home.onBackPressed();
        idle();
        View edited = row(home, R.id.rv_list_saved_code, 0);
        assertEquals("Renamed", rowText(edited, R.id.tv_code_title_item));
        assertEquals("changed", rowText(edited, R.id.tv_content_description_item));

        tapRow(home, R.id.rv_list_saved_code, 0);
        menu(home, R.id.a_edit_barcode);
        // The file is removed after the form opens; the update then fails with a toast and the
        // generator form stays on top.
        app().deleteFile(Utils.savedDataFileName + ".dat");
        click(home, R.id.btn_ok_generate);
        assertEquals("Failed to update data", ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof GeneratorCodeFragment);
    }

    @Test
    public void editFillsTheFormOfEveryCategory() {
        MainFragmentActivity home = homeWith();
        // Each pair is a sample index and the form field expected to hold the value in expected at
        // the same position.
        int[][] filled = {{CORONA, R.id.et_generate_url}, {1, R.id.et_generate_url}, {TEST_TEXT, R.id.et_generate_text},
                {3, R.id.et_generate_url}, {LOCATION, R.id.et_generate_geo_lat}, {SMS, R.id.et_generate_sms_phone},
                {CALENDAR, R.id.et_generate_cal_summary}, {BIZCARD, R.id.et_generate_vcard_names},
                {8, R.id.et_generate_vcard_names}, {9, R.id.et_generate_vcard_names}, {WIFI, R.id.et_generate_wifi_ssid},
                {EMAIL, R.id.et_generate_mail_email}};
        String[] expected = {"https://corona.jatengprov.go.id/", "https://play.google.com/store/apps/details?id=com.example.hadits",
                "test", "https://www.google.co.id/maps/place/Sample+Shop/@-6.2000000,106.8000000,17z", "40.79", "+1123456",
                "Our Blissful Anniversary", "Jane Doe", "Jane Doe", "Jane Doe", "ExampleNetwork", "someone@yoursite.com"};
        for (int i = 0; i < filled.length; i++) {
            tapRow(home, R.id.rv_list_saved_code, filled[i][0]);
            menu(home, R.id.a_edit_barcode);
            assertEquals(expected[i], text(home, filled[i][1]));
            // Every category's form also carries the entry's title into the description field.
            assertEquals(Utils.getDummyDataSavedList().get(filled[i][0]).get("contentTitle"), text(home, R.id.et_generate_text_description));
            // The WIFI form fills its security, password and hidden-network switch from the stored
            // entry.
            if (filled[i][0] == WIFI) {
                assertEquals("WPA", text(home, R.id.et_generate_wifi_security));
                assertEquals("YOUR_WIFI_PASSWORD", text(home, R.id.et_generate_wifi_password));
                assertTrue(((android.widget.Switch) view(home, R.id.switch_generate_wifi_hidden)).isChecked());
            }
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the pop removes the details entry and
            // everything above it, returning to the home list for the next row.
            home.getSupportFragmentManager().popBackStackImmediate(DetailsFragment.class.getName(), 1);
        }
    }
}
