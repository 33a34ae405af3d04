/*
 * Hosts the app's screens as fragments in the container R.id.frame_container and routes back
 * presses, menu items, activity results and permission answers by checking which fragment is shown
 * there. MainFragment is placed as the root with no back stack entry, while other screens come in
 * through addFragment, each pushing an entry named after its class. A back stack listener switches
 * the action bar between the root look and the up arrow whenever the stack count changes. On the
 * root screen, leaving takes two back presses within two seconds.
 */
package com.bralatec.scannergenerator;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bralatec.scannergenerator.fragments.BarcodeTypesFragment;
import com.bralatec.scannergenerator.fragments.ContentCategoryFragment;
import com.bralatec.scannergenerator.fragments.DetailsFragment;
import com.bralatec.scannergenerator.fragments.GeneratorCodeFragment;
import com.bralatec.scannergenerator.fragments.MainFragment;
import com.bralatec.scannergenerator.utils.AdmobHelper;
import com.bralatec.scannergenerator.utils.Utils;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public class MainFragmentActivity extends AppCompatActivity {
    public AdmobHelper admobHelper;
    /**
     * runBackPressed is created once and reused, and after each first back press this handler runs
     * it 2000 ms later to clear doubleBackToExitPressedOnce.
     */
    public Handler backPressHandler = new Handler();
    public boolean doubleBackToExitPressedOnce = false;
    public Runnable runBackPressed;

    /**
     * When Utils.berikanUlasan returns true, handling stops there and the app stays open.
     * Otherwise a first press shows a toast and sets the flag, and a second press before the reset
     * runs closes the activity through super.onBackPressed.
     */
    private void backpressedMain() {
        if (Utils.berikanUlasan(this)) {
            return;
        }
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Click once again to exit", Toast.LENGTH_SHORT).show();
        if (this.runBackPressed == null) {
            this.runBackPressed = new Runnable() {
                @Override
                public void run() {
                    MainFragmentActivity.this.doubleBackToExitPressedOnce = false;
                }
            };
        }
        // For example, a press at 0 ms followed by one at 1500 ms exits, but a second press at
        // 2500 ms only sets the flag again, because it was cleared at 2000 ms.
        this.backPressHandler.postDelayed(this.runBackPressed, 2000L);
    }

    /**
     * Gives the action bar the root look: no up arrow, the launcher icon as logo when it loads,
     * and the title shown. The app name is set as title even when there is no action bar.
     */
    private void refreshMenuMain() {
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            Drawable drawable = getDrawable(R.mipmap.ic_launcher);
            if (drawable != null) {
                drawable.setBounds(0, 0, 10, 10);
                supportActionBar.setDisplayShowHomeEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(true);
                supportActionBar.setLogo(drawable);
            }
            supportActionBar.setDisplayShowTitleEnabled(true);
        }
        setTitle(R.string.app_name);
    }

    /**
     * The back stack entry is named after the fragment's class, which is the name finishFragments
     * pops by.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    /**
     * Clears every barcode-type, category, generator and details screen from the stack, so the
     * screen beneath them comes back, then optionally shows a new details screen on top. With null
     * it only clears them.
     */
    public void finishFragments(DetailsFragment detailsFragment) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if ((fragment instanceof BarcodeTypesFragment) || (fragment instanceof ContentCategoryFragment) || (fragment instanceof GeneratorCodeFragment) || (fragment instanceof DetailsFragment)) {
                // The entry named after this class and every entry above it are popped. A
                // fragment already removed by an earlier pop matches nothing and is skipped.
                getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        if (detailsFragment != null) {
            addFragment(detailsFragment);
        }
    }

    /**
     * Results reach MainFragment only while it is shown; on any other screen the result is
     * dropped, and super is not called either.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shownFragment instanceof MainFragment) {
            super.onActivityResult(requestCode, resultCode, data);
            shownFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the root screen gets the two-press exit; elsewhere the default back handling pops the
     * top back stack entry.
     */
    @Override
    public void onBackPressed() {
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shownFragment != null && (shownFragment instanceof MainFragment)) {
            backpressedMain();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_view);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = MainFragmentActivity.this.getSupportFragmentManager();
                // A count of 0 means only the root MainFragment remains, so the root action bar
                // look returns; any entry means a pushed screen, which gets the up arrow.
                if (fragmentManager != null) {
                    if (fragmentManager.getBackStackEntryCount() == 0) {
                        MainFragmentActivity.this.refreshMenuMain();
                    } else {
                        MainFragmentActivity.this.refreshOtherActionBarFragment();
                    }
                }
            }
        });
        // Replace without addToBackStack, so MainFragment stays the root with a back stack count
        // of 0. A recreated activity keeps the screens restored into the container.
        if (bundle == null)
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, new MainFragment()).commit();
        this.admobHelper = new AdmobHelper(this);
        this.admobHelper.loadAdsBanner(R.id.adview_main);
        this.admobHelper.initializeAdFullscreen(getString(R.string.fullscreen_generate_qr_code));
    }

    /**
     * The menu follows the shown screen: the root gets menu_scrolling and the root action bar, the
     * details screen gets menu_details, and the other pushed screens only get the up arrow.
     * Returning true shows the menu even when nothing was inflated into it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shownFragment instanceof MainFragment) {
            getMenuInflater().inflate(R.menu.menu_scrolling, menu);
            refreshMenuMain();
        } else if ((shownFragment instanceof BarcodeTypesFragment) || (shownFragment instanceof ContentCategoryFragment) || (shownFragment instanceof GeneratorCodeFragment) || (shownFragment instanceof DetailsFragment)) {
            refreshOtherActionBarFragment();
            if (shownFragment instanceof DetailsFragment) {
                getMenuInflater().inflate(R.menu.menu_details, menu);
            }
        }
        return true;
    }

    /**
     * On barcode-type, category and generator screens any item, the up arrow included, acts as
     * back. On details, delete, share and edit go to the fragment and any other item goes back. On
     * the root only a_about is handled, returning at once; every other case also reaches super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shownFragment != null) {
            if (shownFragment instanceof BarcodeTypesFragment) {
                onBackPressed();
            } else if (shownFragment instanceof ContentCategoryFragment) {
                onBackPressed();
            } else if (shownFragment instanceof GeneratorCodeFragment) {
                onBackPressed();
            } else if (shownFragment instanceof DetailsFragment) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.a_delete_barcode) {
                    ((DetailsFragment) shownFragment).deleteBarcode();
                } else if (itemId == R.id.a_share_barcode) {
                    ((DetailsFragment) shownFragment).shareBarcode();
                } else if (itemId == R.id.a_edit_barcode) {
                    ((DetailsFragment) shownFragment).editBarcode();
                } else {
                    onBackPressed();
                }
            } else if (menuItem.getItemId() == R.id.a_about) {
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The details screen asks for Wi-Fi access through this activity, so its answer is passed
        // on to the screen shown.
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (shownFragment instanceof DetailsFragment) {
            shownFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Used by the back stack listener and onCreateOptionsMenu; it only turns the up arrow on and
     * leaves the logo and title as refreshMenuMain set them.
     */
    public void refreshOtherActionBarFragment() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
