/*
 * Stand-in for the ad SDK's click controller (com.nativex.msdk, not in the tree): a click opens the
 * campaign's click URL in the browser and tells the tracking listener about the redirection. The
 * URL is opened as it is, so there is nothing to resolve ahead on a pre-click.
 */
package com.nativex.msdk.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nativex.msdk.base.entity.CampaignEx;
import com.nativex.msdk.out.MvNativeHandler;

public class ClickController {

	private final Context context;
	private MvNativeHandler.NativeTrackingListener trackingListener;

	public ClickController(Context context, String unitId) {
		this.context = context;
	}

	/** The unit setting's ttc type when it gives one (above 0), else the campaign's. */
	public static int resolveTtcType(int unitTtcType, CampaignEx campaign) {
		return unitTtcType > 0 ? unitTtcType : campaign.getTtc_type();
	}

	public void preClick(CampaignEx campaign, int ttcType) {
	}

	public void setTrackingListener(MvNativeHandler.NativeTrackingListener listener) {
		trackingListener = listener;
	}

	public void handleClick(CampaignEx campaign, MvNativeHandler.NativeAdListener listener) {
		click(campaign);
		listener.onAdClick(campaign);
	}

	public void click(CampaignEx campaign) {
		String url = campaign.getClickURL();
		MvNativeHandler.NativeTrackingListener l = trackingListener;
		if (l != null) {
			l.onStartRedirection(campaign, url);
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (RuntimeException e) {
			if (l != null) {
				l.onRedirectionFailed(campaign, url);
			}
			return;
		}
		if (l != null) {
			l.onFinishRedirection(campaign, url);
		}
	}

	public void release() {
		trackingListener = null;
	}
}
