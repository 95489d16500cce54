/*
 * Stand-in for the ad SDK's campaign download task (com.nativex.msdk, not in the tree): a campaign
 * and the file its video is downloaded to; status 5 (done) once that file is on disk, else 0.
 */
package com.nativex.msdk.videocommon.download;

import com.nativex.msdk.base.entity.CampaignEx;

import java.io.File;

public class CampaignDownLoadTask {

	private final CampaignEx campaign;
	private final String videoPath;
	public boolean played;
	public boolean playEnded;

	public CampaignDownLoadTask(CampaignEx campaign, String videoPath) {
		this.campaign = campaign;
		this.videoPath = videoPath;
	}

	public int getDownloadStatus() {
		return videoPath != null && new File(videoPath).isFile() ? 5 : 0;
	}

	public CampaignEx getCampaign() {
		return campaign;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public void setPlayEnded(boolean playEnded) {
		this.playEnded = playEnded;
	}

	public void finishPlay() {
		played = true;
		playEnded = true;
	}
}
