/*
 * Declares five constants: all, left, right, SwipeDirection and none.
 */
package com.rallelin.boafocus2018.Util;

public enum SwipeDirection {

    all, left, right, SwipeDirection, none;

}
