/*
 * Shows the fixed set of ZXing barcode formats as a scrollable list and sends a tap to the next
 * screen. onCreateView inflates the layout, initViews installs the toolbar and list, and
 * refreshList fills listBarcodes with Utils.getBarcodeFormat maps before attaching the adapter,
 * which reads that same list by position. A tap on a QR Code, Data Matrix, Aztec or PDF417 row
 * opens ContentCategoryFragment with the chosen format map. Any other row goes straight to
 * GeneratorCodeFragment with a default category. Both hops go through the host
 * MainFragmentActivity, so the fragment must be attached to one.
 */
package com.bralatec.scannergenerator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.MainFragmentActivity;
import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.utils.Utils;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class BarcodeTypesFragment extends Fragment {

  /**
   * Keys into the per-format maps built by Utils.getBarcodeFormat; BARCODE_FORMAT is also the
   * Bundle key that carries the whole map to the next fragment.
   */
  public static final String BARCODE_ICON = "barcode_icon";
  public static final String BARCODE_TITLE = "barcode_title";
  public static final String BARCODE_DESCRIPTION = "barcode_description";
  public static final String BARCODE_FORMAT = "barcode_format";
  /**
   * One map per format, in display order; the adapter binds row n to element n, so this list must
   * be filled before the adapter is set.
   */
  public ArrayList<HashMap<Object, Object>> listBarcodes = new ArrayList<>();
  public RecyclerView rvBarcodeList;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.barcode_types_view, container, false);
    initViews(v);
    return v;
  }

  private void initViews(View v) {
    Toolbar toolbar = v.findViewById(R.id.toolbar_barcode_types);
    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
    rvBarcodeList = v.findViewById(R.id.rv_list_barcode_types);
    // Item changes do not alter the list's own size, so RecyclerView can skip re-measuring itself.
    rvBarcodeList.setHasFixedSize(true);
    rvBarcodeList.setLayoutManager(new LinearLayoutManager(getContext()));
    refreshList();
    toolbar.setTitle(R.string.barcode_types);
  }

  /**
   * Appends the thirteen formats in display order, then attaches a new adapter; it adds to
   * whatever listBarcodes already holds instead of replacing it.
   */
  private void refreshList() {
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.QR_CODE));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.DATA_MATRIX));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.AZTEC));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.PDF_417));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.UPC_A));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.UPC_E));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.EAN_8));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.EAN_13));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.CODE_39));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.CODE_93));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.CODE_128));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.CODABAR));
    listBarcodes.add(Utils.getBarcodeFormat(BarcodeFormat.ITF));

    rvBarcodeList.setAdapter(new BarcodeListAdapter());
  }

  /**
   * Inner rather than static so it can read listBarcodes and call getString and the start methods
   * of the enclosing fragment.
   */
  public class BarcodeListAdapter extends RecyclerView.Adapter<VHBarcodeList> {

    private BarcodeListAdapter() {}

    @NonNull
    @Override
    public VHBarcodeList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.barcode_type_list, parent, false);
      return new VHBarcodeList(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VHBarcodeList holder, int position) {
      final HashMap<Object, Object> item = listBarcodes.get(position);
      // Icon and description are stored as resource ids; unboxing throws NullPointerException if a
      // map lacks either key, and the title must be a String.
      int icon = (Integer) item.get(BARCODE_ICON);
      String title = (String) item.get(BARCODE_TITLE);
      int descrip = (int) item.get(BARCODE_DESCRIPTION);
      String description = getString(descrip);
      holder.iconView.setImageResource(icon);
      holder.titleView.setText(title);
      // Only an exactly empty description hides the text view; any non-empty text keeps it
      // visible.
      holder.descriptionView.setVisibility((description != null && description.equalsIgnoreCase("")) ? View.GONE : View.VISIBLE);
      holder.descriptionView.setText(description);

      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 2D formats let the user choose a content category first
          boolean isCustomCode =
              (item.get(BARCODE_FORMAT) == BarcodeFormat.QR_CODE) ||
                  (item.get(BARCODE_FORMAT) == BarcodeFormat.DATA_MATRIX) ||
                  (item.get(BARCODE_FORMAT) == BarcodeFormat.AZTEC) ||
                  (item.get(BARCODE_FORMAT) == BarcodeFormat.PDF_417) ||
                  (item.get(BARCODE_FORMAT) == BarcodeFormat.MAXICODE);

          // The map value is compared by reference to the ZXing enum constants, which works
          // because each enum value is a single instance.
          if (isCustomCode) {
            Bundle bundle = new Bundle();
            // The whole format map travels under BARCODE_FORMAT, and ContentCategoryFragment reads
            // it back as a HashMap.
            bundle.putSerializable(BARCODE_FORMAT, item);
            startContentCategory(bundle);
          } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(BARCODE_FORMAT, item);
            // Linear formats skip the category screen, so the generator gets
            // Utils.getContentCategory(0), the same entry that heads the ContentCategoryFragment
            // list.
            bundle.putSerializable(ContentCategoryFragment.C_CATEGORY, Utils.getContentCategory(0));
            startGeneratorView(bundle);
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return listBarcodes.size();
    }
  }

  /**
   * Looks up the three row views once per inflated row, so binding a recycled row needs no further
   * findViewById calls.
   */
  public static class VHBarcodeList extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;

    public VHBarcodeList(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_barcode_item);
      titleView = itemView.findViewById(R.id.tv_title_barcode_item);
      descriptionView = itemView.findViewById(R.id.tv_barcode_description_item);
    }
  }

  /**
   * Pushes a ContentCategoryFragment through the host's addFragment; without a bundle it gets no
   * arguments and its barcodeFormat stays null.
   */
  private void startContentCategory(Bundle bundle) {
    Fragment fragment = new ContentCategoryFragment();
    if (bundle != null)
      fragment.setArguments(bundle);
    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
  }


  /**
   * Pushes a GeneratorCodeFragment the same way, with the format map and category map as its
   * arguments.
   */
  private void startGeneratorView(Bundle bundle) {
    Fragment fragment = new GeneratorCodeFragment();
    if (bundle != null)
      fragment.setArguments(bundle);
    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
  }
}
