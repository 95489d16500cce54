/*
 * Creates and drives an app-wall ad view, working from the handler's inherited params map. The
 * static getWallProperties builds the starting map. getWallView copies the keys it recognizes from
 * params into a Bundle for a new WallView. load and startWall use one HandlerProvider, which is
 * created lazily and shared. load first adds the optional entry layout to params, and the view is
 * inserted into the container only when load creates the provider. The listener, refresh and
 * destroy helpers act only on WallView instances, and release frees the provider and drops the
 * container and layout references.
 */
package com.nativex.msdk.out;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nativex.msdk.appwall.service.HandlerProvider;
import com.nativex.msdk.appwallex.expand.WallView;
import com.nativex.msdk.base.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * mv appwall controller
 *
 */
public class MvWallHandler extends MvCommonHandler {

    /**
     * Callbacks for campaign clicks, attached to a single view through
     * setAppWallViewCampaignClickListener rather than to the handler.
     */
    public static interface AppWallViewCampaignClickListener {
        /**
         * when user click campaign.the function will be excute.
         */
        public void onStartJump();

        /**
         * when campaign jump over.the function will be excute.
         */
        public void onEndJump();

    }

    /**
     * Attached to a single view through setAppWallViewNoMoreDateListener.
     */
    public static interface AppWallViewNoMoreDateListener {
        /**
         * when no more data in view .it will call the function.
         */
        public void onNoMoreData();
    }

    /**
     * Attached to a single view through setAppWallViewLoadingEnd.
     */
    public static interface AppWallViewLoadingEndListener {
        /**
         * when all the offer is load over.it will callback.
         */
        public void onLoadEnd();
    }

    /**
     * Attached to a single view through setWallViewBackClickListener.
     */
    public static interface WallViewBackClickListener {
        /**
         * when user click the back button of the appwall view.this function will be excute.
         */
        void onBackClick();
    }

    /**
     * Passed to the provider by startWall. After releaseWallView sets it to null, startWall passes
     * null.
     */
    private Context context;
    /**
     * The provider inserts the wall into this container on the first load. It stays null unless
     * the three-argument constructor or setHandlerContainer supplied one.
     */
    private ViewGroup handlerContainer;
    /**
     * Optional entry view that loadHandlerProvider writes into params under "wall_entry".
     */
    private View handlerCustomerLayout;
    /**
     * Created by whichever of load or startWall runs first, then reused by both.
     */
    private HandlerProvider handlerProvider;

    /**
     * The container is stored through the setter, so calling setHandlerContainer later replaces it
     * the same way.
     */
    public MvWallHandler(Map<String, Object> objectMap, Context context, ViewGroup vg) {
        super(objectMap, context);
        this.context = context;
        setHandlerContainer(vg);
    }

    /**
     * With no container, call setHandlerContainer before the first load, because the container is
     * read only when the provider is created.
     */
    public MvWallHandler(Map<String, Object> objectMap, Context context) {
        super(objectMap, context);
        this.context = context;
    }

