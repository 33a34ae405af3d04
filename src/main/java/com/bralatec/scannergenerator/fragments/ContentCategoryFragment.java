/*
 * Lists content categories for a 2D barcode and forwards the chosen one, together with the format
 * picked on the previous screen, to the generator. onCreateView first reads the format map from
 * its arguments under BarcodeTypesFragment.BARCODE_FORMAT. initViews then sets up the toolbar and
 * list, and refreshList fills lisContents from Utils.getContentCategory before attaching the
 * adapter. Each row tap builds a Bundle holding both maps and hands a GeneratorCodeFragment to the
 * host MainFragmentActivity.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ContentCategoryFragment extends Fragment {

  /**
   * C_ICON and C_TITLE key the category maps; C_CATEGORY is also the Bundle key under which the
   * chosen map reaches GeneratorCodeFragment.
   */
  public static final String C_ICON = "C_Icon";
  public static final String C_TITLE = "C_Title";
  public static final String C_CATEGORY = "C_Category";
  public static final String C_TEXT = "text";
  public static final String C_EMAIL = "email";
  public static final String C_SMS = "SMS";
  public static final String C_WIFI = "WiFi";
  public static final String C_CONTACT = "Contact Information";
  public static final String C_CALENDAR = "Calendar Event";
  public static final String C_GEO_LOCATION = "Geo Location";
  public static final String C_URL = "url";
  public ArrayList<HashMap<Object, Object>> lisContents = new ArrayList<>();
  public RecyclerView rvContentCategoryList;
  /**
   * Format map received from BarcodeTypesFragment; it is null when no arguments were set, and it
   * is passed on unchanged with every selection.
   */
  public HashMap<Object, Object> barcodeFormat;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (getArguments() != null) {
      // Unchecked cast: the caller stores a HashMap under this key, and getSerializable returns
      // null when the key is absent.
      barcodeFormat = (HashMap<Object, Object>) getArguments().getSerializable(BarcodeTypesFragment.BARCODE_FORMAT);
    }
    View v = inflater.inflate(R.layout.content_category_view, container, false);
    initViews(v);
    return v;
  }

  private void initViews(View v) {
    Toolbar toolbar = v.findViewById(R.id.toolbar_content_category);
    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolbar);
    rvContentCategoryList = v.findViewById(R.id.rv_content_category);
    rvContentCategoryList.setHasFixedSize(true);
    rvContentCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
    refreshList();
    toolbar.setTitle(R.string.content_category);
  }

  /**
   * Adds eight categories by Utils index; display order follows these calls, not the indices, so
   * for example 6 and 10 come before 2. It appends to existing contents instead of replacing them.
   */
  private void refreshList() {
    lisContents.add(Utils.getContentCategory(0));
    lisContents.add(Utils.getContentCategory(1));
    lisContents.add(Utils.getContentCategory(6));
    lisContents.add(Utils.getContentCategory(10));
    lisContents.add(Utils.getContentCategory(2));
    lisContents.add(Utils.getContentCategory(5));
    lisContents.add(Utils.getContentCategory(7));
    lisContents.add(Utils.getContentCategory(8));

    rvContentCategoryList.setAdapter(new ContentCategoryListAdapter());
  }

  public class ContentCategoryListAdapter extends RecyclerView.Adapter<VHContentCategory> {

    private ContentCategoryListAdapter() {}

    @NonNull
    @Override
    public VHContentCategory onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_category_list_item, parent, false);
      return new VHContentCategory(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VHContentCategory holder, int position) {
      final HashMap<Object, Object> item = lisContents.get(position);
      // The icon is an Integer resource id and the title a String; a missing icon key makes the
      // unboxing throw NullPointerException.
      holder.iconView.setImageResource((Integer) item.get(C_ICON));
      holder.titleView.setText((String) item.get(C_TITLE));
      // item is final so the anonymous listener can capture this row's map, and each click builds
      // a new Bundle.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          bundle.putSerializable(BarcodeTypesFragment.BARCODE_FORMAT, barcodeFormat);
          bundle.putSerializable(C_CATEGORY, item);
          startGeneratorView(bundle);
        }
      });
    }

    @Override
    public int getItemCount() {
      return lisContents.size();
    }
  }

  /**
   * Looks up the icon and title views once per inflated row, so rebinding a recycled row needs no
   * further lookups.
   */
  public static class VHContentCategory extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;

    public VHContentCategory(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_content_category_item);
      titleView = itemView.findViewById(R.id.tv_title_content_category_item);
    }
  }

  /**
   * Arguments are set only for a non-null bundle, and the host must be a MainFragmentActivity for
   * addFragment to be reached.
   */
  private void startGeneratorView(Bundle bundle) {
    Fragment fragment = new GeneratorCodeFragment();
    if (bundle != null)
      fragment.setArguments(bundle);
    ((MainFragmentActivity) Objects.requireNonNull(getActivity())).addFragment(fragment);
  }
}
