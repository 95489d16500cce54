/*
 * Stand-in for the ad SDK's wall load-result listener (com.nativex.msdk, not in the tree): it travels
 * in the wall view's Bundle, so it is Serializable.
 */
package com.nativex.msdk.out;

import java.io.Serializable;

public interface LoadListener extends Serializable {
}
