/*
 * Shows a pulsing logo with the app version while PermissionCheck runs, then opens
 * MainFragmentActivity 2.3 seconds after the check reports done through onPermissionCheckDone.
 * Answers to permission requests come back through onRequestPermissionsResult and are handed to
 * PermissionCheck, whose listener this activity is.
 */
package com.bralatec.scannergenerator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bralatec.scannergenerator.utils.PermissionCheck;
import com.bralatec.scannergenerator.utils.Utils;

public class SplashScreen extends AppCompatActivity implements PermissionCheck.PermissionCheckListener {
    public PermissionCheck permissionCheck;

    /**
     * Finishing after starting the main screen keeps back from returning to the splash.
     */
    private void moveActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash destroyed meanwhile, as on rotation, leaves the move to its new instance.
                if (SplashScreen.this.isDestroyed())
                    return;
                SplashScreen.this.startActivity(new Intent(SplashScreen.this, MainFragmentActivity.class));
                SplashScreen.this.finish();
            }
        }, 2300L);
    }

    /**
     * Left empty so back does nothing while the splash waits; it can only be left through the move
     * to the main screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splashscreen);
        ImageView imageView = findViewById(R.id.iv_splash);
        ((TextView) findViewById(R.id.tv_app_version)).setText("Version " + Utils.getVersionName(this));
        // Alpha goes from 0 to 1 over 200 ms, starting 20 ms after the view is drawn.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200L);
        alphaAnimation.setStartOffset(20L);
        // The image fades in and out every 200 ms until the activity leaves.
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        imageView.setAnimation(alphaAnimation);
        this.permissionCheck = new PermissionCheck(this);
        // The listener is set before the check starts, so a done report made during
        // checkAndRequestPermissions still reaches onPermissionCheckDone.
        this.permissionCheck.setListener(this);
        this.permissionCheck.checkAndRequestPermissions();
    }

    @Override
    @SuppressLint({"StaticFieldLeak"})
    public void onPermissionCheckDone() {
        moveActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionCheck is set in onCreate, which runs before any permission answer can arrive.
        this.permissionCheck.requestResultCallback(requestCode, permissions, grantResults);
    }
}
