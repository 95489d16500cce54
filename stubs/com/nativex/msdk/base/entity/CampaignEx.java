/*
 * Stand-in for the ad SDK's full campaign (com.nativex.msdk, not in the tree): reads each field from
 * the campaign's JSON under the getter's name ("host", "endScreenUrl", "watchMile", ...).
 */
package com.nativex.msdk.base.entity;

import com.nativex.msdk.out.Campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignEx extends Campaign {

	public CampaignEx(JSONObject data) {
		super(data);
	}

	private String text(String key) {
		return data.optString(key, null);
	}

	public String getId() { return text("id"); }
	public String getRequestId() { return text("requestId"); }
	public String getHost() { return text("host"); }
	public String getEndScreenUrl() { return text("endScreenUrl"); }
	public String getImageUrl() { return text("imageUrl"); }
	public String getIconUrl() { return text("iconUrl"); }
	public String getClickURL() { return text("clickURL"); }
	public String getNoticeUrl() { return text("noticeUrl"); }
	public String getImpressionURL() { return text("impressionURL"); }
	public String getOnlyImpressionURL() { return text("onlyImpressionURL"); }
	public String getVideoUrlEncode() { return text("videoUrlEncode"); }
	public String getAppName() { return text("appName"); }
	public String getAppDesc() { return text("appDesc"); }
	public String getAdCall() { return text("adCall"); }
	public int getWatchMile() { return data.optInt("watchMile"); }
	public int getVideoLength() { return data.optInt("videoLength"); }
	public int getBty() { return data.optInt("bty"); }
	public int getTtc_type() { return data.optInt("ttc_type"); }
	public int getTImp() { return data.optInt("tImp"); }
	public boolean isPreClick() { return data.optBoolean("preClick"); }

	/** Advertiser impression URLs by play second. */
	public Map<Integer, String> getAdvImpList() {
		Map<Integer, String> list = new LinkedHashMap<Integer, String>();
		JSONObject o = data.optJSONObject("advImpList");
		if (o != null) {
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String sec = it.next();
				list.put(Integer.valueOf(sec), o.optString(sec));
			}
		}
		return list;
	}

	public List<String> getAdUrlList() {
		List<String> list = new ArrayList<String>();
		JSONArray a = data.optJSONArray("adUrlList");
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optString(i));
		}
		return list;
	}
}
