package com.bralatec.scannergenerator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralatec.scannergenerator.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drives the app through its own screens under Robolectric, as a user does.
 */
public final class AppDriver {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric makes a new application for every test, but the library's broadcast manager is
     * a static of its own and keeps the receivers of the tests before: each test starts a new one.
     */
    public static void newBroadcastManager() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Launches the app from its LAUNCHER activity with the permissions granted and follows it to
     * the home screen.
     */
    public static MainFragmentActivity startHome() {
        grantStartPermissions();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(2300);
        MainFragmentActivity home = follow(splash, MainFragmentActivity.class);
        idle();
        return home;
    }

    /**
     * Starts the activity that from started last, as Android would.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    public static <V extends View> V view(FragmentActivity activity, int id) {
        return top(activity).requireView().findViewById(id);
    }

    public static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static void click(FragmentActivity activity, int id) {
        view(activity, id).performClick();
        idle();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static void type(FragmentActivity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /**
     * The row at this position of the list with this id, scrolled into view.
     */
    public static View row(FragmentActivity activity, int listId, int position) {
        RecyclerView list = view(activity, listId);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tapRow(FragmentActivity activity, int listId, int position) {
        row(activity, listId, position).performClick();
        idle();
    }

    /**
     * Taps add on the home screen, then the format row and, for the 2D formats, the category row.
     */
    public static void openForm(MainFragmentActivity home, int formatRow, int categoryRow) {
        click(home, R.id.btn_add_code);
        tapRow(home, R.id.rv_list_barcode_types, formatRow);
        if (categoryRow >= 0) {
            tapRow(home, R.id.rv_content_category, categoryRow);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<HashMap<Object, Object>> saved() {
        Object list = Utils.getSavedArrayList(app());
        return list == null ? new ArrayList<>() : (List<HashMap<Object, Object>>) list;
    }
}
