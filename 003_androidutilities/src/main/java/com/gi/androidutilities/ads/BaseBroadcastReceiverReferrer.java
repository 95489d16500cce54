/*
 * Listens for the install-referrer broadcast and turns its "referrer" extra into a key-value map
 * that subclasses read from parametersReferrer. onReceive checks the action and the extra, then
 * getParametersReferrer URL-decodes the whole string once and splits it on "&" and "=". When the
 * extra is absent the map keeps its previous value, which is null if no referrer has arrived yet.
 */
package com.gi.androidutilities.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gi.androidutilities.util.log.LogUtility;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class BaseBroadcastReceiverReferrer extends BroadcastReceiver {

    private static final String ACTION_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String PARAMETER_REFERRER = "referrer";
    protected HashMap<String, String> parametersReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ACTION_REFERRER)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String referrerString = extras.getString(PARAMETER_REFERRER);
                LogUtility.d("Referrer", "Se para en el receiver: ReferrerString: " + referrerString);
                if (referrerString != null) {
                    parametersReferrer = getParametersReferrer(referrerString);
                }
            }
        }
    }

    /**
     * Obtiene los parámetros del referrer
     * @param referrerString Cadena del referrer
     * @return Los parámetros del referrer
     */
    private HashMap<String, String> getParametersReferrer(String referrerString) {
        HashMap<String, String> parametersReferrer = null;
        if (referrerString != null) {
            parametersReferrer = new HashMap<String, String>();
            // Decoding runs before splitting, so encoded separators become real ones:
            // "utm_source%3Dads%26utm_medium%3Dcpc" becomes "utm_source=ads&utm_medium=cpc", which
            // yields {utm_source=ads, utm_medium=cpc}.
            referrerString = URLDecoder.decode(referrerString);
            String[] params = referrerString.split("&");
            for (String param : params) {
                String[] values = param.split("=");
                // A pair without "=" maps its key to "". For "a=b=c" only "b" is kept, and a
                // repeated key keeps its last value.
                parametersReferrer.put(values[0], values.length > 1 ? values[1] : "");
            }
            return parametersReferrer;
        } else {
            return parametersReferrer;
        }
    }
}
