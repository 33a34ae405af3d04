/*
 * Starts the app the way a user does, through the splash screen, with one saved entry present,
 * then checks and prints what the home screen shows. It checks that the saved list holds that
 * entry and that the empty-list message is hidden. It then prints the splash version text, the
 * toolbar title and subtitle, both button labels and every field of every saved row to standard
 * output.
 */
package com.bralatec.scannergenerator;

import static com.bralatec.scannergenerator.AppDriver.row;
import static com.bralatec.scannergenerator.AppDriver.text;
import static com.bralatec.scannergenerator.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.fragments.MainFragment;
import com.bralatec.scannergenerator.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Starts the app from its LAUNCHER activity and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void newBroadcastManager() throws ReflectiveOperationException {
        AppDriver.newBroadcastManager();
    }

    @Test
    public void splashOpensHomeWithTheSavedEntries() {
        // The first dummy entry is saved before launch, so home must read it from storage.
        HashMap<Object, Object> entry = Utils.getDummyDataSavedList().get(0);
        Utils.saveNewData(AppDriver.app(), entry);

        AppDriver.grantStartPermissions();
        // With the permissions granted up front the splash asks nothing and only waits its 2300 ms
        // delay before opening home.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Splash screen: " + ((TextView) splash.findViewById(R.id.tv_app_version)).getText());
        AppDriver.waitFor(2300);
        MainFragmentActivity home = AppDriver.follow(splash, MainFragmentActivity.class);
        AppDriver.idle();

        assertTrue(top(home) instanceof MainFragment);
        RecyclerView list = AppDriver.view(home, R.id.rv_list_saved_code);
        // Exactly one row, from the one saved entry.
        assertEquals(1, list.getAdapter().getItemCount());
        View first = row(home, R.id.rv_list_saved_code, 0);
        assertEquals("Corona Link Jateng", ((TextView) first.findViewById(R.id.tv_code_title_item)).getText().toString());
        // The no-data message hides once the list has an entry.
        assertEquals(View.GONE, AppDriver.view(home, R.id.tv_no_saved_data).getVisibility());

        Toolbar toolbar = AppDriver.view(home, R.id.toolbar);
        System.out.println("Home screen: " + toolbar.getTitle() + " - " + toolbar.getSubtitle());
        System.out.println("Buttons: [" + text(home, R.id.btn_add_code) + "] [" + text(home, R.id.btn_scan_code) + "]");
        // Each row is scrolled into view by row before its fields are read, since the RecyclerView
        // only binds rows it shows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(home, R.id.rv_list_saved_code, i);
            System.out.println(line(item, R.id.tv_code_number_item) + line(item, R.id.tv_code_title_item) + " | "
                    + line(item, R.id.tv_content_category_item) + " | " + line(item, R.id.tv_content_description_item)
                    + " | " + line(item, R.id.tv_date_content_item));
        }
    }

    /**
     * Line breaks inside a field become " / " so each saved row prints on one output line.
     */
    private static String line(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString().replace("\n", " / ");
    }
}
