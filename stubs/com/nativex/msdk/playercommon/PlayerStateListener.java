/*
 * Stand-in for the ad SDK's player listener (com.nativex.msdk, not in the tree). Times are in
 * seconds.
 */
package com.nativex.msdk.playercommon;

public interface PlayerStateListener {

	void onPlayError(String error);

	void onPlaySetDataSourceError(String error);

	void OnBufferingStar(String msg);

	void OnBufferingEnd();

	void onPlayStarted(int allTime);

	void onPlayCompleted();

	void onPlayProgress(int curPlayTime, int allDuration);
}
