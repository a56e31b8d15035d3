/*
 * Callback with a single no-argument method for one button's click.
 */
package com.rallelin.boafocus2018.Util;

public interface OneBtnClick {
    void onOneButtonClick();
}
