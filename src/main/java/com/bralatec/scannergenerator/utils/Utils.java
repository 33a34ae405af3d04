/*
 * Static helpers for a barcode scanner and generator app. They turn form fields into barcode
 * payload strings through the app's parser classes and ZXing's SMSParsedResult. They also launch
 * system screens for dialing, messaging, mail, contacts, calendar, maps, sharing and the store
 * page, and map barcode formats and content category codes to small display maps. Saved scan
 * entries live in one private file as a serialized ArrayList of HashMaps. saveNewData and
 * updateData read the whole list through getSavedArrayList, change it, rewrite the whole file and
 * then send a local broadcast carrying the entry; deleteSavedData does the same only when the file
 * could be read. The feedback prompt keeps its timing in the calling activity's preferences.
 */
package com.bralatec.scannergenerator.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.parser.CalendarEvent;
import com.bralatec.scannergenerator.parser.GeoLocationParser;
import com.bralatec.scannergenerator.parser.VCard;
import com.bralatec.scannergenerator.parser.WiFiConfiguration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.SMSParsedResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state; every member is static, so any state lives in the saved data file, in
 * preferences or in the callers.
 */
public class Utils {
    /**
     * Base name only: ".dat" is appended at each of the four places that open the file, so the
     * reader and the three writers must keep the same suffix or they will use different files.
     */
    public static final String savedDataFileName = "SavedData";
    /**
     * Action names for LocalBroadcastManager intents. Receivers must register these exact strings;
     * the affected entry map travels in the "data" extra.
     */
    public static final String ADD_NEW_DATA = "added_new_data";
    public static final String DELETE_DATA = "deleted_data";
    /**
     * For this action the intent also carries the list position of the changed entry in the "i"
     * extra.
     */
    public static final String UPDATE_DATA = "updated_data";

    /**
     * Renders the instant in UTC, whatever the device's own zone is, as the Z suffix says.
     */
    public static String getTime(long dateTime) {
        Date date = new Date(dateTime);
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        // The Calendar is built in UTC, so the formatted fields show UTC wall time. For example,
        // dateTime 0 is read as midnight on 1 January 1970 UTC whatever zone the device uses.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeZone(timeZone);
        cal.setTime(date);
        // DateFormat.format reads the fields from the given Calendar, so the zone set above
        // decides the digits that come out.
        return DateFormat.format("yyyyMMddTHHmmssZ", cal).toString();
    }

