package com.ralrodor.apps.disease.dictionary;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * AdMob listener. Every callback is empty, so loads, failures, opens and closes leave the app's
 * state unchanged.
 */
public class MyAdListene extends AdListener {
    private Context mContext;

    public MyAdListene(Context context){
        mContext = context;
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Each known error code is only told apart; codes not listed match no case and are ignored
        // as well.
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                // Something happened internally; for instance, an invalid response was received from ad server.
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                // Invalid request: Invalid Ad unit ID or the Ad unit ID is not recognised as an Ad unit ID for your Mobile Ads account/app.
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                // The ad request was unsuccessful due to network connectivity.
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                // The ad request was successful, but no ad was returned due to lack of ad inventory.
                break;
        }
    }

    @Override
    public void onAdOpened() {
        // Code to be executed when when an ad opens an overlay that covers the screen.
    }
    @Override
    public void onAdLeftApplication() {
        // Code to be executed when the user has left the app.
    }

    @Override
    public void onAdClosed() {
        // Code to be executed when when the user is about to return
        // to the app after tapping on an ad.
    }

}
