/*
 * Walks the generate flow from the home screen: pick a format, pick a content category for the 2D
 * formats, fill the form and press OK. Then it checks the saved entry, the toast and the details
 * screen. The row constants map formats and categories to their positions in the two lists the
 * driver taps. generate holds the checks shared by every successful save, and detailsRows flattens
 * the details list into one string so each test can compare what is shown in a single assertion.
 * Failing cases check the error shown on each field and that nothing was saved.
 */
package com.bralatec.scannergenerator;

import static com.bralatec.scannergenerator.AppDriver.click;
import static com.bralatec.scannergenerator.AppDriver.idle;
import static com.bralatec.scannergenerator.AppDriver.menu;
import static com.bralatec.scannergenerator.AppDriver.openForm;
import static com.bralatec.scannergenerator.AppDriver.row;
import static com.bralatec.scannergenerator.AppDriver.saved;
import static com.bralatec.scannergenerator.AppDriver.startHome;
import static com.bralatec.scannergenerator.AppDriver.text;
import static com.bralatec.scannergenerator.AppDriver.top;
import static com.bralatec.scannergenerator.AppDriver.type;
import static com.bralatec.scannergenerator.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.fragments.BarcodeTypesFragment;
import com.bralatec.scannergenerator.fragments.DetailsFragment;
import com.bralatec.scannergenerator.fragments.GeneratorCodeFragment;
import com.bralatec.scannergenerator.fragments.MainFragment;
import com.bralatec.scannergenerator.utils.ScannerHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The generate flow, from the home screen's add button to the details of the new entry.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateCodeTest {

    /**
     * Positions in the format list, in the order the titles array below checks: QR CODE 0, UPC E
     * 5, EAN 13 7, CODE 128 10.
     */
    private static final int QR_CODE = 0, UPC_E = 5, EAN_13 = 7, CODE_128 = 10;
    /**
     * Positions in the category list, in the order of the names array below; openForm passes -1
     * for formats that skip this list.
     */
    private static final int TEXT = 0, URL = 1, MAIL = 2, SMS = 3, GEO = 4, CONTACT = 5, CALENDAR = 6, WIFI = 7;

    /**
     * A fresh home activity for each test, reached through the splash screen.
     */
    private MainFragmentActivity home;

    @Before
    public void startAtHome() throws ReflectiveOperationException {
        AppDriver.newBroadcastManager();
        home = startHome();
    }

    /**
     * Presses OK and checks that the one new entry is saved, announced and shown in details.
     */
    private HashMap<Object, Object> generate(int category) {
        click(home, R.id.btn_ok_generate);
        assertEquals("Data added", ShadowToast.getTextOfLatestToast());
        // Robolectric gives each test a new application, so the entry just made must be the only
        // one stored.
        List<HashMap<Object, Object>> saved = saved();
        assertEquals(1, saved.size());
        HashMap<Object, Object> entry = saved.get(0);
        assertEquals(category, entry.get("contentCategory"));
        assertTrue(top(home) instanceof DetailsFragment);
        // One back-stack entry means the form and its list screens were replaced by details above
        // the home list.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(ScannerHandler.getContentCategoryName(category), text(home, R.id.tv_content_category));
        assertNotNull(((BitmapDrawable) ((ImageView) view(home, R.id.iv_barcode)).getDrawable()).getBitmap());
        // The home list fragment, first in the manager, must already hold the new entry, so going
        // back shows it without a reload.
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, main.listSavedCode.size());
        return entry;
    }

    /**
     * Reads each details row: the plain text when that view is visible, otherwise the password
     * field's text, each followed by "|", so a Wi-Fi password still appears, as in
     * "Home|secret|Hidden : true|WPA|".
     */
    private String detailsRows() {
        RecyclerView rows = view(home, R.id.rv_list_contents);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(home, R.id.rv_list_contents, i);
            TextView content = row.findViewById(R.id.tv_content_item);
            shown.append(content.getVisibility() == View.VISIBLE ? content.getText()
                    : ((TextView) row.findViewById(R.id.et_content_with_password)).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void addListsFormatsThenCategoriesForTwoDimensionalCodes() {
        click(home, R.id.btn_add_code);
        RecyclerView formats = view(home, R.id.rv_list_barcode_types);
        // Thirteen formats, listed in the order of the titles array.
        assertEquals(13, formats.getAdapter().getItemCount());
        String[] titles = {"QR CODE", "DATA MATRIX", "AZTEC", "PDF 417", "UPC A", "UPC E", "EAN 8", "EAN 13",
                "CODE 39", "CODE 93", "CODE 128", "CODABAR", "ITF"};
        for (int i = 0; i < titles.length; i++) {
            View item = row(home, R.id.rv_list_barcode_types, i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_title_barcode_item)).getText().toString());
            assertNotNull(((ImageView) item.findViewById(R.id.iv_barcode_item)).getDrawable());
            assertEquals(View.VISIBLE, item.findViewById(R.id.tv_barcode_description_item).getVisibility());
        }

        // Row 3, PDF 417, is a 2D format, so it opens the eight content categories instead of a
        // form.
        AppDriver.tapRow(home, R.id.rv_list_barcode_types, 3);
        RecyclerView categories = view(home, R.id.rv_content_category);
        String[] names = {"Text", "URL", "Mail", "SMS", "Geo Location", "Contact Information", "Calendar Event",
                "WiFi Configuration"};
        for (int i = 0; i < names.length; i++) {
            View item = row(home, R.id.rv_content_category, i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_title_content_category_item)).getText().toString());
        }
        assertEquals(8, categories.getAdapter().getItemCount());

        home.onBackPressed();
        AppDriver.idle();
        // EAN 13 is one-dimensional and goes straight to the form, fixed to Text, with only the
        // text section shown.
        AppDriver.tapRow(home, R.id.rv_list_barcode_types, EAN_13);
        assertTrue(top(home) instanceof GeneratorCodeFragment);
        Toolbar toolbar = view(home, R.id.toolbar_generator_view);
        assertEquals("Generate EAN 13", toolbar.getTitle().toString());
        assertEquals("Text", toolbar.getSubtitle().toString());
        assertEquals(View.VISIBLE, view(home, R.id.v_generate_text).getVisibility());
        assertEquals(View.GONE, view(home, R.id.v_generate_url).getVisibility());
        assertEquals(View.GONE, view(home, R.id.v_generate_wifi).getVisibility());

        // Cancel goes back one step, to the format list.
        click(home, R.id.btn_cancel_generate);
        assertTrue(top(home) instanceof BarcodeTypesFragment);
    }

    @Test
    public void textIsSavedUnderTheDefaultTitleAndOpensDetails() {
        // No description is typed, so the title falls back to "Generate " plus the format name.
        openForm(home, QR_CODE, TEXT);
        type(home, R.id.et_generate_text, "hello world");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_TEXT);
        assertEquals("Generate QR CODE", entry.get("contentTitle"));
        assertEquals("QR_CODE", entry.get("formatCode"));
        assertEquals("hello world", entry.get("content"));
        assertEquals("QR CODE", text(home, R.id.tv_format_code));
        assertEquals("Details TEXT", ((Toolbar) view(home, R.id.toolbar_details_view)).getTitle().toString());
        assertEquals("hello world|", detailsRows());
    }

    @Test
    public void textRulesOfTheNumericFormats() {
        // -1 skips the category step, since EAN 13 has no categories.
        openForm(home, EAN_13, -1);
        EditText field = view(home, R.id.et_generate_text);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        // The first input filter caps the text at 13 characters, the length of an EAN 13 code.
        assertEquals(13, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
        click(home, R.id.btn_ok_generate);
        assertEquals("Required", field.getError().toString());
        // Thirteen digits pass the length rule but fail the check digit, so the error names the
        // checksum and nothing is saved.
        type(home, R.id.et_generate_text, "1234567890123");
        click(home, R.id.btn_ok_generate);
        assertTrue(field.getError().toString().toLowerCase().contains("checksum"));
        assertTrue(saved().isEmpty());

        home.onBackPressed();
        AppDriver.idle();
        // UPC E rejects a code whose first digit is not 0 or 1, here 2 in "2345678".
        AppDriver.tapRow(home, R.id.rv_list_barcode_types, UPC_E);
        type(home, R.id.et_generate_text, "2345678");
        click(home, R.id.btn_ok_generate);
        assertEquals("The first digit must be 0 or 1", ((EditText) view(home, R.id.et_generate_text)).getError().toString());
        assertTrue(saved().isEmpty());

        home.onBackPressed();
        AppDriver.idle();
        AppDriver.tapRow(home, R.id.rv_list_barcode_types, CODE_128);
        // CODE 128 takes free text, and the typed description becomes the entry's title instead of
        // the default.
        type(home, R.id.et_generate_text, "CODE-128 text");
        type(home, R.id.et_generate_text_description, "Label");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_TEXT);
        assertEquals("Label", entry.get("contentTitle"));
        assertEquals("CODE_128", entry.get("formatCode"));
    }

    @Test
    public void requiredFieldsLeftEmptySaveNothing() {
        // Each row holds a category position followed by the ids of the fields that must show
        // Required when OK is pressed on the empty form: geo needs both coordinates, calendar its
        // summary and start date, Wi-Fi its SSID and security.
        int[][] required = {
                {URL, R.id.et_generate_url},
                {MAIL, R.id.et_generate_mail_email},
                {SMS, R.id.et_generate_sms_phone},
                {GEO, R.id.et_generate_geo_lat, R.id.et_generate_geo_lon},
                {CONTACT, R.id.et_generate_vcard_names},
                {CALENDAR, R.id.et_generate_cal_summary, R.id.et_generate_cal_start_date},
                {WIFI, R.id.et_generate_wifi_ssid, R.id.et_generate_wifi_security}};
        for (int[] form : required) {
            openForm(home, QR_CODE, form[0]);
            click(home, R.id.btn_ok_generate);
            for (int i = 1; i < form.length; i++) {
                assertEquals("Required", ((TextView) view(home, form[i])).getError().toString());
            }
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the format list's entry is popped too and the
            // next openForm starts again from the home screen's add button.
            home.getSupportFragmentManager().popBackStackImmediate(BarcodeTypesFragment.class.getName(), 1);
        }
        assertTrue(saved().isEmpty());
    }

    @Test
    public void urlIsSavedWithItsScheme() {
        openForm(home, QR_CODE, URL);
        type(home, R.id.et_generate_url, "example.com/page");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_URL);
        assertEquals("http://example.com/page", entry.get("content"));
        assertEquals(View.VISIBLE, view(home, R.id.btn_details_open_link).getVisibility());
    }

    @Test
    public void mailIsSavedAsMailto() {
        openForm(home, QR_CODE, MAIL);
        type(home, R.id.et_generate_mail_email, "ann@example.com");
        type(home, R.id.et_generate_email_subject, "Big News");
        type(home, R.id.et_generate_message_email, "See you");
        generate(ScannerHandler.CONTENT_MAILTO);
        // Details list the address, subject and message as separate rows.
        assertEquals("ann@example.com|Big News|See you|", detailsRows());
        assertEquals(View.VISIBLE, view(home, R.id.btn_details_send_email).getVisibility());
    }

    @Test
    public void smsIsSavedWithNumberAndMessage() {
        openForm(home, QR_CODE, SMS);
        type(home, R.id.et_generate_sms_phone, "+62123");
        type(home, R.id.et_generate_message_sms, "Hello there");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_SMS);
        // Number and message are joined as an sms: URI with the message in a body parameter.
        assertEquals("sms:+62123?body=Hello there", entry.get("content"));
        assertEquals("+62123|Hello there|", detailsRows());
    }

    @Test
    public void geoLocationChecksRangesThenSaves() {
        openForm(home, QR_CODE, GEO);
        // "-" alone is no number, so latitude counts as missing.
        type(home, R.id.et_generate_geo_lat, "-");
        type(home, R.id.et_generate_geo_lon, "100");
        click(home, R.id.btn_ok_generate);
        assertEquals("Required", ((EditText) view(home, R.id.et_generate_geo_lat)).getError().toString());
        // 91 is outside the latitude range of -90 to 90, while a longitude of 100 is inside -180
        // to 180 and shows no error.
        type(home, R.id.et_generate_geo_lat, "91");
        type(home, R.id.et_generate_geo_lon, "100");
        click(home, R.id.btn_ok_generate);
        assertEquals("Required", ((EditText) view(home, R.id.et_generate_geo_lat)).getError().toString());
        assertNull(((EditText) view(home, R.id.et_generate_geo_lon)).getError());
        type(home, R.id.et_generate_geo_lat, "-6.2");
        // -181 is just outside the longitude range, so only longitude is flagged and still nothing
        // is saved.
        type(home, R.id.et_generate_geo_lon, "-181");
        click(home, R.id.btn_ok_generate);
        assertEquals("Required", ((EditText) view(home, R.id.et_generate_geo_lon)).getError().toString());
        assertTrue(saved().isEmpty());

        type(home, R.id.et_generate_geo_lon, "106.8");
        // The altitude is read as a number, so "20" is written as 20.0; the query is appended
        // after "?", and details show it without its "q=".
        type(home, R.id.et_generate_geo_altitude, "20");
        type(home, R.id.et_generate_geo_query, "q=cafe");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_GEO_LOCATION);
        assertEquals("geo:-6.2,106.8,20.0?q=cafe", entry.get("content"));
        assertEquals("lat : -6.2|lon : 106.8|alt : 20.0|query : cafe|", detailsRows());
    }

    @Test
    public void contactIsSavedAsVCard() {
        openForm(home, QR_CODE, CONTACT);
        type(home, R.id.et_generate_vcard_names, "Jane Doe");
        type(home, R.id.et_generate_vcard_title, "Engineer");
        type(home, R.id.et_generate_vcard_organization, "Acme");
        // Numbers typed as one comma list become separate TEL lines through VCard.appendList, and
        // details show them one per line as "+1555\n+1666".
        type(home, R.id.et_generate_vcard_numbers, "+1555, +1666");
        type(home, R.id.et_generate_vcard_emails, "jane@example.com");
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_VCARD);
        assertTrue(((String) entry.get("content")).startsWith("BEGIN:VCARD"));
        assertEquals("Jane Doe|Engineer|+1555\n+1666|jane@example.com|Acme|", detailsRows());
        assertEquals(View.VISIBLE, view(home, R.id.btn_details_start_dial2).getVisibility());
    }

    @Test
    public void calendarEventTakesThePickedDateTimeAndZone() {
        openForm(home, QR_CODE, CALENDAR);
        type(home, R.id.et_generate_cal_summary, "Launch");
        type(home, R.id.et_generate_cal_location, "Main Hall");
        click(home, R.id.et_generate_cal_start_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 11 is December.
        date.updateDate(2026, 11, 25);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(home, R.id.et_generate_cal_start_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(home, R.id.et_generate_cal_end_date);
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 25);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(home, R.id.et_generate_cal_end_time);
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(11, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(home, R.id.et_generate_cal_timezone);
        AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
        // The zone list is in the order of TimeZone.getAvailableIDs, so the index of
        // "Asia/Jakarta" there is its row in the dialog.
        shadowOf(zones).clickOnItem(Arrays.asList(java.util.TimeZone.getAvailableIDs()).indexOf("Asia/Jakarta"));
        assertEquals("25 Dec 2026", text(home, R.id.et_generate_cal_start_date));
        assertEquals("09:30", text(home, R.id.et_generate_cal_start_time));
        assertEquals("Asia/Jakarta", text(home, R.id.et_generate_cal_timezone));

        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_CALENDAR_EVENT);
        String content = (String) entry.get("content");
        // The picked times are converted from Jakarta time, UTC+7, to UTC: 09:30 becomes 02:30Z
        // and 11:00 becomes 04:00Z, with any seconds. DTSTART, DTEND and LOCATION are adjacent
        // because CalendarEvent writes them in that order, and the unset organizer sits after
        // LOCATION.
        assertTrue(content, content.matches("(?s).*\nDTSTART:20261225T0230\\d\\dZ\nDTEND:20261225T0400\\d\\dZ\nLOCATION:Main Hall\n.*"));
        assertTrue(detailsRows().startsWith("Launch|"));
    }

    @Test
    public void calendarEventWithNoEndPickedKeepsNoEndThroughAnEdit() {
        openForm(home, QR_CODE, CALENDAR);
        type(home, R.id.et_generate_cal_summary, "Open day");
        // The start date is confirmed at the picker's default date; no end date or time is picked.
        click(home, R.id.et_generate_cal_start_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_CALENDAR_EVENT);
        // With no end picked the end stays null, and CalendarEvent writes no line for a null
        // field, so the content has no DTEND.
        assertFalse((String) entry.get("content"), ((String) entry.get("content")).contains("DTEND"));

        // Editing the saved entry reopens the form with an empty end date, and saving it again
        // must still write no DTEND.
        menu(home, R.id.a_edit_barcode);
        assertEquals("", text(home, R.id.et_generate_cal_end_date));
        click(home, R.id.btn_ok_generate);
        assertFalse((String) saved().get(0).get("content"), ((String) saved().get(0).get("content")).contains("DTEND"));
    }

    @Test
    public void wifiSecurityPickerAndHiddenSwitchAreEncoded() {
        openForm(home, QR_CODE, WIFI);
        type(home, R.id.et_generate_wifi_ssid, "Home");
        assertEquals(View.GONE, view(home, R.id.v_generate_wifi_password).getVisibility());
        // The password section stays hidden until a security type that needs one is chosen.
        click(home, R.id.et_generate_wifi_security);
        AlertDialog security = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, security.getListView().getAdapter().getCount());
        // The three choices match Authentication's nopass, WEP and WPA; item 2 is WPA, which shows
        // the password field.
        shadowOf(security).clickOnItem(2);
        assertEquals(View.VISIBLE, view(home, R.id.v_generate_wifi_password).getVisibility());
        type(home, R.id.et_generate_wifi_password, "old");
        click(home, R.id.et_generate_wifi_security);
        // Switching back to nopass clears the typed password and hides its section again, so an
        // open network saves no P: field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("nopass", text(home, R.id.et_generate_wifi_security));
        assertEquals("", text(home, R.id.et_generate_wifi_password));
        assertEquals(View.GONE, view(home, R.id.v_generate_wifi_password).getVisibility());
        click(home, R.id.et_generate_wifi_security);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        type(home, R.id.et_generate_wifi_password, "secret");
        ((Switch) view(home, R.id.switch_generate_wifi_hidden)).setChecked(true);

        HashMap<Object, Object> entry = generate(ScannerHandler.CONTENT_WIFI);
        // The same text WiFiConfiguration.generateString builds: T, S, P, then H:true for the
        // hidden switch, ending in ";;".
        assertEquals("WIFI:T:WPA;S:Home;P:secret;H:true;;", entry.get("content"));
        // The password row is read from the password field, and the security type is shown last.
        assertEquals("Home|secret|Hidden : true|WPA|", detailsRows());
    }
}
