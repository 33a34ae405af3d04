/*
 * Shows a single centred TextView with the app name and, on a second line, "Version " plus the
 * version name that Utils reads for this context. No layout resource is used, so that text view is
 * the whole screen.
 */
package com.bralatec.scannergenerator;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bralatec.scannergenerator.utils.Utils;

/**
 * Shows the app name and version; opened from the home screen's About item.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getString(R.string.app_name) + "\nVersion " + Utils.getVersionName(this));
        setContentView(textView);
    }
}
