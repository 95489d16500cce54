/*
 * Base for clickable banner ads: subclasses supply the image and the click behaviour, and
 * getBanner wraps them in an ImageView tagged with one of the two banner type strings.
 */
package com.gi.adslibrary.data.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public abstract class DefaultBannerConfig {
    // TYPE CONSTANTS
    public static final String BANNER_TYPE_LAUNCH_APP = "BannerTypeLaunchApp";
    public static final String BANNER_TYPE_VISIT_URL = "BannerTypeVisitUrl";

    private final static String TAG = DefaultBannerConfig.class.getSimpleName();
    
    private String bannerType;

    protected DefaultBannerConfig(String theBannerType) {
        bannerType = theBannerType;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Builds a fresh ImageView on every call and asks the subclass for its drawable and listener
     * each time; with a null context neither hook is called and null is returned, so callers must
     * check the result.
     */
    public View getBanner(Context context) {
        ImageView button = null;

        if (context != null) {
            button = new ImageView(context);
            button.setImageDrawable(getImage());
            button.setOnClickListener(getListener(context));
        }

        return button;
    }

    public abstract View.OnClickListener getListener(final Context theContext);
    public abstract Drawable getImage();
}
