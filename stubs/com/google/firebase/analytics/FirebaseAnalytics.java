// Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics is not served): writes each logged event to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "Logging event: name Bundle[{key=value}]". */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: " + name + " " + params);
    }
}
