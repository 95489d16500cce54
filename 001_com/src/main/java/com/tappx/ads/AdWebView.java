/*
 * A WebView for ad HTML. The constructor turns off scrollbars and zoom, enables JavaScript and
 * plugins, makes the background transparent and assigns a generated view id. A touch listener
 * turns each press-and-release into a call to the optional click callback. create builds one and
 * hands it to a ViewBinder. loadHtml loads markup against the base URL from BaseUrlProvider.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class AdWebView extends BaseWebView {
    ClickCallback clickCallback;

    AdWebView(Context context) {
        super(context);
        configure();
        getSettings().setJavaScriptEnabled(true);
        enablePlugins(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnTouchListener(new TouchClickListener());
        setId((int) IdGenerator.generateViewId());
    }

    static AdWebView create(Context context, ViewBinder binder) {
        try {
            AdWebView adWebView = new AdWebView(context);
            binder.bind(adWebView);
            return adWebView;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void configure() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    void loadHtml(String htmlData) {
        loadDataWithBaseURL(BaseUrlProvider.getBaseUrl(), htmlData, "text/html", "utf-8", null);
    }

    class TouchClickListener implements View.OnTouchListener {
        private boolean pressed;

        TouchClickListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                // In MotionEvent, action 0 is ACTION_DOWN and 1 is ACTION_UP; an up only counts as
                // a click when a down was seen first, and the flag is reset so one press gives one
                // callback.
                case 0:
                    pressed = true;
                    break;
                case 1:
                    if (!pressed) {
                        break;
                    }

                    pressed = false;
                    if (clickCallback != null) {
                        clickCallback.onClick();
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event unconsumed, so the WebView still handles the touch
            // itself.
            return false;
        }
    }

    interface ClickCallback {
        void onClick();
    }
}
