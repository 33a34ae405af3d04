/*
 * Loads and shows interstitial and banner ads for one Activity through Google Mobile Ads.
 * initializeAdFullscreen stores the time of the last interstitial load for each ad unit id in the
 * Activity's private preferences. It requests a new interstitial only after ten minutes have
 * passed. When that ad loads, onAdLoaded shows it through showInterstitial and records the new
 * time. loadAdsBanner binds an AdView found by id and switches its visibility from the ad's
 * listener events.
 */
package com.bralatec.scannergenerator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

public class AdmobHelper {

    public Activity mActivity;
    public InterstitialAd mInterstitialAd;
    public AdView mAdView;

    public AdmobHelper(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Every request is a default one with no targeting or extras.
     */
    private AdRequest getAdRequest(){
        return new AdRequest.Builder().build();
    }

    public void initializeAdFullscreen(final String adUnitId) {
        //  Only show again once at least 10 minutes have passed since the last time
        boolean isAdShown;
        final SharedPreferences sharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        // The key is the ad unit id itself, so each unit is throttled separately; 0 means no time
        // was recorded yet, and a load is allowed.
        long mLastAdsShowInMillis = sharedPreferences.getLong(adUnitId, 0);
        if (mLastAdsShowInMillis > 0) {
            long diff = System.currentTimeMillis() - mLastAdsShowInMillis;
            // toMinutes truncates, so 9 min 59 s since the last record gives 9 and the method
            // returns without loading, while 10 min 0 s gives 10 and loads.
            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
            isAdShown = diffInMin >= 10;
        } else isAdShown = true;

        if (!isAdShown) return;
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(adUnitId);

        AdRequest adRequest = getAdRequest();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The timestamp is written when the ad loads, right after asking to show it, so it
                // marks the load rather than a confirmed display.
                showInterstitial();

                //  Save the new time that ads shown in millis
                mActivity.getPreferences(Context.MODE_PRIVATE).edit().putLong(adUnitId, System.currentTimeMillis()).apply();
            }
        });
    }

    /**
     * Load ads banner
     */
    public void loadAdsBanner(int id){
        mAdView =  mActivity.findViewById(id);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = getAdRequest();
        mAdView.loadAd(adRequest);
    }

    /**
     * Does nothing while the interstitial has not finished loading.
     */
    public void showInterstitial(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
