package com.cyvivio.headsoccerlaliga;

import com.gi.pushlibrary.c2dm.C2DMReceiver;

/**
 * HeadSoccerC2DMReceiver class.
 * 
 * Application-specific C2DMReceiver of the push library.
 * 
 */
public class HeadSoccerC2DMReceiver extends C2DMReceiver{}
