/*
 * Builds and validates the form for creating or editing one barcode's content, then saves the
 * encoded result and opens its details. onCreateView reads three serialized maps from the
 * arguments: the saved record ("data", present only when editing), the barcode format and the
 * content category. initViews uses the category to show one input panel, binds only that panel's
 * fields and pre-fills them from the saved content; generateBarcode later switches on the same
 * category string, so both switches must list the same names. The calendar arrays are shared
 * between the date and time pickers in onClick and the encoder in generateBarcode, and the result
 * is saved or updated before navigating on.
 */
package com.bralatec.scannergenerator.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bralatec.scannergenerator.MainFragmentActivity;
import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.parser.WiFiConfiguration;
import com.bralatec.scannergenerator.utils.ScannerHandler;
import com.bralatec.scannergenerator.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

/**
 * Every field below is assigned in onCreateView or initViews. Fields that belong to a category
 * other than the current one stay null, so any new code must check which category is active before
 * it uses a view.
 */
public class GeneratorCodeFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used when the generated content is written to the log just before it is saved.
     */
    public static final String TAG = "generateCodeActivity";

    /**
     * The last toast shown. showToast cancels it before it shows the next one, so a new message
     * replaces the old one and does not wait behind it.
     */
    public Toast toast;
    /**
     * The saved record passed in as "data". When it is non-null the form is in edit mode: fields
     * are pre-filled from its "content", the OK button reads "update", and saving calls
     * Utils.updateData and keeps the record's original "savedDate".
     */
    public HashMap<Object, Object> contentData;
    /**
     * Chosen barcode, read by the keys "barcode_format" (a BarcodeFormat, compared by reference),
     * "barcode_title" and "barcode_icon" (a drawable resource id). generateBarcode and
     * refreshViewOnlyText dereference it without a null check.
     */
    public HashMap<Object, Object> barcode;
    /**
     * Category map read by the keys "C_Category" (which panel to use) and "C_Title" (the toolbar
     * subtitle). initViews calls get on it directly, so the "C_Category" argument must be
     * supplied.
     */
    public HashMap<Object, Object> contentCategory;
    public View vGenerateText;
    public View vGenerateURL;
    public View vGenerateEmail;
    public View vGenerateSMS;
    public View vGenerateGeoLoc;
    public EditText etGeoLat;
    public EditText etGeoLon;
    public EditText etGeoAlt;
    public EditText etGeoQuery;
    public EditText etURLContent;
    public EditText etEmailContent;
    public EditText etEmailSubject;
    public EditText etEmailCC;
    public EditText etEmailBCC;
    public EditText etEmailMessage;
    public EditText etSMSPhone;
    public EditText etSMSSubject;
    public EditText etSMSMessage;
    public ImageView ivGenerateText;
    public EditText etTextContent;
    /**
     * Category string copied from contentCategory in initViews. If it is null, no panel is shown
     * and generateBarcode returns without doing anything.
     */
    public String c_cat;
    /**
     * Maximum input length for numeric text formats. It stays 8 unless refreshViewOnlyText raises
     * it, so EAN_8 and UPC_E keep 8.
     */
    public int lengthText = 8;
    public Toolbar toolbar;
    public EditText etVCardName;
    public EditText etVCardTitle;
    public EditText etVCardOrg;
    public EditText etVCardPhoneNumbers;
    public EditText etVCardAddress;
    public EditText etVCardEmail;
    public EditText etVCardWebsite;
    public EditText etVCardDesc;
    public View vGenerateVCard;
    public View vGenerateCalendar;
    public EditText etCalSummary;
    public EditText etCalCategory;
    public EditText etCalStartDate;
    public TextView etCalEndDate;
    public TextView etCalStartTime;
    public TextView etCalEndTime;
    public EditText etCalLocationAddress;
    public TextView etCalTimezone;
    public EditText etCalOrganizer;
    public EditText etCalDesc;
    public View vGenerateWifi;
    public EditText etWifiSSIDName;
    public EditText etWifipassword;
    public EditText etWifiSecurityType;
    public View vWifipassword;
    public Switch switchWifiHidden;
    public EditText etCodeDescription;

    /**
     * Start date as {year, month, day}. The pickers write to it, generateBarcode reads it, and the
     * edit path fills the month from Calendar.MONTH, which counts from 0.
     */
    public int[] calStartYearMonthDay = {2019, 1, 1};
    /**
     * End date in the same layout. It is only encoded when the end date text field is non-empty.
     */
    public int[] calEndYearMonthDay = {2019, 1, 1};
    /**
     * Start {hour, minute} in 24-hour form, written by the time picker or by the edit pre-fill.
     */
    public int[] calStartHourMinute = {0, 0};
    /**
     * End {hour, minute}. It is ignored whenever no end date text is present.
     */
    public int[] calEndHourMinute = {0, 0};

    /**
     * Arguments are unpacked before the layout is inflated, because initViews and refreshTitle
     * both need barcode and contentCategory. Without arguments both stay null, and initViews then
     * fails on contentCategory. The unchecked casts assume each serializable argument is a
     * HashMap.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (getArguments() != null) {
            contentData = (HashMap<Object, Object>) getArguments().getSerializable("data");
            Serializable barcodeSendData = getArguments().getSerializable("barcode_format");
            Serializable categoryContentSendData = getArguments().getSerializable("C_Category");
            if (barcodeSendData != null) {
                this.barcode = (HashMap<Object, Object>) barcodeSendData;
            }
            if (categoryContentSendData != null) {
                this.contentCategory = (HashMap<Object, Object>) categoryContentSendData;
            }
        }

        // refreshTitle must run after initViews, because the toolbar is only looked up there.
        View view = inflater.inflate(R.layout.generator_barcode_view, container, false);
        initViews(view);
        refreshTitle();

        return view;

    }

    /**
     * One click handler for the OK and cancel buttons and for the pickers that replace typing in
     * the calendar and WiFi security fields. The picker cases are only reachable when initViews
     * registered this listener for the calendar or WiFi panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok_generate:
                generateBarcode();
                break;
            case R.id.btn_cancel_generate:
                // Cancel behaves like the back button. requireNonNull throws if the fragment is no
                // longer attached to an activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.et_generate_cal_start_date:
                // The picker opens at the last chosen date, so reopening it shows the previous
                // choice instead of a fixed default.
                Utils.datePickerDialog(
                        getContext(),
                        calStartYearMonthDay[0],
                        calStartYearMonthDay[1],
                        calStartYearMonthDay[2],
                        (datePicker, year, month, dayOfMonth) -> {
                            // The start date is required, so a "required" error left by a failed
                            // save is cleared once a date is picked. The end date is optional and
                            // its handler has no error to clear.
                            etCalStartDate.setError(null);
                            calStartYearMonthDay[0] = year;
                            calStartYearMonthDay[1] = month;
                            calStartYearMonthDay[2] = dayOfMonth;
                            // Only the date parts matter for the "dd MMM yyyy" display pattern, so
                            // hour and minute are passed as 0. The display text is formatted with
                            // the fixed zone "GMT+07:00", not the zone chosen in the timezone
                            // field.
                            etCalStartDate.setText(Utils.getTime("GMT+07:00", calStartYearMonthDay[0], calStartYearMonthDay[1], calStartYearMonthDay[2], 0, 0, "dd MMM yyyy"));

                        });

                break;
            case R.id.et_generate_cal_end_date:
                Utils.datePickerDialog(
                        getContext(),
                        calEndYearMonthDay[0],
                        calEndYearMonthDay[1],
                        calEndYearMonthDay[2],
                        (datePicker, year, month, dayOfMonth) -> {
                            calEndYearMonthDay[0] = year;
                            calEndYearMonthDay[1] = month;
                            calEndYearMonthDay[2] = dayOfMonth;
                            // The end date text set here is what generateBarcode checks to decide
                            // whether the event has an end at all.
                            etCalEndDate.setText(Utils.getTime("GMT+07:00", calEndYearMonthDay[0], calEndYearMonthDay[1], calEndYearMonthDay[2], 0, 0, "dd MMM yyyy"));

                        });

                break;
            case R.id.et_generate_cal_start_time:
                // Opens at the stored hour and minute. Picking a time only records it; without a
                // date picked it still does not satisfy the required start date.
                Utils.timePickerDialog(getContext(),
                        calStartHourMinute[0],
                        calStartHourMinute[1],
                        (timePicker, hourOfDay, minute) -> {
                            calStartHourMinute[0] = hourOfDay;
                            calStartHourMinute[1] = minute;
                            // Year, month and day are passed as 0 because the "HH:mm" pattern
                            // shows only the time.
                            etCalStartTime.setText(Utils.getTime("GMT+07:00", 0, 0, 0, hourOfDay, minute, "HH:mm"));
                        });
                break;
            case R.id.et_generate_cal_end_time:
                Utils.timePickerDialog(getContext(),
                        calEndHourMinute[0],
                        calEndHourMinute[1],
                        (timePicker, hourOfDay, minute) -> {
                            calEndHourMinute[0] = hourOfDay;
                            calEndHourMinute[1] = minute;
                            etCalEndTime.setText(Utils.getTime("GMT+07:00", 0, 0, 0, hourOfDay, minute, "HH:mm"));
                        });
                break;
            case R.id.et_generate_cal_timezone:
                // Only the field text changes. generateBarcode later reads this text as the zone
                // for both encoded timestamps.
                Utils.timeZonePickerDialog(getContext(), ((position, timeZone) -> {
                    etCalTimezone.setText(timeZone);
                }));
                break;
            case R.id.et_generate_wifi_security:
                // The chosen security type decides whether a password can be entered. "nopass"
                // clears and hides the password row. WEP or WPA shows the row and also clears it,
                // so a password typed for one type is not carried over to another.
                Utils.showWifiSecurityDialog(getContext(), ((position, text) -> {
                    etWifiSecurityType.setError(null);
                    etWifiSecurityType.setText(text);
                    if (text.equalsIgnoreCase(WiFiConfiguration.Authentication.nopass.getName())) {
                        etWifipassword.setText("");
                        vWifipassword.setVisibility(View.GONE);
                    } else {
                        vWifipassword.setVisibility(View.VISIBLE);
                        if (text.equalsIgnoreCase(WiFiConfiguration.Authentication.WEP.getName()))
                            etWifipassword.setText("");

                        if (text.equalsIgnoreCase(WiFiConfiguration.Authentication.WPA.getName()))
                            etWifipassword.setText("");
                    }

                }));

                break;

        }
    }

    /**
     * Validates the active panel, turns it into one content string, and stores it as a new or
     * updated record. Any invalid field gets an error message on that field and causes an early
     * return before anything is saved. If the category matches no case, the content stays an empty
     * string and is still saved.
     */
    private void generateBarcode() {
        if (getActivity() == null)
            return;

        if (c_cat == null)
            return;

        String saveValueBarcode = "";
        switch (c_cat) {
            case "text":
                String data = etTextContent.getText().toString();
                if (data.length() > 0) {
                    // The formats are compared with == because they are enum constants, so each
                    // value has a single instance. Among these formats only UPC_E gets an extra
                    // check here: its first digit must be 0 or 1, so "123" passes and "923" is
                    // rejected.
                    if (barcode.get("barcode_format") == BarcodeFormat.EAN_8 ||
                            barcode.get("barcode_format") == BarcodeFormat.EAN_13 ||
                            barcode.get("barcode_format") == BarcodeFormat.UPC_A ||
                            barcode.get("barcode_format") == BarcodeFormat.UPC_E ||
                            barcode.get("barcode_format") == BarcodeFormat.CODE_39) {

                        if (barcode.get("barcode_format") == BarcodeFormat.UPC_E) {
                            if (!(data.startsWith("0") || data.startsWith("1"))) {
                                etTextContent.setError(getString(R.string.start_number_must_0_or_1));
                                return;
                            }
                        }
                    }
                    // A trial encode at 600 by 600 checks the text against the chosen format. A
                    // String returned by the encoder is taken as its error message and shown on
                    // the field; any other result, including null, lets the text through as the
                    // content.
                    Object result = ScannerHandler.getBarcodeEncoder(
                            Objects.requireNonNull(barcode.get("barcode_format")).toString(),
                            data, 600, 600);
                    if (result != null) {
                        if (result instanceof String) {
                            etTextContent.setError(String.valueOf(result));
                            return;
                        }
                    }
                    saveValueBarcode = data;
                } else {
                    etTextContent.setError(getString(R.string.required));
                    return;
                }
                break;
            case "url":
                data = etURLContent.getText().toString();
                // The stored content is the display form of zxing's URIParsedResult, built from
                // the typed text with no title, rather than the raw text. An empty field is
                // rejected first.
                URIParsedResult uriResult = new URIParsedResult(data, null);
                if (data.length() > 0)
                    saveValueBarcode = uriResult.getDisplayResult();
                else {
                    etURLContent.setError(getString(R.string.required));
                    return;
                }
                break;
            case "email":
                // Only the recipient is required. CC, BCC, subject and message may be empty and
                // are passed to Utils.mailToEncode as they are.
                String email = etEmailContent.getText().toString();
                String cc = etEmailCC.getText().toString();
                String bcc = etEmailBCC.getText().toString();
                String subject = etEmailSubject.getText().toString();
                String message = etEmailMessage.getText().toString();
                if (email.length() > 0)
                    saveValueBarcode = Utils.mailToEncode(email, cc, bcc, subject, message);
                else {
                    etEmailContent.setError(getString(R.string.required));
                    return;
                }
                break;
            case "SMS":
                // Only the phone number is required. Subject and message may be empty.
                String phone = etSMSPhone.getText().toString();
                String subject_sms = etSMSSubject.getText().toString();
                String message_sms = etSMSMessage.getText().toString();
                if (phone.length() > 0)
                    saveValueBarcode = Utils.smsEncode(phone, subject_sms, message_sms);
                else {
                    etSMSPhone.setError(getString(R.string.required));
                    return;
                }
                break;
            case "Geo Location":
                String lat = etGeoLat.getText().toString();
                String lon = etGeoLon.getText().toString();
                // Latitude and longitude are both required and both parsed before the range check.
                // A blank field skips parsing and is marked in the else branch below.
                if (lat.length() > 0 && lon.length() > 0) {
                    double dlat;
                    double dlon;
                    // A sign or a point alone is no number: the field being read is marked.
                    EditText parsed = etGeoLat;
                    try {
                        dlat = Double.parseDouble(lat);
                        parsed = etGeoLon;
                        dlon = Double.parseDouble(lon);
                    } catch (NumberFormatException e) {
                        parsed.setError(getString(R.string.required));
                        return;
                    }
                    // Ranges are inclusive: latitude must be from -90 to 90 and longitude from
                    // -180 to 180. For example "90" and "-180" pass, while "90.5" marks only the
                    // latitude field.
                    if ((dlat >= -90.0D && dlat <= 90.0D) && (dlon >= -180.0D && dlon <= 180.0D)) {
                        String alt = etGeoAlt.getText().toString();
                        String q = etGeoQuery.getText().toString();
                        double dalt = 0.0D;
                        try {
                            // Altitude is optional and defaults to 0 when blank. Text that cannot
                            // be parsed, such as "abc", marks the altitude field and stops the
                            // save.
                            if (alt.length() > 0)
                                dalt = Double.parseDouble(alt);
                        } catch (NumberFormatException e) {
                            etGeoAlt.setError(getString(R.string.required));
                            return;
                        }

                        // An empty query is passed as null, not as an empty string.
                        if (q.length() == 0)
                            q = null;

                        saveValueBarcode = Utils.geoLocEncode(dlat, dlon, dalt, q);
                    } else {
                        // Both out-of-range coordinates are marked before returning, so the user
                        // sees every bad field at once.
                        if (dlat < -90.0D || dlat > 90.0D)
                            etGeoLat.setError(getString(R.string.required));

                        if (dlon < -180.0D || dlon > 180.0D) {
                            etGeoLon.setError(getString(R.string.required));
                        }
                        return;
                    }
                } else {
                    // Each blank coordinate gets its own error, so with both blank both fields are
                    // marked.
                    if (lat.length() == 0)
                        etGeoLat.setError(getString(R.string.required));

                    if (lon.length() == 0) {
                        etGeoLon.setError(getString(R.string.required));
                    }
                    return;
                }
                break;
            case "Contact Information":
                // Only the name is required. The other vCard fields go to Utils.contactVCardEncode
                // as typed, empty or not.
                String name = etVCardName.getText().toString();
                String title = etVCardTitle.getText().toString();
                String org = etVCardOrg.getText().toString();
                String phoneNum = etVCardPhoneNumbers.getText().toString();
                String address = etVCardAddress.getText().toString();
                String emails = etVCardEmail.getText().toString();
                String website = etVCardWebsite.getText().toString();
                String note = etVCardDesc.getText().toString();
                if (name.length() > 0) {
                    saveValueBarcode = Utils.contactVCardEncode(name, title, org, phoneNum, address, emails, website, note);
                } else {
                    etVCardName.setError(getString(R.string.required));
                    return;
                }
                break;
            case "Calendar Event":
                String summary = etCalSummary.getText().toString();
                String category = etCalCategory.getText().toString();
                String startDate = etCalStartDate.getText().toString();
                String location = etCalLocationAddress.getText().toString();
                // The timezone is the text of the timezone field. In a new record it stays empty
                // until a zone is picked, and that empty string is still passed to Utils.getTime.
                String timezone = etCalTimezone.getText().toString();
                String organizer = etCalOrganizer.getText().toString();
                String descriptionCal = etCalDesc.getText().toString();
                String dateStart = null;
                String dateEnd = null;

                // Only the summary and the start date text are required. With no end date picked
                // the event has no end.
                if (summary.length() > 0 &&
                        startDate.length() > 0) {
                    dateStart = Utils.getTime(
                            timezone,
                            calStartYearMonthDay[0],
                            calStartYearMonthDay[1],
                            calStartYearMonthDay[2],
                            calStartHourMinute[0],
                            calStartHourMinute[1],
                            "yyyyMMddTHHmmssZ");
                    dateEnd = Utils.getTime(
                            timezone,
                            calEndYearMonthDay[0],
                            calEndYearMonthDay[1],
                            calEndYearMonthDay[2],
                            calEndHourMinute[0],
                            calEndHourMinute[1],
                            "yyyyMMddTHHmmssZ");

                    // The end fields are decided by the end date text alone: an end time picked
                    // without an end date is dropped, and the event is encoded with no end.
                    if (etCalEndDate.getText().length() == 0)
                        dateEnd = null;

                    saveValueBarcode = Utils.calendarEventEncode(
                            summary, category,
                            dateEnd,
                            dateStart, dateStart, location,
                            organizer, descriptionCal);

                } else {
                    // Both missing required fields are marked before returning.
                    if (summary.length() == 0) {
                        etCalSummary.setError(getString(R.string.required));
                    }
                    if (startDate.length() == 0) {
                        etCalStartDate.setError(getString(R.string.required));
                    }
                    return;


                }

                break;
            case "WiFi":
                // The hidden flag comes from the switch. Only the SSID and the security type are
                // required; the password may be empty, as it is for "nopass".
                String ssid = etWifiSSIDName.getText().toString();
                String password = etWifipassword.getText().toString();
                String secureType = etWifiSecurityType.getText().toString();
                boolean isHidden = switchWifiHidden.isChecked();

                if (ssid.length() > 0 &&
                        secureType.length() > 0) {
                    saveValueBarcode = Utils.wifiConfigEncode(ssid, isHidden, secureType, password);
                } else {
                    if (ssid.length() == 0)
                        etWifiSSIDName.setError(getString(R.string.required));
                    if (secureType.length() == 0)
                        etWifiSecurityType.setError(getString(R.string.required));
                    return;
                }
                break;
        }

        // The category stored with the record is derived again from the final content string, not
        // taken from c_cat.
        int format = ScannerHandler.getContentCategory(saveValueBarcode);

        String title = etCodeDescription.getText().toString();

        // With no description typed, a title is built from the barcode title with underscores
        // turned into spaces. For example "EAN_13" becomes "Generate EAN 13".
        if (title.length() == 0) {
            title = "Generate " + Objects.requireNonNull(barcode.get("barcode_title"))
                    .toString()
                    .replace("_", " ");
        }


        Log.e(TAG, "Generate Content : " + saveValueBarcode);
        // The keyboard is hidden before the toast and navigation, so it does not stay open over
        // the next screen.
        Utils.hideKeyboard(getActivity());

        // The record's keys are contentTitle, formatCode, contentCategory, content and savedDate.
        // DetailsFragment receives this same map as "data", and initViews reads the same keys back
        // when editing.
        HashMap<Object, Object> code = new HashMap<>();
        code.put("contentTitle", title);
        code.put("formatCode", Objects.requireNonNull(barcode.get("barcode_format"))
                .toString());
        code.put("contentCategory", format);
        code.put("content", saveValueBarcode);
        // In edit mode the record keeps the savedDate it was opened with. A new record is stamped
        // with the current time in milliseconds.
        code.put("savedDate", contentData != null ?
                contentData.get("savedDate") : System.currentTimeMillis());
        boolean result;
        int message_res;
        if (this.contentData != null) {
            result = Utils.updateData(getContext(), code);
            if (result) {
                message_res = R.string.data_updated;
            } else {
                message_res = R.string.failed_update_data;
            }
        } else {
            result = Utils.saveNewData(getContext(), code);
            if (result) {
                message_res = R.string.data_added;
            } else {
                message_res = R.string.failed_add_data;
            }
        }

        // The toast is shown in both cases, while navigation only happens on success. On failure
        // the form stays open with everything that was typed.
        showToast(getString(message_res));

        if (result) {
            // On success the details screen opens with the record just saved. The host activity's
            // finishFragments call receives it, and the cast requires that host to be
            // MainFragmentActivity.
            DetailsFragment fragment = new DetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", code);
            fragment.setArguments(bundle);
            ((MainFragmentActivity)Objects.requireNonNull(getActivity())).finishFragments(fragment);
        }
    }

    /**
     * Binds the shared controls, then only the panel for c_cat. When editing, it parses the stored
     * content and copies its parts into the fields. Every pre-fill cast assumes the stored content
     * parses as the same category; otherwise the cast throws ClassCastException.
     */
    private void initViews(View view) {
        // The toolbar becomes the activity's action bar, so the host must be MainFragmentActivity
        // or the cast fails.
        toolbar = view.findViewById(R.id.toolbar_generator_view);
        ((MainFragmentActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        Button btn_ok = view.findViewById(R.id.btn_ok_generate);
        btn_ok.setOnClickListener(this);

        view.findViewById(R.id.btn_cancel_generate).setOnClickListener(this);

        etCodeDescription = view.findViewById(R.id.et_generate_text_description);

        // In edit mode the OK button is relabeled and the saved title is shown as the description.
        if (contentData != null) {
            btn_ok.setText(R.string.update);
            etCodeDescription.setText((String) contentData.get("contentTitle"));
        }


        // contentCategory is dereferenced here without a null check, so a missing "C_Category"
        // argument fails at this point.
        c_cat = (String) contentCategory.get("C_Category");
        if (c_cat != null) {
            switch (c_cat) {
                case "text":
                    vGenerateText = view.findViewById(R.id.v_generate_text);
                    ivGenerateText = view.findViewById(R.id.iv_generate_text);
                    etTextContent = view.findViewById(R.id.et_generate_text);

                    // The "barcode_icon" value is unboxed to an int resource id, so it must be
                    // present in the barcode map.
                    ivGenerateText.setImageResource((int) barcode.get("barcode_icon"));
                    vGenerateText.setVisibility(View.VISIBLE);
                    // This must run after etTextContent is bound, because it sets that field's
                    // input type and length.
                    refreshViewOnlyText();

                    // Text is pre-filled after the length filter is installed. The filter applies
                    // only to later edits, not to text set from code.
                    if (contentData != null) {
                        etTextContent.setText((String) contentData.get("content"));
                    }

                    break;
                case "url":
                    vGenerateURL = view.findViewById(R.id.v_generate_url);
                    etURLContent = view.findViewById(R.id.et_generate_url);
                    vGenerateURL.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        etURLContent.setText((String) contentData.get("content"));
                    }

                    break;
                case "email":
                    vGenerateEmail = view.findViewById(R.id.v_generate_mail);
                    etEmailContent = view.findViewById(R.id.et_generate_mail_email);
                    etEmailSubject = view.findViewById(R.id.et_generate_email_subject);
                    etEmailCC = view.findViewById(R.id.et_generate_email_ccs);
                    etEmailBCC = view.findViewById(R.id.et_generate_email_bccs);
                    etEmailMessage = view.findViewById(R.id.et_generate_message_email);
                    vGenerateEmail.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        EmailAddressParsedResult emailAddress =
                                (EmailAddressParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));

                        if (emailAddress.getTos() != null)
                            etEmailContent.setText(Arrays.toString(emailAddress.getTos()).replace("[", "").replace("]", ""));
                        if (emailAddress.getCCs() != null &&
                                emailAddress.getCCs().length > 0)
                            etEmailCC.setText(Arrays.toString(emailAddress.getCCs()).replace("[", "").replace("]", ""));

                        if (emailAddress.getBCCs() != null &&
                                emailAddress.getBCCs().length > 0)
                            etEmailBCC.setText(Arrays.toString(emailAddress.getBCCs()).replace("[", "").replace("]", ""));

                        if (emailAddress.getSubject() != null)
                            etEmailSubject.setText(emailAddress.getSubject());

                        if (emailAddress.getBody() != null)
                            etEmailMessage.setText(emailAddress.getBody());
                    }


                    break;
                case "SMS":
                    vGenerateSMS = view.findViewById(R.id.v_generate_sms);
                    etSMSPhone = view.findViewById(R.id.et_generate_sms_phone);
                    etSMSSubject = view.findViewById(R.id.et_generate_sms_subject);
                    etSMSMessage = view.findViewById(R.id.et_generate_message_sms);
                    vGenerateSMS.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        // Phone numbers are joined the same way. Subject and body are filled only
                        // when present.
                        SMSParsedResult smsAddress =
                                (SMSParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));
                        etSMSPhone.setText(Arrays.toString(smsAddress.getNumbers()).replace("[", "").replace("]", ""));
                        if (smsAddress.getSubject() != null)
                            etSMSSubject.setText(smsAddress.getSubject());

                        if (smsAddress.getBody() != null)
                            etSMSMessage.setText(smsAddress.getBody());
                    }
                    break;
                case "Geo Location":
                    vGenerateGeoLoc = view.findViewById(R.id.v_generate_geo_loc);
                    etGeoLat = view.findViewById(R.id.et_generate_geo_lat);
                    etGeoLon = view.findViewById(R.id.et_generate_geo_lon);
                    etGeoAlt = view.findViewById(R.id.et_generate_geo_altitude);
                    etGeoQuery = view.findViewById(R.id.et_generate_geo_query);
                    vGenerateGeoLoc.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        // The numbers are shown through String.valueOf, so an altitude of 0
                        // appears as "0.0", which parses back to the same value on save.
                        GeoParsedResult geoParsed =
                                (GeoParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));
                        etGeoLat.setText(String.valueOf(geoParsed.getLatitude()));
                        etGeoLon.setText(String.valueOf(geoParsed.getLongitude()));
                        etGeoAlt.setText(String.valueOf(geoParsed.getAltitude()));
                        if (geoParsed.getQuery() != null)
                            etGeoQuery.setText(geoParsed.getQuery());
                    }
                    break;
                case "Contact Information":
                    vGenerateVCard = view.findViewById(R.id.v_generate_vcard);
                    etVCardName = view.findViewById(R.id.et_generate_vcard_names);
                    etVCardTitle = view.findViewById(R.id.et_generate_vcard_title);
                    etVCardOrg = view.findViewById(R.id.et_generate_vcard_organization);
                    etVCardPhoneNumbers = view.findViewById(R.id.et_generate_vcard_numbers);
                    etVCardAddress = view.findViewById(R.id.et_generate_vcard_address);
                    etVCardEmail = view.findViewById(R.id.et_generate_vcard_emails);
                    etVCardWebsite = view.findViewById(R.id.et_generate_vcard_websites);
                    etVCardDesc = view.findViewById(R.id.et_generate_vcard_notes);
                    vGenerateVCard.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        // Names are joined without a null check on the array. Every other vCard
                        // part is filled only when the parsed result has it.
                        AddressBookParsedResult addressBook =
                                (AddressBookParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));
                        etVCardName.setText(Arrays.toString(addressBook.getNames()).replace("[", "").replace("]", ""));
                        if (addressBook.getTitle() != null)
                            etVCardTitle.setText(addressBook.getTitle());

                        if (addressBook.getPhoneNumbers() != null &&
                                addressBook.getPhoneNumbers().length > 0)
                            etVCardPhoneNumbers.setText(Arrays.toString(addressBook.getPhoneNumbers()).replace("[", "").replace("]", ""));

                        if (addressBook.getAddresses() != null &&
                                addressBook.getAddresses().length > 0)
                            etVCardAddress.setText(Arrays.toString(addressBook.getAddresses()).replace("[", "").replace("]", ""));

                        if (addressBook.getEmails() != null &&
                                addressBook.getEmails().length > 0)
                            etVCardEmail.setText(Arrays.toString(addressBook.getEmails()).replace("[", "").replace("]", ""));

                        if (addressBook.getOrg() != null)
                            etVCardOrg.setText(addressBook.getOrg());

                        if (addressBook.getURLs() != null &&
                                addressBook.getURLs().length > 0)
                            etVCardWebsite.setText(Arrays.toString(addressBook.getURLs()).replace("[", "").replace("]", ""));

                        if (addressBook.getNote() != null)
                            etVCardDesc.setText(addressBook.getNote());
                    }
                    break;
                case "Calendar Event":
                    vGenerateCalendar = view.findViewById(R.id.v_generate_calendar);
                    etCalSummary = view.findViewById(R.id.et_generate_cal_summary);
                    etCalCategory = view.findViewById(R.id.et_generate_cal_category);
                    etCalStartDate = view.findViewById(R.id.et_generate_cal_start_date);
                    // These date, time and timezone fields open pickers through onClick instead of
                    // being typed into.
                    etCalStartDate.setOnClickListener(this);
                    etCalEndDate = view.findViewById(R.id.et_generate_cal_end_date);
                    etCalEndDate.setOnClickListener(this);
                    etCalStartTime = view.findViewById(R.id.et_generate_cal_start_time);
                    etCalStartTime.setOnClickListener(this);
                    etCalEndTime = view.findViewById(R.id.et_generate_cal_end_time);
                    etCalEndTime.setOnClickListener(this);

                    etCalLocationAddress = view.findViewById(R.id.et_generate_cal_location);
                    etCalTimezone = view.findViewById(R.id.et_generate_cal_timezone);
                    etCalTimezone.setOnClickListener(this);
                    etCalOrganizer = view.findViewById(R.id.et_generate_cal_organizer);
                    etCalDesc = view.findViewById(R.id.et_generate_cal_description);
                    vGenerateCalendar.setVisibility(View.VISIBLE);

                    if (contentData != null) {
                        CalendarParsedResult calendarParsed =
                                (CalendarParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));
                        etCalSummary.setText(calendarParsed.getSummary());
                        // Both calendars use the device's default zone, so the timezone shown and
                        // reused on save is that zone's ID, not one stored in the content.
                        Calendar start = Calendar.getInstance();
                        Calendar end = Calendar.getInstance();
                        start.setTimeInMillis(calendarParsed.getStartTimestamp());
                        end.setTimeInMillis(calendarParsed.getEndTimestamp());
                        String timezone = start.getTimeZone().getID();
                        // The picker arrays are filled as well as the text, so saving without
                        // touching the pickers encodes the same start again.
                        calStartYearMonthDay[0] = start.get(Calendar.YEAR);
                        calStartYearMonthDay[1] = start.get(Calendar.MONTH);
                        calStartYearMonthDay[2] = start.get(Calendar.DAY_OF_MONTH);
                        calStartHourMinute[0] = start.get(Calendar.HOUR_OF_DAY);
                        calStartHourMinute[1] = start.get(Calendar.MINUTE);
                        etCalStartDate.setText(Utils.getTime(timezone, calStartYearMonthDay[0], calStartYearMonthDay[1], calStartYearMonthDay[2], 0, 0, "dd MMM yyyy"));
                        etCalStartTime.setText(Utils.getTime(timezone, 0, 0, 0, calStartHourMinute[0], calStartHourMinute[1], "HH:mm"));
                        // An event with no end has -1 as its end, and its end fields stay empty.
                        if (calendarParsed.getEndTimestamp() >= 0) {
                            calEndYearMonthDay[0] = end.get(Calendar.YEAR);
                            calEndYearMonthDay[1] = end.get(Calendar.MONTH);
                            calEndYearMonthDay[2] = end.get(Calendar.DAY_OF_MONTH);
                            etCalEndDate.setText(Utils.getTime(timezone, calEndYearMonthDay[0], calEndYearMonthDay[1], calEndYearMonthDay[2], 0, 0, "dd MMM yyyy"));
                            calEndHourMinute[0] = end.get(Calendar.HOUR_OF_DAY);
                            calEndHourMinute[1] = end.get(Calendar.MINUTE);
                            etCalEndTime.setText(Utils.getTime(timezone, 0, 0, 0, calEndHourMinute[0], calEndHourMinute[1], "HH:mm"));
                        }

                        // The timezone is set after the start and end text, and is taken from the
                        // start calendar for both.
                        etCalTimezone.setText(timezone);

                        if (calendarParsed.getLocation() != null)
                            etCalLocationAddress.setText(calendarParsed.getLocation());

                        if (calendarParsed.getOrganizer() != null)
                            etCalOrganizer.setText(calendarParsed.getOrganizer());

                        if (calendarParsed.getDescription() != null)
                            etCalDesc.setText(calendarParsed.getDescription());
                    }
                    break;
                case "WiFi":
                    vGenerateWifi = view.findViewById(R.id.v_generate_wifi);
                    vWifipassword = view.findViewById(R.id.v_generate_wifi_password);
                    etWifiSSIDName = view.findViewById(R.id.et_generate_wifi_ssid);
                    etWifiSecurityType = view.findViewById(R.id.et_generate_wifi_security);
                    etWifiSecurityType.setOnClickListener(this);
                    etWifipassword = view.findViewById(R.id.et_generate_wifi_password);
                    switchWifiHidden = view.findViewById(R.id.switch_generate_wifi_hidden);
                    vGenerateWifi.setVisibility(View.VISIBLE);
                    if (contentData != null) {
                        WifiParsedResult wifiParsed =
                                (WifiParsedResult) ScannerHandler
                                        .getParserContent((String) contentData.get("content"));

                        // The parsed SSID, password and hidden flag restore the WiFi panel. The
                        // password row is shown whenever a password was stored.
                        etWifiSSIDName.setText(wifiParsed.getSsid());

                        if (wifiParsed.getPassword() != null) {
                            etWifipassword.setText(wifiParsed.getPassword());
                            vWifipassword.setVisibility(View.VISIBLE);
                        }

                        switchWifiHidden.setChecked(wifiParsed.isHidden());

                        if (wifiParsed.getNetworkEncryption() != null) {
                            // valueOf needs the parsed encryption text to match an Authentication
                            // constant name exactly, or it throws IllegalArgumentException. The
                            // field shows that constant's getName text, the same text the security
                            // dialog compares against.
                            WiFiConfiguration.Authentication authentication =
                                    WiFiConfiguration.Authentication.valueOf(
                                            wifiParsed.getNetworkEncryption());
                            etWifiSecurityType.setText(authentication.getName());

                            if (authentication == WiFiConfiguration.Authentication.WPA ||
                                    authentication == WiFiConfiguration.Authentication.WEP) {
                                vWifipassword.setVisibility(View.VISIBLE);
                            }
                        }
                    }


                    break;
            }
        }

    }
    
    /**
     * Restricts the text field for numeric-only formats. EAN_8, EAN_13, UPC_A, UPC_E and ITF get
     * numeric input and a length filter. Any other format keeps the layout's input type with no
     * length limit.
     */
    private void refreshViewOnlyText() {
        if ((barcode.get("barcode_format") == BarcodeFormat.EAN_8 ||
                    barcode.get("barcode_format") == BarcodeFormat.EAN_13) ||
                    barcode.get("barcode_format") == BarcodeFormat.UPC_A ||
                    barcode.get("barcode_format") == BarcodeFormat.UPC_E ||
                    barcode.get("barcode_format") == BarcodeFormat.ITF) {
                etTextContent.setInputType(InputType.TYPE_CLASS_NUMBER);

                // EAN_13 and UPC_A allow up to 13 characters, ITF allows up to 15, and EAN_8 and
                // UPC_E keep the default of 8.
                if (barcode.get("barcode_format") == BarcodeFormat.EAN_13 ||
                        barcode.get("barcode_format") == BarcodeFormat.UPC_A)
                    lengthText = 13;

                if (barcode.get("barcode_format") == BarcodeFormat.CODE_39) {
                    lengthText = 80;
                }
                if (barcode.get("barcode_format") == BarcodeFormat.ITF) {
                    lengthText = 15;
                }

                // The filter replaces any filters already set on the field, including ones from
                // the layout.
                etTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthText)});
        }
    }

    /**
     * Sets the title from the barcode map and a smaller subtitle from the category map. The null
     * checks cover the case where the arguments were missing.
     */
    private void refreshTitle() {
        if (toolbar != null &&
                barcode != null &&
                contentCategory != null) {
            toolbar.setTitle("Generate " + barcode.get("barcode_title"));
            // From API 24 the fromHtml overload that takes flags is used. Older versions fall back
            // to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                toolbar.setSubtitle(
                        Html.fromHtml("<small>" +
                                        contentCategory.get("C_Title")
                                + "</small>", Html.FROM_HTML_MODE_COMPACT));
            } else {
                toolbar.setSubtitle(
                        Html.fromHtml("<small>" +
                                        contentCategory.get("C_Title")
                                + "</small>"));
            }
        }
    }

    /**
     * Cancelling the previous toast first means repeated saves show only the latest message.
     */
    private void showToast(String msg){
        if (toast != null)  {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        toast.show();

    }


}
