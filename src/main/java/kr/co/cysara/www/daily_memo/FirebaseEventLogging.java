/*
 * Wraps the Firebase Analytics instance for a context and logs an event under a given name
 * carrying a single string parameter.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a click as a Firebase Analytics event with one parameter.
 */
public class FirebaseEventLogging {
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseEventLogging(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setLogging(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        // Each call sends a bundle holding only the one key-value pair passed in.
        firebaseAnalytics.logEvent(event, bundle);
    }
}
