/*
 * Shows one saved barcode: it reads a serialized map from the fragment arguments, draws the
 * barcode image, lists the parsed content in a RecyclerView and shows the action buttons that fit
 * its category. onCreateView binds the views through initViews and creates WiFiUtils, and
 * onViewCreated then runs getIntentData. getIntentData fills the shared fields, then calls
 * refreshTitle, sets up the list adapter and calls refreshButtons. refreshButtons parses the
 * content into one typed result field, and onClick later reads that field to dial, message, map,
 * mail, add events or contacts, or join Wi-Fi. The share, delete and edit methods work from the
 * same loaded map, bitmap and title.
 */
package com.bralatec.scannergenerator.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.MainFragmentActivity;
import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.parser.WiFiConfiguration;
import com.bralatec.scannergenerator.utils.ScannerHandler;
import com.bralatec.scannergenerator.utils.Utils;
import com.bralatec.scannergenerator.utils.WiFiUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.SMSParsedResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public class DetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys into the "data" map that getIntentData reads; the same map object is later handed to
     * deletion and to the generator fragment for editing.
     */
    public static final String FORMAT_CODE = "formatCode";
    public static final String CONTENT = "content";
    public static final String CONTENT_TITLE = "contentTitle";
    public static final String CONTENT_CATEGORY = "contentCategory";
    public static final String SAVED_DATE = "savedDate";

    public Toolbar toolbar;
    public TextView tvFormatCode, tvContentCategory;
    public RecyclerView rvListContent;

    public ImageView ivBarcode, ivContentCategory;
    public Button btnURLOpenLink, btnCopyTextContent, btnSendSMS, btnStartDial, btnStartDial2, btnSendEmail,
            btnFindOnMaps, btnAddEvent, btnAddContact, btnConnectWifi;

    public String formatCode, content, contentTitle;
    public long savedDate;
    public Bitmap bitmap;

    /**
     * Parsed forms of the content; refreshButtons sets at most one of these for the loaded
     * category and the rest stay null, which the null checks in onClick rely on.
     */
    public SMSParsedResult sms;
    public GeoParsedResult geo;
    public AddressBookParsedResult card;
    public EmailAddressParsedResult email;
    public CalendarParsedResult event;
    public WiFiConfiguration wifi;
    public WiFiUtils wiFiUtils;
    public HashMap<Object, Object> contentData;

    /**
     * Each row is a map with "_icon" (drawable id) and "_content" (text) keys, as the adapter
     * reads them; getIntentData replaces the whole list.
     */
    public ArrayList<HashMap<Object, Object>> listcontentData = new ArrayList<>();

    /**
     * -2 marks "nothing loaded yet"; refreshButtons and refreshTitle do nothing while it holds.
     */
    public int contentCategory = -2;

    public DetailsFragment() {

    }

    /**
     * Returns quietly when there are no arguments or no "data" entry. Otherwise the map must hold
     * all five keys with matching types, since a missing category or date fails when it is unboxed
     * to int or long. initViews must already have run because this writes into its views.
     */
    private void getIntentData() {
        if (getArguments() == null) {
            return;
        }

        contentData = (HashMap<Object, Object>) getArguments().getSerializable("data");
        if (contentData == null) {
            return;
        }

        contentTitle = (String) contentData.get(CONTENT_TITLE);
        formatCode = (String) contentData.get(FORMAT_CODE);
        contentCategory = (int) contentData.get(CONTENT_CATEGORY);
        content = (String) contentData.get(CONTENT);
        savedDate = (long) contentData.get(SAVED_DATE);

        // Underscores become spaces for display only, e.g. "QR_CODE" shows "QR CODE"; the raw
        // formatCode is kept for BarcodeFormat.valueOf in editBarcode.
        tvFormatCode.setText(formatCode.replace("_", " "));
        tvContentCategory.setText(ScannerHandler.getContentCategoryName(contentCategory));
        ivContentCategory.setImageResource(ScannerHandler.getContentCategoryDrawable(contentCategory));

        // The encoder returns an Object: a Bitmap is shown and kept for sharing, while a String is
        // appended as text under the format name, e.g. "QR CODE", a blank line, then the text.
        Object result = ScannerHandler.getBarcodeEncoder(formatCode, content, 600, 600);
        if (result != null) {
            if (result instanceof Bitmap) {
                ivBarcode.setImageBitmap((Bitmap) result);
                bitmap = (Bitmap) result;
            }
            if (result instanceof String) {
                String formatList = tvFormatCode.getText().toString() + "\n\n" + result.toString();
                tvFormatCode.setText(formatList);
            }
        }

        refreshTitle();

        // The rows come from the category and raw content, so a new adapter is attached after the
        // list is replaced.
        listcontentData = ScannerHandler.getContentsData(contentCategory, content);
        rvListContent.setAdapter(new ContentListAdapter());

        refreshButtons();
    }

    /**
     * Binds every view and sets this fragment as the click listener of each action button;
     * requireNonNull throws if the fragment is not attached to an activity.
     */
    private void initViews(View view) {

        toolbar = view.findViewById(R.id.toolbar_details_view);
        ((MainFragmentActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        tvFormatCode = view.findViewById(R.id.tv_format_code);
        tvContentCategory = view.findViewById(R.id.tv_content_category);

        rvListContent = view.findViewById(R.id.rv_list_contents);
        rvListContent.setHasFixedSize(true);
        rvListContent.setLayoutManager(new LinearLayoutManager(getContext()));

        ivBarcode = view.findViewById(R.id.iv_barcode);
        ivContentCategory = view.findViewById(R.id.iv_content_type);

        // refreshButtons only ever makes these visible and never hides them, so each button's
        // starting state comes from the layout.
        btnURLOpenLink = view.findViewById(R.id.btn_details_open_link);
        btnURLOpenLink.setOnClickListener(this);

        btnCopyTextContent = view.findViewById(R.id.btn_details_copy_text);
        btnCopyTextContent.setOnClickListener(this);

        btnSendSMS = view.findViewById(R.id.btn_details_send_sms);
        btnSendSMS.setOnClickListener(this);

        btnStartDial = view.findViewById(R.id.btn_details_start_dial);
        btnStartDial.setOnClickListener(this);

        btnStartDial2 = view.findViewById(R.id.btn_details_start_dial2);
        btnStartDial2.setOnClickListener(this);

        btnSendEmail = view.findViewById(R.id.btn_details_send_email);
        btnSendEmail.setOnClickListener(this);

        btnFindOnMaps = view.findViewById(R.id.btn_details_find_maps);
        btnFindOnMaps.setOnClickListener(this);

        btnAddEvent = view.findViewById(R.id.btn_details_add_event);
        btnAddEvent.setOnClickListener(this);

        btnAddContact = view.findViewById(R.id.btn_details_add_contact);
        btnAddContact.setOnClickListener(this);

        btnConnectWifi = view.findViewById(R.id.btn_details_connect_wifi);
        btnConnectWifi.setOnClickListener(this);
    }

    /**
     * Shows the copy button for any loaded content, then the buttons for its category, and stores
     * the parsed result that onClick needs. Each cast assumes ScannerHandler.getParserContent
     * returns the matching result type for that category.
     */
    private void refreshButtons() {
        if (contentCategory == -2 || content == null) {
            return;
        }

        btnCopyTextContent.setVisibility(View.VISIBLE);
        // Category codes as used by ScannerHandler
        switch (contentCategory) {
            case 10:
                btnSendSMS.setVisibility(View.VISIBLE);
                sms = (SMSParsedResult) ScannerHandler.getParserContent(content);
                // A second dial button appears only with two or more numbers, matching index 1 in
                // onClick; for example two numbers show both dial buttons.
                if (ScannerHandler.isValid(sms.getNumbers())) {
                    btnStartDial.setVisibility(View.VISIBLE);
                    if (sms.getNumbers().length > 1) {
                        btnStartDial2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // These categories open the raw content string as a URI in onClick.
            case 1:
            case 9:
            case 11:
                btnURLOpenLink.setVisibility(View.VISIBLE);
                break;
            // email is parsed only here, and the send-email branch of onClick reads it without a
            // null check.
            case 6:
                email = (EmailAddressParsedResult) ScannerHandler.getParserContent(content);
                btnSendEmail.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnFindOnMaps.setVisibility(View.VISIBLE);
                geo = (GeoParsedResult) ScannerHandler.getParserContent(content);
                break;
            case 3:
            case 4:
            case 5:
                btnAddContact.setVisibility(View.VISIBLE);
                card = (AddressBookParsedResult) ScannerHandler.getParserContent(content);
                if (ScannerHandler.isValid(card.getPhoneNumbers())) {
                    btnStartDial.setVisibility(View.VISIBLE);
                    if (card.getPhoneNumbers().length > 1) {
                        btnStartDial2.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 7:
                btnAddEvent.setVisibility(View.VISIBLE);
                event = (CalendarParsedResult) ScannerHandler.getParserContent(content);
                break;
            // Wi-Fi content goes through WiFiConfiguration.parse rather than the ZXing parser used
            // by the other cases.
            case 8:
                btnConnectWifi.setVisibility(View.VISIBLE);
                wifi = WiFiConfiguration.parse(content);
                break;
            // Copy is already visible from above, so unknown categories get only that button.
            default:
                btnCopyTextContent.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Needs the toolbar, a title and a loaded category. The title is wrapped in <small> and parsed
     * as HTML, so any markup in it is interpreted; API 24 and newer use the overload that takes
     * flags.
     */
    private void refreshTitle() {
        if (toolbar != null && contentTitle != null && contentCategory != -2) {
            toolbar.setTitle("Details " + ScannerHandler.getContentCategoryName(contentCategory));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                toolbar.setSubtitle(Html.fromHtml("<small>" + contentTitle + "</small>", Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_MODE_COMPACT));
            } else {
                toolbar.setSubtitle(Html.fromHtml("<small>" + contentTitle + "</small>"));
            }
        }
    }


    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when no bitmap exists, for example when the encoder returned a String; the
     * image name is the title, a space, then the saved date number.
     */
    public void shareBarcode() {
        if (getContext() != null && bitmap != null) {
            Uri shareUri = Utils.saveImageExternal(getContext(), bitmap, contentTitle + " " + savedDate);
            if (shareUri != null) {
                Utils.shareImageUri(getContext(), shareUri);
            }
        }
    }

    /**
     * Asks for confirmation first. On OK it deletes via the loaded map, toasts the outcome, sends
     * a local "deleted_data" broadcast and finishes the fragments whether or not the deletion
     * succeeded.
     */
    public void deleteBarcode() {
        if (getContext() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Delete " + contentTitle + "?");
        builder.setMessage("Are you sure want to delete this data?");

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean isDeleted = Utils.deleteSavedData(getContext(), contentData);
                String msg = contentTitle + " is Failed to delete";
                // Starts with the failure text and swaps in the success text only when
                // deleteSavedData returned true.
                msg = isDeleted ? contentTitle + " is successfully deleted" : msg;

                showToast(msg);

                Intent intent = new Intent("deleted_data");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                ((MainFragmentActivity) Objects.requireNonNull(getActivity())).finishFragments(null);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Opens the generator with the same map plus the category and format converted by Utils;
     * BarcodeFormat.valueOf throws IllegalArgumentException if formatCode is not an enum constant
     * name.
     */
    public void editBarcode() {

        if (contentData != null) {
            GeneratorCodeFragment fragment = new GeneratorCodeFragment();
            Bundle bundle = new Bundle();

            bundle.putSerializable("data", contentData);
            bundle.putSerializable("C_Category", Utils.getContentCategory(contentCategory));
            bundle.putSerializable("barcode_format", Utils.getBarcodeFormat(BarcodeFormat.valueOf(formatCode)));

            fragment.setArguments(bundle);
            ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
        }
    }

    /**
     * Index of the phone number to dial; the second dial button sets it to 1 and every dial resets
     * it to 0.
     */
    public int idx = 0;

    @Override
    public void onClick(View v) {

        if (getContext() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_details_copy_text: {
                // Parses the content again and copies its display text under the app name label;
                // the toast appears only when the clipboard service was found.
                String resultText = ScannerHandler.getParserContent(content).getDisplayResult();
                ClipboardManager clipboard = ContextCompat.getSystemService(getContext(), ClipboardManager.class);
                ClipData clip = ClipData.newPlainText(getString(R.string.app_name), resultText);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    showToast(getString(R.string.copy_to_clipboard));
                }
                break;
            }
            case R.id.btn_details_open_link: {
                Intent openActivity = new Intent(Intent.ACTION_VIEW);
                // The raw content is the URI; startActivity throws ActivityNotFoundException if no
                // app handles ACTION_VIEW for it.
                openActivity.setData(Uri.parse(content));
                startActivity(openActivity);
                break;
            }
            // No break here: the second dial button falls through to the first with idx set to 1.
            case R.id.btn_details_start_dial2:
                idx = 1;
            case R.id.btn_details_start_dial:

                // Both sources are checked, but at most one is set for a given category, so one
                // number is dialled.
                if (sms != null) {
                    String phoneNumber = sms.getNumbers()[idx];
                    Utils.dialPhoneNumber(getContext(), phoneNumber);
                }

                if (card != null) {
                    String phoneNumber = card.getPhoneNumbers()[idx];
                    Utils.dialPhoneNumber(getContext(), phoneNumber);
                }
                // Reset so the next press of the first dial button uses index 0 again.
                idx = 0;
                break;
            case R.id.btn_details_send_sms:

                if (sms != null) {
                    // Arrays.toString gives "[a, b]" and removing the brackets leaves a
                    // comma-separated list, e.g. {"123","456"} becomes "123, 456".
                    String recipient = Arrays.toString(sms.getNumbers()).
                            replace("[", "").
                            replace("]", "");

                    // A missing body is sent as an empty message.
                    String msg = sms.getBody() != null ? sms.getBody() : "";

                    Utils.composeMmsMessage(getContext(), recipient, msg);
                }
                break;

            case R.id.btn_details_find_maps:
                if (geo != null) {
                    Utils.findLocationOnMaps(getContext(), contentTitle, geo.getLatitude(), geo.getLongitude());
                }
                break;
            case R.id.btn_details_send_email:
                Utils.composeEmail(getContext(), email.getTos(), email.getSubject(), email.getCCs(), email.getBCCs(), email.getBody(), null);
                break;
            case R.id.btn_details_connect_wifi:
                if (wifi != null) {
                    // Connection is attempted only when grantAccessWifi returns true; permission
                    // results reach WiFiUtils through onRequestPermissionsResult.
                    if(wiFiUtils.grantAccessWifi(getActivity())){
                        wiFiUtils.connectToWiFi(wifi.getSsid(), wifi.isHidden(), wifi.getAuthentication(), wifi.getPsk());
                    }
                }
                break;
            case R.id.btn_details_add_event:
                if (event != null) {
                    Utils.addEvent(getContext(),
                            event.getSummary(),
                            event.getLocation(),
                            event.getDescription(),
                            event.getStartTimestamp(),
                            event.getEndTimestamp());
                }
                break;
            case R.id.btn_details_add_contact:

                // Takes at most the first two emails and phone numbers, the second only when it is
                // non-null; org, note and title are passed only when ScannerHandler.isValid
                // accepts them, otherwise null.
                if (card != null) {

                    String email = null;
                    String email2 = null;
                    if (ScannerHandler.isValid(card.getEmails())) {
                        email = card.getEmails()[0];

                        if (card.getEmails().length > 1 && card.getEmails()[1] != null) {
                            email2 = card.getEmails()[1];
                        }
                    }


                    String phone = null;
                    String phone2 = null;
                    if (ScannerHandler.isValid(card.getPhoneNumbers())) {
                        phone = card.getPhoneNumbers()[0];
                        if (card.getPhoneNumbers().length > 1 && card.getPhoneNumbers()[1] != null) {
                            phone2 = card.getPhoneNumbers()[1];
                        }
                    }

                    String org = null;
                    if (ScannerHandler.isValid(card.getOrg())) {
                        org = card.getOrg();
                    }

                    String note = null;
                    if (ScannerHandler.isValid(card.getNote())) {
                        note = card.getNote();
                    }

                    String title = null;
                    if (ScannerHandler.isValid(card.getTitle())) {
                        title = card.getTitle();
                    }

                    // Names are joined like SMS recipients, e.g. {"Ann","Bo"} becomes "Ann, Bo".
                    String name = Arrays.toString(card.getNames()).replace("[", "").replace("]", "");
                    Utils.insertContact(getContext(), name, email, email2, phone, phone2, org, note, title);
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.barcode_details_view, container, false);

        initViews(layout);

        // Created here so it exists before any click or permission callback uses it.
        wiFiUtils = new WiFiUtils(Objects.requireNonNull(getContext()));

        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so WiFiUtils can react to a Wi-Fi permission request made through this
        // fragment.
        wiFiUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads data only after initViews has bound the views it writes to.
        getIntentData();
    }

    /**
     * Reads the fragment's listcontentData field on each call, so the list must not be replaced
     * without attaching a new adapter.
     */
    public class ContentListAdapter extends RecyclerView.Adapter<VHContent> {

        private ContentListAdapter() {
        }

        @Override
        public int getItemCount() {
            return listcontentData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VHContent holder, int position) {

            HashMap<Object, Object> m = listcontentData.get(position);
            // Icon id 0 means "no icon": the image is hidden and the text centred; holders are
            // recycled, so both states are set on every bind.
            int iconId = (int) m.get("_icon");
            String content = (String) m.get("_content");

            if (iconId == 0) {
                holder.ivContentIcon.setVisibility(View.GONE);
                holder.tvContent.setGravity(Gravity.CENTER);
            } else {
                holder.ivContentIcon.setVisibility(View.VISIBLE);
                holder.tvContent.setGravity(Gravity.START);
            }

            holder.ivContentIcon.setImageResource(iconId);
            // Rows with the password icon show their value in the separate password view instead
            // of the plain text view.
            if (iconId == R.drawable.ic_password) {
                holder.tvContent.setVisibility(View.GONE);
                holder.viewContentWithPassword.setVisibility(View.VISIBLE);
                holder.etContentWithPassword.setText(content);
            } else {
                holder.viewContentWithPassword.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(content);
            }
        }

        @NonNull
        @Override
        public VHContent onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_image_list_content_item, parent, false);
            return new VHContent(item);
        }
    }

    /**
     * Holds the views of one list row, including the separate container and text view used for
     * password values.
     */
    public static class VHContent extends RecyclerView.ViewHolder {

        public ImageView ivContentIcon;
        public TextView tvContent;
        public TextView etContentWithPassword;
        public View viewContentWithPassword;

        public VHContent(@NonNull View itemView) {
            super(itemView);

            viewContentWithPassword = itemView.findViewById(R.id.view_content_with_password);
            etContentWithPassword = itemView.findViewById(R.id.et_content_with_password);

            ivContentIcon = itemView.findViewById(R.id.iv_content_icon_item);
            tvContent = itemView.findViewById(R.id.tv_content_item);
        }
    }

}
