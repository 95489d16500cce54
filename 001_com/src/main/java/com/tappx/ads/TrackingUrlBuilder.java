/*
 * Fills [NAME] macro placeholders in a list of tracking URLs. The constructor stores the URL list
 * and seeds a random eight-digit cache buster. The with methods add the error code, playhead and
 * encoded asset URI to a shared macro map and return the builder for chaining. build substitutes
 * every MacroKey into each non-empty URL, using an empty string for any macro never set.
 */
package com.tappx.ads;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TrackingUrlBuilder {

    private final List urls;
    private final Map macros;

    public TrackingUrlBuilder(List urls) {
        this.urls = urls;
        this.macros = new HashMap();
        this.macros.put(MacroKey.CACHE_BUSTING, this.randomCacheBuster());
    }

    /**
     * Formats milliseconds as HH:MM:SS.mmm; for example 3723004 ms gives 1 hour, 62 % 60 = 2
     * minutes, 3723 % 60 = 3 seconds and 4 ms, so 01:02:03.004.
     */
    private String formatTime(int durationMiliseconds) {
        return String.format("%02d:%02d:%02d.%03d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours((long)durationMiliseconds)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes((long)durationMiliseconds) % TimeUnit.HOURS.toMinutes(1L)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds((long)durationMiliseconds) % TimeUnit.MINUTES.toSeconds(1L)), Integer.valueOf(durationMiliseconds % 1000)});
    }

    private String randomCacheBuster() {
        // Math.random is below 1, so the rounded value lies in 0 to 99999999 and is zero-padded to
        // eight digits, e.g. 4521 becomes 00004521.
        long bustValue = Math.round(Math.random() * 99999999.0D);
        return String.format(Locale.US, "%08d", new Object[]{Long.valueOf(bustValue)});
    }

    public TrackingUrlBuilder withErrorCode(ErrorInfo errorInfo) {
        if(errorInfo != null) {
            this.macros.put(MacroKey.ERROR_CODE, errorInfo.getErrorCode());
        }

        return this;
    }

    public TrackingUrlBuilder withContentPlayhead(Integer durationMsec) {
        if(durationMsec != null) {
            String formattedTime = this.formatTime(durationMsec.intValue());
            if(TextUtils.isEmpty(formattedTime)) {
                return this;
            }

            this.macros.put(MacroKey.CONTENT_PLAYHEAD, formattedTime);
        }

        return this;
    }

    public TrackingUrlBuilder withAssetUri(String videoUri) {
        if(!TextUtils.isEmpty(videoUri)) {
            try {
                // The URI is URL-encoded before storing so it fits into a query string as a single
                // value.
                String encodedUri = URLEncoder.encode(videoUri, "UTF-8");
                this.macros.put(MacroKey.ASSET_URI, encodedUri);
            } catch (UnsupportedEncodingException exception) {
                Logger.error("Invalid encoding", exception);
            }
        }

        return this;
    }

    public List build() {
        ArrayList result = new ArrayList();

        for (String url : (List<String>) this.urls) {
            // Null or empty entries are dropped from the result rather than kept.
            if(TextUtils.isEmpty(url)) {
                continue;
            }

            // Replace every [MACRO] placeholder with its value, or with an empty string
            for (MacroKey key : MacroKey.values()) {
                String value = (String)this.macros.get(key);
                // Brackets are escaped because replaceAll takes a regular expression; for key
                // ERROR_CODE the pattern matches the literal text [ERROR_CODE].
                String keyCode = "\\[" + key.name() + "\\]";
                if(value == null) {
                    value = "";
                }

                url = url.replaceAll(keyCode, value);
            }

            result.add(url);
        }

        return result;
    }
}
