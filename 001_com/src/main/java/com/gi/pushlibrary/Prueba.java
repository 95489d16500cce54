/*
 * Logs the device's build details, OS version and default time zone at debug level when the
 * activity starts, then shows its layout.
 */
package com.gi.pushlibrary;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.gi.androidutilities.util.log.LogUtility;

import java.util.TimeZone;

public class Prueba extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first; Android throws if onCreate skips the superclass call.
        super.onCreate(savedInstanceState);
        
        // SDK holds the API level as a string; the next line logs it as an int.
        LogUtility.d("Prueba", "VERSION SDK: " + Build.VERSION.SDK);
        LogUtility.d("Prueba", "VERSION SDK INT: " + Build.VERSION.SDK_INT);
        LogUtility.d("Prueba", "MODEL: " + Build.MODEL);
        LogUtility.d("Prueba", "DEVICE: " + Build.DEVICE);
        LogUtility.d("Prueba", "MANUFACTURER: " + Build.MANUFACTURER);
        // Build.HARDWARE exists only from API level 8.
        LogUtility.d("Prueba", "HARDWARE (Version 8): " + Build.HARDWARE);
        LogUtility.d("Prueba", "BRAND: " + Build.BRAND);
        LogUtility.d("Prueba", "PRODUCT: " + Build.PRODUCT);
        LogUtility.d("Prueba", "FINGERPRINT: " + Build.FINGERPRINT);
        LogUtility.d("Prueba", "VERSION CODENAME: " + Build.VERSION.CODENAME);
        LogUtility.d("Prueba", "VERSION INCREMENTAL: " + Build.VERSION.INCREMENTAL);
        LogUtility.d("Prueba", "VERSION RELEASE: " + Build.VERSION.RELEASE);
        // Logs a zone ID such as "Europe/Madrid", not an offset.
        LogUtility.d("Prueba", "TIME ZONE: " + TimeZone.getDefault().getID());
        
        
        setContentView(R.layout.main);
    }
}
