package com.cyvivio.headsoccerlaliga;

import com.gi.pushlibrary.c2dm.C2DMBroadcastReceiver;

/**
 * HeadSoccerC2DMBroadcastReceiver class.
 * 
 * Application-specific C2DMBroadcastReceiver of the push library.
 * 
 */
public class HeadSoccerC2DMBroadcastReceiver extends C2DMBroadcastReceiver{}
