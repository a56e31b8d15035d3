/*
 * Callback with two no-argument methods, one for each of two buttons.
 */
package com.rallelin.boafocus2018.Util;

public interface TwoBtnClick {
    void onFirstButtonClick();
    void onSecondButtonClick();
}
