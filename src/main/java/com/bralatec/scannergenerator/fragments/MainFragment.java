/*
 * Shows the saved scanned and generated records as a list, and starts either the scanner or the
 * barcode-type picker. Records are loaded from Utils.getSavedArrayList into listSavedCode, which
 * the adapter reads by position. After that, the list is kept in step by a local broadcast
 * receiver registered in onResume, which handles add, update and delete actions, and by the
 * long-press delete dialog. A scan goes through ScannerHandler: onClick creates it on first use,
 * onActivityResult hands results back to it, and its listener stores the new record and opens
 * DetailsFragment with the record map as the "data" argument. Tapping a row opens details the same
 * way, through MainFragmentActivity.addFragment.
 */
package com.bralatec.scannergenerator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.MainFragmentActivity;
import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.utils.ScannerHandler;
import com.bralatec.scannergenerator.utils.Utils;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class MainFragment extends Fragment implements View.OnClickListener {

    public RecyclerView rvListSavedCode;
    public TextView tvNoSavedData;


    /**
     * Created on the first onResume and cleared in onDestroy. The null check in onResume keeps
     * later resumes from registering a second receiver.
     */
    public BroadcastReceiver mReceiver;

    /**
     * Shared by the adapter, the delete dialog and the receiver. Each element is a record map with
     * the keys contentTitle, formatCode, contentCategory, content and savedDate.
     * refreshListSavedCode replaces the whole list whenever storage returns one.
     */
    public ArrayList<HashMap<Object, Object>> listSavedCode = new ArrayList<>();

    /**
     * Created on the first scan tap and then kept, so onActivityResult can pass the result to the
     * same instance that started the scan.
     */
    public ScannerHandler scannerHandler;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Called with a decoded scan. The title is the format name with underscores turned into
     * spaces, so QR_CODE gives "Scanned Data QR CODE". savedDate is epoch milliseconds, which
     * onBindViewHolder later formats.
     */
    public ScannerHandler.ScannerListener scannerListener = new ScannerHandler.ScannerListener() {
        @Override
        public void onScannerResult(String formatCode, int contentCategory, String content,
                                    IntentResult scannerResult) {
            HashMap<Object, Object> data = new HashMap<>();
            data.put("contentTitle", "Scanned Data " + scannerResult.getFormatName().replace("_", " "));
            data.put("formatCode", formatCode);
            data.put("contentCategory", contentCategory);
            data.put("content", content);
            data.put("savedDate", System.currentTimeMillis());

            // The record is stored before the details screen is pushed, and the same map instance
            // becomes that screen's "data" argument.
            Utils.saveNewData(getContext(), data);

            // Then open the detail data
            Fragment fragment = new DetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            fragment.setArguments(bundle);

            ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
        }
    };

    /**
     * Holds the six views of one list_saved_code row, looked up once per holder so that binding
     * does not search the view tree again.
     */
    public static class VHCodeList extends RecyclerView.ViewHolder {
        public ImageView ivCodeType;
        public TextView tvCodeNumber;
        public TextView tvContentCategory;
        public TextView tvContentDescription;
        public TextView tvCodeTitle;
        public TextView tvDateContent;

        public VHCodeList(@NonNull View itemView) {
            super(itemView);

            ivCodeType = itemView.findViewById(R.id.iv_code_type_item);
            tvCodeNumber = itemView.findViewById(R.id.tv_code_number_item);
            tvContentCategory = itemView.findViewById(R.id.tv_content_category_item);
            tvContentDescription = itemView.findViewById(R.id.tv_content_description_item);
            tvCodeTitle = itemView.findViewById(R.id.tv_code_title_item);
            tvDateContent = itemView.findViewById(R.id.tv_date_content_item);
        }
    }

    /**
     * Reads the outer listSavedCode field directly, so every change to that list has to be
     * followed by a notify call on this adapter.
     */
    public class SavedListAdapter extends RecyclerView.Adapter<VHCodeList> {
        private SavedListAdapter() {
        }

        @Override
        public int getItemCount() {
            return listSavedCode.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VHCodeList holder, int position) {
            // This map instance is captured by the tap and delete handlers below. List removal
            // matches it by HashMap equality.
            final HashMap<Object, Object> data = listSavedCode.get(position);
            final String title = (String) data.get("contentTitle");
            String formatCode = (String) data.get("formatCode");
            int contentCategory = (int) data.get("contentCategory");
            String content = (String) data.get("content");
            // savedDate is the only field read with a null check; when it is missing the date
            // falls back to 0, the epoch start.
            long date = 0;
            if (data.get("savedDate") != null)
                date = (long) data.get("savedDate");

            // Splits the content into labelled fields for its category. Only each field's _content
            // value goes into the preview.
            ArrayList<HashMap<Object, Object>> contentData = ScannerHandler.getContentsData(contentCategory, content);

            StringBuilder tempContentDescription = new StringBuilder();
            // The preview keeps at most the first two fields, each followed by a newline. On
            // reaching a third field it appends eight dots and stops. For example, fields A, B, C
            // give "A\nB\n........", and fields A, B give "A\nB\n".
            int i = 0;
            for (HashMap<Object, Object> datum : contentData) {
                if (i == 2) {
                    tempContentDescription.append("........");
                    break;
                }
                tempContentDescription.append(datum.get("_content")).append("\n");
                i++;
            }

            String _tempContent;
            // Drops one trailing newline, so the two-field case becomes "A\nB". When the dots were
            // appended there is no trailing newline to drop.
            if (tempContentDescription.toString().endsWith("\n")) {
                int cutToIdx = tempContentDescription.toString().length() - 1;
                _tempContent = tempContentDescription.toString().substring(0, cutToIdx);
            } else {
                _tempContent = tempContentDescription.toString();
            }

            // Caps the preview at 100 characters plus seven dots, so a 150-character preview shows
            // its first 100 characters followed by ".......".
            if (_tempContent.length() > 100)
                _tempContent = _tempContent.substring(0, 100) + ".......";

            // The row number is one-based from the adapter position, so position 0 shows "1. ".
            // The date pattern gives day, short month name, year and 24-hour time.
            String codeNumber = (position + 1) + ". ",
                    contentCategoryStr = ScannerHandler.getContentCategoryName(contentCategory),
                    contentDescription = _tempContent,
                    dateContent = DateFormat.format("dd MMM yyyy HH:mm", date).toString();

            holder.ivCodeType.setImageResource(ScannerHandler.getContentCategoryDrawable(contentCategory));
            holder.tvCodeNumber.setText(codeNumber);
            holder.tvCodeTitle.setText(title);
            holder.tvContentCategory.setText(contentCategoryStr);
            holder.tvDateContent.setText(dateContent);
            holder.tvContentDescription.setText(contentDescription);

            // A tap opens DetailsFragment with this same record map as its "data" argument, just
            // as the scan listener does.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new DetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    fragment.setArguments(bundle);

                    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
                }
            });
            // A long press asks for confirmation first. Returning true consumes the event.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    AlertDialog.Builder info = new AlertDialog.Builder(view.getContext());
                    info.setTitle("Delete " + title + "?");
                    info.setMessage("Are you sure want to delete this data?");
                    info.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is removed from the on-screen list whether or not
                                    // deletion from storage succeeded; only the toast text
                                    // changes.
                                    boolean isSuccess = Utils.deleteSavedData(view.getContext(), data);
                                    String message;
                                    if (isSuccess) {
                                        message = title + " is successfully deleted";
                                    } else {
                                        message = title + " is Failed to delete";
                                    }

                                    listSavedCode.remove(data);
                                    // A full refresh is used so the remaining rows are rebound and
                                    // renumbered, since their numbers come from position.
                                    adapter.notifyDataSetChanged();
                                    showToast(message);
                                }
                            });
                    // A null listener means Cancel only dismisses the dialog.
                    info.setNegativeButton(android.R.string.cancel, null);
                    info.show();
                    return true;
                }
            });

        }

        @NonNull
        @Override
        public VHCodeList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_saved_code, parent, false);
            return new VHCodeList(view);
        }
    }

    /**
     * Assigned in refreshListSavedCode. The receiver and the delete dialog call notify on it, so
     * they depend on initViews having run first.
     */
    public SavedListAdapter adapter;

    /**
     * Makes the toolbar the action bar, with the app description as a smaller subtitle through a
     * small HTML tag. It then routes both buttons to onClick and fills the list. It needs an
     * attached MainFragmentActivity.
     */
    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((MainFragmentActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);

        Spanned subtitle;
        // The flags overload of Html.fromHtml exists from API 24 (N); older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            subtitle = Html.fromHtml("<small>" + getString(R.string.app_title_desc) + "</small>",
                    Html.FROM_HTML_MODE_COMPACT);
        } else {
            subtitle = Html.fromHtml("<small>" + getString(R.string.app_title_desc) + "</small>");
        }
        toolbar.setSubtitle(subtitle);

        view.findViewById(R.id.btn_add_code).setOnClickListener(this);
        view.findViewById(R.id.btn_scan_code).setOnClickListener(this);

        tvNoSavedData = view.findViewById(R.id.tv_no_saved_data);
        rvListSavedCode = view.findViewById(R.id.rv_list_saved_code);
        rvListSavedCode.setHasFixedSize(true);
        rvListSavedCode.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshListSavedCode();
    }

    /**
     * Reloads the records from storage. If storage returns null, the current list is kept, and it
     * starts empty. This method only hides the empty label and never shows it.
     */
    @SuppressWarnings("unchecked")
    private void refreshListSavedCode() {
        if (getContext() == null)
            return;
        Object savedObject = Utils.getSavedArrayList(getContext());
        if (savedObject != null)
            listSavedCode = (ArrayList<HashMap<Object, Object>>) savedObject;
        if (listSavedCode.size() > 0) {
            tvNoSavedData.setVisibility(View.GONE);
        }
        adapter = new SavedListAdapter();
        rvListSavedCode.setAdapter(adapter);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives the scanner the first chance at the result. When it reports the result as handled, the
     * superclass call is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (scannerHandler != null) {
            if (scannerHandler.scannerActivityResult(requestCode, resultCode, data))
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add opens BarcodeTypesFragment with an empty argument bundle. Scan creates one
     * ScannerHandler bound to the activity and reuses it on later taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_code:
                Fragment fragment = new BarcodeTypesFragment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);

                ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
                break;
            case R.id.btn_scan_code:
                if (scannerHandler == null) {
                    scannerHandler = new ScannerHandler(getActivity(), scannerListener);
                }
                scannerHandler.startScanner();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews runs before the view is returned, so the list is already filled when the
        // fragment is first shown.
        View view = inflater.inflate(R.layout.activity_scrolling, container, false);
        initViews(view);
        return view;
    }

    /**
     * The receiver is unregistered only here, not in onPause, so it keeps receiving while the
     * fragment is paused but not yet destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            if (mReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions are matched case-insensitively, and each expects a serializable
                    // record map under "data".
                    if (intent.getAction() == null)
                        return;
                    String action = intent.getAction();

                    if (action.equalsIgnoreCase("added_new_data")) {
                        @SuppressWarnings("unchecked")
                        HashMap<Object, Object> data = (HashMap<Object, Object>)
                                intent.getSerializableExtra("data");
                        // Appends the broadcast record directly without rereading storage, and
                        // hides the empty label if it is showing.
                        listSavedCode.add(data);
                        adapter.notifyDataSetChanged();
                        if (tvNoSavedData.getVisibility() == View.VISIBLE)
                            tvNoSavedData.setVisibility(View.GONE);
                    }
                    if (action.equalsIgnoreCase("deleted_data")) {
                        @SuppressWarnings("unchecked")
                        HashMap<Object, Object> data = (HashMap<Object, Object>)
                                intent.getSerializableExtra("data");
                        // Removes by HashMap equality, so the broadcast map must hold the same
                        // entries as the listed one. The empty label reappears once the list
                        // becomes empty.
                        listSavedCode.remove(data);
                        adapter.notifyDataSetChanged();
                        if (listSavedCode.size() == 0)
                            tvNoSavedData.setVisibility(View.VISIBLE);
                    }
                    if (action.equalsIgnoreCase("updated_data")) {
                        @SuppressWarnings("unchecked")
                        HashMap<Object, Object> data = (HashMap<Object, Object>)
                                intent.getSerializableExtra("data");
                        // The update targets index i, or 0 when the extra is absent. It copies
                        // only the title and content into the existing map and keeps its format,
                        // category and date. notifyItemChanged then redraws just that row.
                        int i = intent.getIntExtra("i", 0);

                        listSavedCode.get(i).put("contentTitle", data.get("contentTitle"));
                        listSavedCode.get(i).put("content", data.get("content"));

                        adapter.notifyItemChanged(i);
                    }

                }
            };

            // The filter registers the same three actions that onReceive checks.
            IntentFilter intentFilter = new IntentFilter("added_new_data");
            intentFilter.addAction("updated_data");
            intentFilter.addAction("deleted_data");

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);

        }
    }
}
