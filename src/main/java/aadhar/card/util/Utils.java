/*
 * Holds static helpers that activities share: image decoding, email validation, logging,
 * connectivity checks, a progress dialog, Volley request queuing and interstitial pacing. The
 * toast and the request queue are static fields, so they are shared by every caller. A new toast
 * replaces the one still showing. The first context passed to addStringRequestToQueue creates the
 * queue that all later requests use.
 */
package aadhar.card.util;

import aadhar.card.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), used as the Volley timeout in
     * addStringRequestToQueue.
     */
    public static final int socketTimeout = 10 * 60 * 1000;
    public static final String response = "Please try again";
    public static final String no_internet = "No internet connection!!!";
    /**
     * Created lazily on the first addStringRequestToQueue call from that call's context, then
     * reused.
     */
    public static RequestQueue requestQueue = null;

    /**
     * The most recent toast, kept so the next showToast can cancel it first.
     */
    public static Toast toast;


    /**
     * Malformed base64 makes Base64.decode throw, and bytes that are not an image make
     * decodeByteArray return null.
     */
    public static Bitmap base64ToBitmap(String b64) {
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Logs only when the activity and its resources exist, so a null activity skips logging
     * instead of throwing.
     */
    public static void errorLog(Activity mContext, String TAG, String message) {
        if (mContext != null && mContext.getResources() != null) {
            Log.e(TAG, message);
        }
    }

    /**
     * Returns true at the first network reported CONNECTED. Otherwise, including when the
     * connectivity service is missing, it shows a long toast and returns false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            showToast(activity, "No internet connection",
                    Toast.LENGTH_LONG);
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            showToast(activity, "No internet connection",
                    Toast.LENGTH_LONG);
        }

        return false;
    }

    public static void showToast(final Activity mContext, final String msg, final int length) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(mContext, msg, length);
        toast.show();
    }

    /**
     * Returned unshown. Neither the back button nor a tap outside can dismiss it, so the caller
     * must dismiss it.
     */
    public static Dialog progressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Please wait");
        return dialog;
    }

    public static void addStringRequestToQueue(
            StringRequest jsonRequest, Context context) {
        if (jsonRequest != null) {
            // A 600000 ms timeout with zero retries, so each request is sent once and gives up
            // only after ten minutes without a response.
            RetryPolicy policy = new DefaultRetryPolicy(Utils.socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonRequest.setRetryPolicy(policy);
            // Tagging with the context lets the caller cancel all of its requests through the
            // queue's cancelAll(tag).
            jsonRequest.setTag(context);
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(jsonRequest);
        }

    }

    /**
     * Every call increments the "ads" count in the "m" preferences and loads a fresh interstitial,
     * but the ad shows only when the new count is a multiple of 8. For example, a stored 7 becomes
     * 8, and 8 % 8 == 0, so the ad shows; counts 9 through 15 load an ad but never show it.
     */
    public static void showInterstitialAd(final Activity mContext) {
        final SharedPreferences preferences = mContext.getSharedPreferences("m", Context.MODE_PRIVATE);
        int adCount = preferences.getInt("ads", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ads", ++adCount);
        editor.commit();
        editor.apply();

        final InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.interstitial_ads));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // adCount was changed by the increment, so it is not effectively final; the listener needs
        // this fixed copy.
        final int finalAdCount = adCount;
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad shows only if it loads; an ad that fails to load on a multiple of 8 is
                // skipped until the next multiple.
                if (mInterstitialAd.isLoaded() && (finalAdCount % 8 == 0)) {
                    mInterstitialAd.show();
                }
            }
        });
    }
}
