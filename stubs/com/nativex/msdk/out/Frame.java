/*
 * Stand-in for the ad SDK's frame of native ads (com.nativex.msdk, not in the tree): a type in a
 * listener callback.
 */
package com.nativex.msdk.out;

public class Frame {
}
