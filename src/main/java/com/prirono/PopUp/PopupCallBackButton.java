/*
 * Declares the two button-click callbacks that PopupClass dialogs report to.
 */
package com.prirono.PopUp;

public interface PopupCallBackButton  {

    void onFirstButtonClick();

    void onSecondButtonClick();
}