    /**
     * month is 0-based as in Calendar (0 = January) and hour is 0-23. The fields are read as wall
     * time in timeZoneName. Seconds and milliseconds are never set, so they keep the values from
     * the moment of the call. A format that ends in Z gives that instant in UTC.
     */
    public static String getTime(String timeZoneName, int year, int month, int day, int hour, int minute, String format) {
        TimeZone timeZone = TimeZone.getTimeZone(timeZoneName);
        Calendar cal = Calendar.getInstance(timeZone);
        // This sets only the date. The hour and minute come from the next two lines, and the
        // remaining fields keep the values of the moment the Calendar was created. For example,
        // month 11 means December.
        cal.set(year, month, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.setTimeZone(timeZone);
        // A trailing Z sends the instant to the UTC overload. For example, 10:00 wall time in a
        // zone fixed at UTC+7 comes out as 03:00 UTC.
        if (format.endsWith("Z"))
            return getTime(cal.getTimeInMillis());
        return DateFormat.format(format, cal).toString();
    }

    /**
     * @return the application's version name
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic PackageInfo; versionName comes from the app's build
            // configuration.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after NameNotFoundException, so callers get an empty string rather than
        // null.
        return "";
    }

    /**
     * Returns whatever object was last serialized to the data file, uncast, or null when the file
     * is missing (FileNotFoundException is an IOException), unreadable or of an unknown class. The
     * three writers treat it as an ArrayList of HashMaps.
     */
    public static Object getSavedArrayList(Context context) {
        try (FileInputStream fin = context.openFileInput(savedDataFileName + ".dat");
             BufferedInputStream bis = new BufferedInputStream(fin, 1024)) {
            // The BufferedInputStream reads the file in chunks of 1024 bytes. Closing it through
            // the try block also closes the file stream underneath the ObjectInputStream.
            ObjectInputStream ois = new ObjectInputStream(bis);
            return ois.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String mailToEncode(String to, String cc, String bcc, String subject, String body) {
        StringBuilder namevalues = new StringBuilder();
        // HashMap iteration order is not defined, so the order of the parameters in the output can
        // differ from the order of the checks below.
        HashMap<String, String> hashs = new HashMap<>();
        if (cc != null && cc.length() > 0)
            hashs.put("cc", cc);
        if (bcc != null && bcc.length() > 0)
            hashs.put("bcc", bcc);
        if (subject != null && subject.length() > 0)
            hashs.put("subject", subject);
        if (body != null && body.length() > 0)
            hashs.put("body", body);
        namevalues.append("mailto:").append(to).append('?');
        // Each pair is followed by '&', including the last one appended.
        for (Map.Entry<String, String> entry : hashs.entrySet()) {
            namevalues.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue())).append('&');
        }
        return namevalues.toString();
    }

    /**
     * The name always goes to the VCard constructor. Each other field is set only when it is
     * non-null and non-empty, so blank form fields leave whatever default VCard holds, and
     * generateString decides the final text.
     */
    public static String contactVCardEncode(String name, String title, String company, String phone, String address, String email, String website, String note) {
        VCard vCard = new VCard(name);
        if (address != null && address.length() > 0)
            vCard.setAddress(address);
        if (company != null && company.length() > 0)
            vCard.setCompany(company);
        if (phone != null && phone.length() > 0)
            vCard.setPhoneNumber(phone);
        if (title != null && title.length() > 0)
            vCard.setTitle(title);
        if (email != null && email.length() > 0)
            vCard.setEmail(email);
        if (website != null && website.length() > 0)
            vCard.setWebsite(website);
        if (note != null && note.length() > 0)
            vCard.setNote(note);

        return vCard.generateString();
    }

    /**
     * All four values are set unconditionally, so a null or empty password or authentication
     * reaches WiFiConfiguration as is, and its toString produces the payload.
     */
    public static String wifiConfigEncode(String ssid, boolean hidden, String authentication, String password) {
        WiFiConfiguration wiFiConfiguration = new WiFiConfiguration();
        wiFiConfiguration.setSsid(ssid);
        wiFiConfiguration.setHidden(hidden);
        wiFiConfiguration.setAuthentication(authentication);
        wiFiConfiguration.setPsk(password);

        return wiFiConfiguration.toString();
    }

    /**
     * Altitude and query pass straight through; GeoLocationParser alone decides how the geo URI is
     * built.
     */
    public static String geoLocEncode(double latitude, double longitude, double altitude, String query) {
        GeoLocationParser loc = new GeoLocationParser(latitude, longitude, altitude, query);
        return loc.getGeoURI();
    }

    /**
     * An empty subject or body is turned into null so that SMSParsedResult treats it as absent.
     * The phone is passed as the only number, and the via argument is null.
     */
    public static String smsEncode(String phone, String subject, String body) {
        if (subject != null && subject.length() == 0) {
            subject = null;
        }
        if (body != null && body.length() == 0) {
            body = null;
        }
        return new SMSParsedResult(phone, null, subject, body).getSMSURI();
    }

    /**
     * The parameter order puts end before start, so callers must pass the two time strings in that
     * order. Summary and start are always set, and every other field only when it is non-empty.
     * The attendees text is stored through setCategories.
     */
    public static String calendarEventEncode(String summary, String attendees, String end, String start, String stamp, String location, String organizer, String description) {
        CalendarEvent calendarEvent = new CalendarEvent();
        calendarEvent.setSummary(summary);
        calendarEvent.setStart(start);
        if (end != null && end.length() > 0)
            calendarEvent.setEnd(end);
        if (attendees != null && attendees.length() > 0)
            calendarEvent.setCategories(attendees);
        if (organizer != null && organizer.length() > 0)
            calendarEvent.setOrganizer(organizer);
        if (description != null && description.length() > 0)
            calendarEvent.setDescription(description);
        if (location != null && location.length() > 0)
            calendarEvent.setLocationAddress(location);
        if (stamp != null && stamp.length() > 0)
            calendarEvent.setStamp(stamp);
        return calendarEvent.toString();
    }

    /**
     * The read-grant flag lets the receiving app open a content URI such as the one from
     * saveImageExternal. No resolveActivity check is made before starting.
     */
    public static void shareImageUri(Context context, Uri localBitmapUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        context.startActivity(shareIntent);
    }

    /**
     * The file goes under a BarcodeScanner/Share folder in the public external storage directory.
     * If a file with this name already exists it is not rewritten, so reusing a fileName returns a
     * URI for the earlier image. Any exception is logged and null is returned.
     */
    public static Uri saveImageExternal(Context context, Bitmap image, String fileName) {
        Uri uri = null;
        try {
            File shareDir = new File(Environment.getExternalStoragePublicDirectory("/BarcodeScanner"), "/Share/");
            File imageFile = new File(shareDir.toString() + "/" + fileName + ".png");
            if (!shareDir.exists()) {
                // Creates the whole folder chain on first use; the result of mkdirs is not
                // checked, and a failed creation surfaces as an exception from the
                // FileOutputStream below.
                shareDir.mkdirs();
            }

            if (!imageFile.exists()) {
                try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 90, stream);
                }
            }
            // The authority is the package name, so it must match the authority of the
            // FileProvider declared for the app. Otherwise getUriForFile throws and the method
            // returns null.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), imageFile);
        } catch (Exception e) {
            Log.d("Utils", "IOException while trying to write file for sharing: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Opens a messaging app with the number and text filled in. If no activity handles smsto:,
     * nothing happens and nothing is reported.
     */
    public static void composeMmsMessage(Context context, String phone, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        smsIntent.setData(Uri.parse("smsto:" + phone));
        smsIntent.putExtra("sms_body", message);
        if (smsIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(smsIntent);
    }

    /**
     * The name is always added. Each other extra is added only when it is non-null, so empty
     * strings still reach the contacts editor, as do the secondary email and phone.
     */
    public static void insertContact(
            Context context,
            String name,
            String email,
            String secondaryEmail,
            String phoneNumber,
            String secondaryPhone,
            String company,
            String notes,
            String jobTitle) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        if (email != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        if (secondaryEmail != null) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, secondaryEmail);
        }
        if (phoneNumber != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        }
        if (secondaryPhone != null) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, secondaryPhone);
        }
        if (notes != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, notes);
        }
        if (company != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        }
        if (jobTitle != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Times are epoch milliseconds. Any endTime of zero or less leaves out the end extra, so the
     * calendar app chooses the end itself; title and begin time are always sent.
     */
    public static void addEvent(Context context, String title, String location, String description, long beginTime, long endTime) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title);
        if (description != null)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        if (location != null)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
        if (endTime > 0)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }


    /**
     * ACTION_DIAL only fills the dialer with the number; the user must place the call.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(intent);
    }

    public static void findLocationOnMaps(Context context, String label, double lat, double lng) {
        // The label is appended unencoded inside parentheses after the coordinates. For example,
        // lat -6.2, lng 106.8 and label "Shop" give "geo:0,0?q=-6.2,106.8(Shop)".
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + label + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The intent is tied to one maps package, and there is no resolveActivity check before
        // startActivity. If that package is absent, startActivity throws ActivityNotFoundException
        // to the caller.
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }

    /**
     * Turns a ZXing format into the display map built by setBarcodeType. Several two-dimensional
     * formats share the qr_code_features description. RSS_14, RSS_EXPANDED and UPC_EAN_EXTENSION
     * pass 0 as the description, so callers must treat 0 as no text resource.
     */
    public static HashMap<Object, Object> getBarcodeFormat(BarcodeFormat mFormat) {
        HashMap<Object, Object> format = new HashMap<>();
        switch (mFormat) {
            case EAN_8:
                format = setBarcodeType(BarcodeFormat.EAN_8, R.drawable.ic_code_ean_8, BarcodeFormat.EAN_8.toString(),
                        R.string.ean_8_description);
                break;
            case UPC_A:
                format = setBarcodeType(BarcodeFormat.UPC_A, R.drawable.ic_code_upc_a, BarcodeFormat.UPC_A.toString(),
                        R.string.upc_a_description);
                break;
            case QR_CODE:
                format = setBarcodeType(BarcodeFormat.QR_CODE, R.drawable.ic_code_qr_code, BarcodeFormat.QR_CODE.toString(),
                        R.string.qr_code_features);
                break;
            case AZTEC:
                format = setBarcodeType(BarcodeFormat.AZTEC, R.drawable.ic_code_aztec, BarcodeFormat.AZTEC.toString(),
                        R.string.qr_code_features);
                break;
            case CODE_39:
                format = setBarcodeType(BarcodeFormat.CODE_39, R.drawable.ic_code_code_39, BarcodeFormat.CODE_39.toString(),
                        R.string.code_39_description);
                break;
            case EAN_13:
                format = setBarcodeType(BarcodeFormat.EAN_13, R.drawable.ic_code_ean13, BarcodeFormat.EAN_13.toString(),
                        R.string.ean_13_description);
                break;
            case CODE_93:
                format = setBarcodeType(BarcodeFormat.CODE_93, R.drawable.ic_code_code_93, BarcodeFormat.CODE_93.toString(),
                        R.string.code_93_description);
                break;
            case PDF_417:
                format = setBarcodeType(BarcodeFormat.PDF_417, R.drawable.ic_code_pdf417, BarcodeFormat.PDF_417.toString(),
                        R.string.qr_code_features);
                break;
            case CODE_128:
                format = setBarcodeType(BarcodeFormat.CODE_128, R.drawable.ic_code_code_128, BarcodeFormat.CODE_128.toString(),
                        R.string.code_128_description);
                break;
            case ITF:
                format = setBarcodeType(BarcodeFormat.ITF, R.drawable.ic_code_itf, BarcodeFormat.ITF.toString(),
                        R.string.itf_description);
                break;
            case UPC_E:
                format = setBarcodeType(BarcodeFormat.UPC_E, R.drawable.ic_code_upc_e, BarcodeFormat.UPC_E.toString(),
                        R.string.upc_e_description);
                break;
            case CODABAR:
                format = setBarcodeType(BarcodeFormat.CODABAR, R.drawable.ic_code_codabar, BarcodeFormat.CODABAR.toString(),
                        R.string.codabar_description);
                break;
            case RSS_14:
                format = setBarcodeType(BarcodeFormat.RSS_14, R.drawable.ic_code_rss14, BarcodeFormat.RSS_14.toString(),
                        0);
                break;
            case MAXICODE:
                format = setBarcodeType(BarcodeFormat.MAXICODE, R.drawable.ic_code_maxicode, BarcodeFormat.MAXICODE.toString(),
                        R.string.qr_code_features);
                break;
            case RSS_EXPANDED:
                format = setBarcodeType(BarcodeFormat.RSS_EXPANDED, R.drawable.ic_code_rss_expanded, BarcodeFormat.RSS_EXPANDED.toString(),
                        0);
                break;
            case DATA_MATRIX:
                format = setBarcodeType(BarcodeFormat.DATA_MATRIX, R.drawable.ic_code_data_matrix, BarcodeFormat.DATA_MATRIX.toString(),
                        R.string.qr_code_features);
                break;
            case UPC_EAN_EXTENSION:
                // This extension format reuses the UPC-E icon.
                format = setBarcodeType(BarcodeFormat.UPC_EAN_EXTENSION, R.drawable.ic_code_upc_e, BarcodeFormat.UPC_EAN_EXTENSION.toString(),
                        0);
                break;
            // Any format not listed falls back to QR_CODE, so the returned barcode_format can
            // differ from the format passed in.
            default:
                format = setBarcodeType(BarcodeFormat.QR_CODE, R.drawable.ic_code_qr_code, BarcodeFormat.QR_CODE.toString(),
                        R.string.qr_code_features);
                break;
        }
        return format;
    }

    /**
     * Keys are barcode_format, barcode_icon, barcode_title and barcode_description. Underscores in
     * the title become spaces, for example "DATA_MATRIX" becomes "DATA MATRIX". Icon and
     * description are autoboxed to Integer resource ids.
     */
    public static HashMap<Object, Object> setBarcodeType(BarcodeFormat format, int icon, String title, int description) {
        HashMap<Object, Object> barcodeFormatMap = new HashMap<>();
        barcodeFormatMap.put("barcode_format", format);
        barcodeFormatMap.put("barcode_icon", icon);
        barcodeFormatMap.put("barcode_title", title.replace("_", " "));
        barcodeFormatMap.put("barcode_description", description);
        return barcodeFormatMap;
    }

    // Maps a stored content category code to its icon, category key and display title
    public static HashMap<Object, Object> getContentCategory(int ecategori) {
        HashMap<Object, Object> category = new HashMap<>();
        // Codes 1, 9 and 11 all display as URL, and 3, 4 and 5 all display as contact information.
        // Code 0 and any unlisted code fall to the text default; the sample list uses 0 for its
        // plain text entry.
        switch (ecategori) {
            case 1:
            case 9:
            case 11:
                category = setContentCategory(R.drawable.ic_web, "url", "URL");
                break;
            case 2:
                category = setContentCategory(R.drawable.ic_geo_location, "Geo Location", "Geo Location");
                break;
            case 3:
            case 4:
            case 5:
                category = setContentCategory(R.drawable.ic_biz_card, "Contact Information", "Contact Information");
                break;
            case 6:
                category = setContentCategory(R.drawable.ic_mail_blue, "email", "Mail");
                break;
            case 7:
                category = setContentCategory(R.drawable.ic_calendar_event, "Calendar Event", "Calendar Event");
                break;
            case 8:
                category = setContentCategory(R.drawable.ic_wifi, "WiFi", "WiFi Configuration");
                break;
            case 10:
                category = setContentCategory(R.drawable.ic_sms, "SMS", "SMS");
                break;

            default:
                category = setContentCategory(R.drawable.ic_text, "text", "Text");
                break;
        }
        return category;
    }

    /**
     * Keys are C_Icon, C_Category and C_Title. The icon is an autoboxed drawable id, and the
     * category string is the key callers branch on, which differs from the title for URL, mail and
     * WiFi.
     */
    public static HashMap<Object, Object> setContentCategory(int icon, String category, String title) {
        HashMap<Object, Object> contentCategory = new HashMap<>();
        contentCategory.put("C_Icon", icon);
        contentCategory.put("C_Category", category);
        contentCategory.put("C_Title", title);
        return contentCategory;
    }

    public static void startActivityByPackage(Context context, String packageName) {
        try {
            // Tries the store app first through a market: URI. Any exception, such as
            // ActivityNotFoundException when no store app is present, falls back to the web page,
            // and that second start is not guarded.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void datePickerDialog(Context context, int year, int month, int day, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // The month is 0-based as DatePickerDialog expects, and the listener receives the same
        // convention back.
        new DatePickerDialog(context, onDateSetListener, year, month, day).show();
    }

    public static void timePickerDialog(Context context, int hour, int minute, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        // The true argument selects the 24-hour view, so the hour is 0-23, matching the hour
        // expected by getTime.
        new TimePickerDialog(context, onTimeSetListener, hour, minute, true).show();
    }

    /**
     * The ACTION_SENDTO selector with a bare mailto: limits the chooser to mail apps, while the
     * ACTION_SEND intent carries the extras and attachment. Address arrays are added only when
     * ScannerHandler.isValid accepts them, and strings and the attachment only when non-null.
     */
    public static void composeEmail(Context context, String[] addresses, String subject, String[] cc, String[] bcc, String body, Uri attachment) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:"));
        if (ScannerHandler.isValid(addresses))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        if (subject != null)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (ScannerHandler.isValid(cc))
            emailIntent.putExtra(Intent.EXTRA_CC, cc);
        if (ScannerHandler.isValid(bcc))
            emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
        if (body != null)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (attachment != null)
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
        // The selector must be set before resolveActivity so that resolution is done against mail
        // apps.
        emailIntent.setSelector(selectorIntent);
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // When no view has focus, a new View stands in so getWindowToken can still be called.
        if (focusedView == null) focusedView = new View(activity);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    public static void timeZonePickerDialog(Context context, Listeners.TimeZoneListener timeZoneListener) {
        // Lists every zone ID the runtime knows; the listener receives the tapped index together
        // with that ID.
        final String[] ids = TimeZone.getAvailableIDs();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_timezon)
                .setItems(ids, (dialogInterface, i) -> {
                    // The dialog is dismissed before the listener runs.
                    dialogInterface.dismiss();
                    timeZoneListener.onSelectedTimeZone(i, ids[i]);
                });
        builder.show();
    }

    public static void showWifiSecurityDialog(Context context, Listeners.WifiSecurityListener securityListener) {
        // The three entries come in the order none, WEP, WPA, so the index i passed to the
        // listener follows that order, and the name shown is the one each enum constant supplies.
        final String[] securityTypes = {WiFiConfiguration.Authentication.nopass.getName(),
                WiFiConfiguration.Authentication.WEP.getName(), WiFiConfiguration.Authentication.WPA.getName()};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Security")
                .setItems(securityTypes, (dialogInterface, i) -> {
                    // Here the listener runs before the dialog is dismissed, unlike in the time
                    // zone picker.
                    securityListener.onSelectedSecurityType(i, securityTypes[i]);
                    dialogInterface.dismiss();
                });
        alertDialog.show();

    }

    /**
     * Builds twelve sample entries in the same shape the save helpers store: contentTitle,
     * formatCode as a format name string, a contentCategory code understood by getContentCategory,
     * content and a Long savedDate. All of them share the same savedDate, so updateData, which
     * matches by that field, would always pick the first of them.
     */
    public static ArrayList<HashMap<Object, Object>> getDummyDataSavedList() {
        HashMap<Object, Object> dataCorona = new HashMap<>();
        HashMap<Object, Object> dataHadits = new HashMap<>();
        HashMap<Object, Object> dataTest = new HashMap<>();
        HashMap<Object, Object> dataMaps = new HashMap<>();
        HashMap<Object, Object> dataLocation = new HashMap<>();
        HashMap<Object, Object> dataSMS = new HashMap<>();
        HashMap<Object, Object> dataCalendar = new HashMap<>();
        HashMap<Object, Object> dataBizCard = new HashMap<>();
        HashMap<Object, Object> dataVCard = new HashMap<>();
        HashMap<Object, Object> dataMeCard = new HashMap<>();
        HashMap<Object, Object> dataWifi = new HashMap<>();
        HashMap<Object, Object> dataEmail = new HashMap<>();

        dataCorona.put("contentTitle", "Corona Link Jateng");
        dataCorona.put("formatCode", BarcodeFormat.QR_CODE.toString());
        // Category 1 displays as URL; the entries that follow use 9 and 11, which also map to URL.
        dataCorona.put("contentCategory", 1);
        dataCorona.put("content", "https://corona.jatengprov.go.id/");
        dataCorona.put("savedDate", 1582894800000L);

        dataHadits.put("contentTitle", "Aplikasi Hadits");
        dataHadits.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataHadits.put("contentCategory", 9);
        dataHadits.put("content", "https://play.google.com/store/apps/details?id=com.example.hadits");
        dataHadits.put("savedDate", 1582894800000L);

        dataMaps.put("contentTitle", "Google Maps");
        dataMaps.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataMaps.put("contentCategory", 11);
        dataMaps.put("content", "https://www.google.co.id/maps/place/Sample+Shop/@-6.2000000,106.8000000,17z");
        dataMaps.put("savedDate", 1582894800000L);

        dataTest.put("contentTitle", "Test Text");
        dataTest.put("formatCode", BarcodeFormat.QR_CODE.toString());
        // Category 0 has no case in getContentCategory and falls to the text default.
        dataTest.put("contentCategory", 0);
        dataTest.put("content", "test");
        dataTest.put("savedDate", 1582894800000L);

        dataLocation.put("contentTitle", "Location Data");
        dataLocation.put("formatCode", BarcodeFormat.QR_CODE.toString());
        // Category 2 displays as geo location.
        dataLocation.put("contentCategory", 2);
        dataLocation.put("content", "geo:40.79,-73.9535,20?q=restaurant&z=13");
        dataLocation.put("savedDate", 1582894800000L);

        dataSMS.put("contentTitle", "SMS Sample");
        dataSMS.put("formatCode", BarcodeFormat.QR_CODE.toString());
        // Category 10 displays as SMS.
        dataSMS.put("contentCategory", 10);
        dataSMS.put("content", "SMSTO:+1123456:A text with colons is no problem: only the first two occurrences are getting parsed as separator.");
        dataSMS.put("savedDate", 1582894800000L);

        dataCalendar.put("contentTitle", "Event Calendar");
        dataCalendar.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataCalendar.put("contentCategory", 7);
        dataCalendar.put("content", "BEGIN:VEVENT\n" +
                "UID:19970901T130000Z-123403@example.com\n" +
                "DTSTAMP:19970901T130000Z\n" +
                "DTSTART;VALUE=DATE:19971102\n" +
                "SUMMARY:Our Blissful Anniversary\n" +
                "TRANSP:TRANSPARENT\n" +
                "CLASS:CONFIDENTIAL\n" +
                "CATEGORIES:ANNIVERSARY,PERSONAL,SPECIAL OCCASION\n" +
                "RRULE:FREQ=YEARLY\n" +
                "END:VEVENT");
        dataCalendar.put("savedDate", 1582894800000L);


        dataBizCard.put("contentTitle", "Biz Card COntact");
        dataBizCard.put("formatCode", BarcodeFormat.QR_CODE.toString());
        // The business card, vCard and MeCard samples use codes 3, 5 and 4, which all display as
        // contact information.
        dataBizCard.put("contentCategory", 3);
        dataBizCard.put("content", "BIZCARD:N:Jane;X:Doe;T:Software Engineer;C:Google;A:76 9th Avenue, New York, NY 10011;B:+12125551212;E:jane.doe@example.com;;");
        dataBizCard.put("savedDate", 1582894800000L);

        dataVCard.put("contentTitle", "V Card COntact");
        dataVCard.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataVCard.put("contentCategory", 5);
        dataVCard.put("content",
                "BEGIN:VCARD\n" +
                        "VERSION:3.0\n" +
                        "N:Doe;Jane;;;\n" +
                        "FN:Jane Doe\n" +
                        "TITLE:Software Engineer\n" +
                        "EMAIL;TYPE=INTERNET;TYPE=WORK;TYPE=PREF:jane.doe@example.com\n" +
                        "URL;TYPE=Homepage:https://example.com\n" +
                        "END:VCARD");
        dataVCard.put("savedDate", 1582894800000L);

        dataMeCard.put("contentTitle", "Me Card Contact");
        dataMeCard.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataMeCard.put("contentCategory", 4);
        dataMeCard.put("content", "MECARD:N:Doe,Jane;ADR:76 9th Avenue, 4th Floor, New York, NY 10011;TEL:12125551212;EMAIL:jane.doe@example.com;;");
        dataMeCard.put("savedDate", 1582894800000L);

        dataWifi.put("contentTitle", "WiFi");
        dataWifi.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataWifi.put("contentCategory", 8);
        dataWifi.put("content", "WIFI:T:WPA;S:ExampleNetwork;P:YOUR_WIFI_PASSWORD;H:true;;");
        dataWifi.put("savedDate", 1582894800000L);

        dataEmail.put("contentTitle", "Email To");
        dataEmail.put("formatCode", BarcodeFormat.QR_CODE.toString());
        dataEmail.put("contentCategory", 6);
        dataEmail.put("content", "mailto:someone@yoursite.com?cc=someoneelse@theirsite.com,another@thatsite.com,me@mysite.com&bcc=lastperson@theirsite.com&subject=Big%20News&body=Body%20goes%20here.");
        dataEmail.put("savedDate", 1582894800000L);

        ArrayList<HashMap<Object, Object>> savedDatalist = new ArrayList<>();

        savedDatalist.add(dataCorona);
        savedDatalist.add(dataHadits);
        // The add order differs from the declaration order, so the plain text sample comes third,
        // before the maps link.
        savedDatalist.add(dataTest);
        savedDatalist.add(dataMaps);
        savedDatalist.add(dataLocation);
        savedDatalist.add(dataSMS);
        savedDatalist.add(dataCalendar);
        savedDatalist.add(dataBizCard);
        savedDatalist.add(dataVCard);
        savedDatalist.add(dataMeCard);
        savedDatalist.add(dataWifi);
        savedDatalist.add(dataEmail);

        return savedDatalist;
    }

    public static boolean berikanUlasan(Activity act) {
        // getPreferences is private to the calling activity, so the prompt's state is kept
        // separately for each activity that calls this. A missing postponement time reads as 0,
        // meaning never postponed.
        long mils = act.getPreferences(Context.MODE_PRIVATE).getLong("feedback_later", 0);
        boolean giveFeedback = act.getPreferences(Context.MODE_PRIVATE).getBoolean("give_feedback", false);
        boolean showDialog = false;
        if (!giveFeedback) {
            if (mils > 0) {
                long diff = System.currentTimeMillis() - mils;
                // toHours truncates. For example, a postponement 90 minutes ago gives 5,400,000
                // ms, which is 1 hour, so the dialog stays hidden; at 120 minutes it becomes 2 and
                // the dialog shows. A clock set backwards gives a negative difference and also
                // keeps it hidden.
                long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
                if (diffHours < 2) {
                    showDialog = false;
                } else {
                    showDialog = true;
                }
            } else {
                showDialog = true;
            }
            if (!showDialog) {
                return false;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle("Give us Feedback");
            builder.setMessage("Is this app useful?\nPlease rate and give us a good advice to make this app better. :)");
            // The dialog cannot be cancelled, so only the two buttons close it, and each of them
            // records a choice.
            builder.setCancelable(false);
            builder.setPositiveButton("Now", (dialogInterface, i) -> {
                startActivityByPackage(act, "com.scanner.barcodegenerator");
                // Once set, give_feedback makes every later call return false at once, so the
                // prompt never shows again in this activity.
                act.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("give_feedback", true).apply();
                dialogInterface.dismiss();
            });
            builder.setNegativeButton("Later", (dialogInterface, i) -> {
                // Stores the moment of postponement, which starts the two-hour wait checked above.
                act.getPreferences(Context.MODE_PRIVATE).edit().putLong("feedback_later", System.currentTimeMillis()).apply();
                dialogInterface.dismiss();
            });
            builder.show();
            // True means the dialog was shown, not that the user gave feedback.
            return true;
        }
        return false;
    }


    /**
     * Appends the entry and rewrites the whole file. When the existing file is missing or
     * unreadable, it starts from an empty list, so the file then holds only this entry. The cast
     * is unchecked, so a file holding another type fails here.
     */
    public static boolean saveNewData(Context context, HashMap<Object, Object> data) {
        try {
            Object savedObject = getSavedArrayList(context);
            ArrayList<HashMap<Object, Object>> res;
            if (savedObject != null) {
                res = (ArrayList<HashMap<Object, Object>>) savedObject;
            } else {
                res = new ArrayList<>();
            }
            res.add(data);
            // MODE_PRIVATE without append replaces the file, which is why the full list is written
            // each time.
            try (FileOutputStream fos = context.openFileOutput(savedDataFileName + ".dat", Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(res);
            }
            // The broadcast is sent only after the write succeeds, so receivers can reload the
            // file and find the new entry.
            Intent intentResult = new Intent(Utils.ADD_NEW_DATA);
            intentResult.putExtra("data", data);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intentResult);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Finds the stored entry by savedDate and copies only contentTitle and content into it. The
     * position is broadcast as "i". When several entries share a savedDate, the first one is
     * updated; when none has it, nothing is written and false is returned.
     */
    public static boolean updateData(Context context, HashMap<Object, Object> data) {
        try {
            int dataPos;
            Object savedObject = getSavedArrayList(context);
            ArrayList<HashMap<Object, Object>> res;
            if (savedObject != null) {
                res = (ArrayList<HashMap<Object, Object>>) savedObject;
            } else {
                res = new ArrayList<>();
            }

            // Find the stored entry with the same saved date
            for (dataPos = 0; dataPos < res.size(); dataPos++) {
                // Both values are unboxed from Long, so an entry or an argument without a
                // savedDate throws NullPointerException, which the IOException handler does not
                // catch.
                long n1 = (Long) res.get(dataPos).get("savedDate");
                long n2 = (Long) data.get("savedDate");
                Log.e("updateData", "1 : " + n1);
                Log.e("updateData", "2 : " + n2);
                if (n1 == n2) {
                    break;
                }
            }

            // The loop ends with dataPos equal to the size only when no entry matched.
            if (dataPos == res.size())
                return false;
            // The stored entry keeps its other fields, but the broadcast below carries the whole
            // incoming map, not the merged entry.
            res.get(dataPos).put("contentTitle", data.get("contentTitle"));
            res.get(dataPos).put("content", data.get("content"));

            try (FileOutputStream fos = context.openFileOutput(savedDataFileName + ".dat", Context.MODE_PRIVATE);
                 ObjectOutputStream os = new ObjectOutputStream(fos)) {
                os.writeObject(res);
            }
            Intent intentResult = new Intent(Utils.UPDATE_DATA);
            intentResult.putExtra("data", data);
            intentResult.putExtra("i", dataPos);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intentResult);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * List.remove uses HashMap.equals, so only an entry whose keys and values all equal the
     * argument is removed, and only the first such entry. If none match, the list is unchanged,
     * yet the file is still rewritten, the broadcast is still sent and true is returned. A missing
     * or unreadable file returns false without a broadcast.
     */
    public static boolean deleteSavedData(Context context, HashMap<Object, Object> data) {
        Object savedObject = getSavedArrayList(context);
        if (savedObject != null) {
            ArrayList<HashMap<Object, Object>> res = (ArrayList<HashMap<Object, Object>>) savedObject;
            res.remove(data);
            try {
                try (FileOutputStream fos = context.openFileOutput(savedDataFileName + ".dat", Context.MODE_PRIVATE);
                     ObjectOutputStream os = new ObjectOutputStream(fos)) {
                    os.writeObject(res);
                }

                Intent intentResult = new Intent(Utils.DELETE_DATA);
                intentResult.putExtra("data", data);

                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intentResult);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