    /**
     * refresh the view UI.
     */
    public void refreshUI(View wallView) {
        // A null view or one that is not a WallView is ignored without error.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).refresh();
        }
    }

    /**
     * Example: getWallProperties("123") returns {unit_id="123", plugin_name=["MVWallPlugin"],
     * layout_type=3}, a map ready to pass to a constructor.
     */
    public static Map<String, Object> getWallProperties(String unit_id) {
        Map<String, Object> objectMap = new HashMap<String, Object>();
        objectMap.put("unit_id", unit_id);
        String[] sdkPluginName = new String[]{"MVWallPlugin"};
        objectMap.put("plugin_name", sdkPluginName);
        objectMap.put("layout_type", 3);
        return objectMap;
    }

    /**
     * get the {@link View}
     */
    public View getWallView(Context context, final AppWallTrackingListener trackListener) {
        // An empty or null params map yields no view. A non-empty map that lacks unit_id still
        // yields a view, but that view gets a null Bundle.
        if (null == params || params.size() <= 0) {// the params must be need.
            return null;
        }
        WallView wallV = new WallView(context, trackListener);
        // Stays null unless unit_id is present, and null is what setParamsIntent then receives.
        Bundle b = null;
        Map<String, Object> map = this.params;
        // Always true here, because the check at the top already returned when params was null.
        if (map != null) {
            /** unit_id; without it no params are passed to the view */
            if (map.containsKey("unit_id")) {
                b = new Bundle();
                // A unit_id value that is not a String throws ClassCastException.
                b.putString("unit_id", (String) map.get("unit_id"));

                /** wall_title_background_id */
                if (map.containsKey("wall_title_background_id")) {
                    // Resource ids are copied with no range check, unlike the colour and text
                    // values below. A null value throws NullPointerException on unboxing, and a
                    // value that is not an Integer throws ClassCastException.
                    b.putInt("wall_title_background_id", (Integer) map.get("wall_title_background_id"));
                }

                /** wall_title_logo_id */
                if (map.containsKey("wall_title_logo_id")) {
                    b.putInt("wall_title_logo_id", (Integer) map.get("wall_title_logo_id"));
                }

                /** wall_main_background_id */
                if (map.containsKey("wall_main_background_id")) {
                    b.putInt("wall_main_background_id", (Integer) map.get("wall_main_background_id"));
                }

                /** wall_tab_background_id */
                if (map.containsKey("wall_tab_background_id")) {
                    b.putInt("wall_tab_background_id", (Integer) map.get("wall_tab_background_id"));
                }

                /** wall_tab_line_background_id */
                if (map.containsKey("wall_tab_line_background_id")) {
                    b.putInt("wall_tab_line_background_id", (Integer) map.get("wall_tab_line_background_id"));
                }

                /** wall_button_background_id */
                if (map.containsKey("wall_button_background_id")) {
                    b.putInt("wall_button_background_id", (Integer) map.get("wall_button_background_id"));
                }

                /** wall_load_id */
                if (map.containsKey("wall_load_id")) {
                    b.putInt("wall_load_id", (Integer) map.get("wall_load_id"));
                }

                /** wall_status_color */
                if (map.containsKey("wall_status_color")) {
                    // Only values greater than zero are passed, so 0 or any negative int is left
                    // out of the Bundle and the view receives no such key.
                    int value = (Integer) map.get("wall_status_color");
                    if (value > 0) {
                        b.putInt("wall_status_color", value);
                    }
                }

                /** wall_navigation_color */
                if (map.containsKey("wall_navigation_color")) {
                    int value = (Integer) map.get("wall_navigation_color");
                    if (value > 0) {
                        b.putInt("wall_navigation_color", value);
                    }
                }

                /** wall_title_background_color */
                if (map.containsKey("wall_title_background_color")) {
                    int value = (Integer) map.get("wall_title_background_color");
                    if (value > 0) {
                        b.putInt("wall_title_background_color", value);
                    }
                }

                /** wall_title_logo_text */
                if (map.containsKey("wall_title_logo_text")) {
                    // TextUtils.isEmpty skips both null and "", so only a text with at least one
                    // character is passed.
                    String str = (String) map.get("wall_title_logo_text");
                    if (!TextUtils.isEmpty(str)) {
                        b.putString("wall_title_logo_text", str);
                    }
                }

                /** wall_title_logo_text_color */
                if (map.containsKey("wall_title_logo_text_color")) {
                    int value = (Integer) map.get("wall_title_logo_text_color");
                    if (value > 0) {
                        b.putInt("wall_title_logo_text_color", value);
                    }
                }

                /** wall_title_logo_text_size */
                if (map.containsKey("wall_title_logo_text_size")) {
                    int value = (Integer) map.get("wall_title_logo_text_size");
                    if (value > 0) {
                        b.putInt("wall_title_logo_text_size", value);
                    }
                }

                /** wall_title_logo_text_typeface */
                if (map.containsKey("wall_title_logo_text_typeface")) {
                    int value = (Integer) map.get("wall_title_logo_text_typeface");
                    if (value > 0) {
                        b.putInt("wall_title_logo_text_typeface", value);
                    }
                }

                /** wall_current_tab_id */
                if (map.containsKey("wall_current_tab_id")) {
                    // Unlike the other ints, the test is >= 0, so 0 is passed and -1 is dropped.
                    int value = (Integer) map.get("wall_current_tab_id");
                    if (value >= 0) {
                        b.putInt("wall_current_tab_id", value);
                    }
                }

                /** wall_view_viewpager_noscroll */
                if (map.containsKey("wall_view_viewpager_noscroll")) {
                    // The instanceof check skips a value of the wrong type instead of throwing. A
                    // Boolean false is still passed.
                    Object value = map.get("wall_view_viewpager_noscroll");
                    if (value instanceof Boolean) {
                        b.putBoolean("wall_view_viewpager_noscroll", (Boolean) value);
                    }
                }

                /** wall_view_viewpager_noscroll */
                if (map.containsKey("wall_view_viewpager_noscroll")) {
                    Object value = map.get("wall_view_viewpager_noscroll");
                    if (value instanceof Boolean) {
                        b.putBoolean("wall_view_viewpager_noscroll", (Boolean) value);
                    }
                }

                /** appwall_view_load_result_listener */
                if (map.containsKey("appwall_view_load_result_listener")) {
                    // The cast comes before the null check. Storing the listener with
                    // putSerializable compiles only because LoadListener is Serializable.
                    LoadListener loadListener = (LoadListener) map.get("appwall_view_load_result_listener");
                    if (loadListener != null) {
                        b.putSerializable("appwall_view_load_result_listener", loadListener);
                    }
                }
            }

        }

        // The view is returned unattached, and the caller must add it to a layout.
        wallV.setParamsIntent(b);
        return wallV;
    }

    @Override
    public boolean load() {
        // Always returns true, even when unit_id is missing and only a log line is written.
        if (null == params || !params.containsKey("unit_id")) {// the params must be need.
            SdkLog.log("", "no unit id.");
        } else {
            loadHandlerProvider();
        }

        return true;
    }

    private boolean loadHandlerProvider() {
        try {
            // The entry layout is put into params before the provider is created, so insetView
            // sees it on the first load.
            if (handlerCustomerLayout != null) {
                params.put("wall_entry", handlerCustomerLayout);
            }
            // insetView runs only when the provider is first created. A later load calls only
            // load(), so a container or entry layout set after that point does not reach
            // insetView.
            if (handlerProvider == null) {
                handlerProvider = new HandlerProvider();
                handlerProvider.insetView(handlerContainer, null, params);
            }
            handlerProvider.load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void release() {
        // The provider instance is released but kept, so a later load or startWall reuses it and
        // never calls insetView again.
        if (null != handlerProvider) {
            handlerProvider.release();
        }
        // Only the container and entry-layout references are cleared, and the context field is
        // left as it is.
        if (null != handlerContainer) {
            handlerContainer = null;
        }
        if (null != handlerCustomerLayout) {
            handlerCustomerLayout = null;
        }

    }

    /**
     * destroy the wall view.
     */
    public void releaseWallView(View wallView) {
        // The context is cleared even when the argument is not a WallView, so every later
        // startWall passes a null context.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).destory();
        }
        if (null != context) {
            context = null;
        }
    }

    /**
     * set the  wall view back button click listener.
     */
    public void setWallViewBackClickListener(View wallView, WallViewBackClickListener wallViewClickListener) {
        // Only a WallView gets the listener, and any other view is ignored.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).setmWallViewClickListener(wallViewClickListener);
        }
    }

    /**
     * Returns null after release.
     */
    public ViewGroup getHandlerContainer() {
        return handlerContainer;
    }

    public void setHandlerContainer(ViewGroup handlerContainer) {
        this.handlerContainer = handlerContainer;
    }

    /**
     * Returns null after release.
     */
    public View getHandlerCustomerLayout() {
        return handlerCustomerLayout;
    }

    /**
     * Takes effect on the next load, which copies it into params.
     */
    public void setHandlerCustomerLayout(View handlerCustomerLayout) {
        this.handlerCustomerLayout = handlerCustomerLayout;
    }

    /**
     * the listener of campaign click
     */
    public void setAppWallViewCampaignClickListener(View wallView, AppWallViewCampaignClickListener appWallViewMaskClickListener) {
        // Only a WallView gets the listener, and any other view is ignored.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).setAppWallViewCampaignClickListener(appWallViewMaskClickListener);
        }
    }

    /**
     * listener of no more data in view.
     */
    public void setAppWallViewNoMoreDateListener(View wallView, AppWallViewNoMoreDateListener listener) {
        // Only a WallView gets the listener, and any other view is ignored.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).setAppWallViewNoMoreDateListener(listener);
        }
    }

    /**
     * set load over listener.
     */
    public void setAppWallViewLoadingEnd(View wallView, AppWallViewLoadingEndListener listener) {
        // Only a WallView gets the listener, and any other view is ignored.
        if (null != wallView && (wallView instanceof WallView)) {
            ((WallView) wallView).setAppWallViewLoadingEndListener(listener);
        }
    }

    /**
     * start the app wall
     */
    public void startWall() {
        // Uses the same unit_id guard as load. When that guard fails, startWall only logs and
        // returns.
        if (null == params || !params.containsKey("unit_id")) {// the params must be need.
            SdkLog.log("", "no unit id.");
        } else {
            // A provider created on this path never has insetView called, so the container and
            // entry layout play no part here.
            if (handlerProvider == null) {
                handlerProvider = new HandlerProvider();
            }
            handlerProvider.startShuffleOrAppwall(context, params);
        }
    }

}
