/*
 * Opens the app's private SharedPreferences files "prologue" and "main" through the application
 * context, fetching them on every call. The nested helper pairs a preference key with an optional
 * default value.
 */
package com.evbeno.framework.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbeno.application.DGBApplication;

public class SharedPreferenceManager {

    public static SharedPreferences getPrologue(){
        SharedPreferences sp = DGBApplication.getApplication().getSharedPreferences("prologue", Context.MODE_PRIVATE);
        return sp;
    }

    public static SharedPreferences getMain(){
        SharedPreferences sp = DGBApplication.getApplication().getSharedPreferences("main", Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * toString returns the key, so a helper can be used wherever a string key is built by
     * concatenation. With the one-argument constructor, defaultValue stays null.
     */
    public static class SharedPreferenceBeanHelper<T> {
        /**
         * The key name is private and can be read only through toString.
         */
        private String sharedPreferenceKey;
        public T defaultValue;

        public SharedPreferenceBeanHelper(String sharedPreference) {
            this.sharedPreferenceKey = sharedPreference;
        }

        public SharedPreferenceBeanHelper(String sharedPreference, T defaultValue) {
            this.sharedPreferenceKey = sharedPreference;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return sharedPreferenceKey;
        }
    }

}
