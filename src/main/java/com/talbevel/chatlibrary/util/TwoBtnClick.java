/*
 * Callback for showTwoButtonPopup: OK calls onPositiveClick, cancel calls onNegativeClick.
 */
package com.talbevel.chatlibrary.util;

public interface TwoBtnClick {
    public void onPositiveClick();

    public void onNegativeClick();
}
