/*
 * Stand-in for the ad SDK's download manager (com.nativex.msdk, not in the tree): the download task
 * of each unit's campaign, which the SDK adds when it has loaded one, and whether a video is showing
 * or playing.
 */
package com.nativex.msdk.videocommon.download;

import com.nativex.msdk.base.entity.CampaignEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownLoadManager {

	private static final DownLoadManager INSTANCE = new DownLoadManager();
	private final Map<String, CampaignDownLoadTask> tasks = Collections.synchronizedMap(new HashMap<String, CampaignDownLoadTask>());
	public volatile boolean showing;
	public volatile boolean playing;

	public static DownLoadManager getInstance() {
		return INSTANCE;
	}

	public void addTask(String unitId, CampaignDownLoadTask task) {
		tasks.put(unitId, task);
	}

	public CampaignDownLoadTask getTask(String unitId) {
		return tasks.get(unitId);
	}

	/** Drops the unit's task if it holds this campaign. */
	public void removeTask(String unitId, CampaignEx campaign) {
		synchronized (tasks) {
			CampaignDownLoadTask task = tasks.get(unitId);
			if (task != null && task.getCampaign() == campaign) {
				tasks.remove(unitId);
			}
		}
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
