package com.prirono.services;

import com.prirono.BuildConfig;

/**
 * App-wide constants: the version sent to the version check and the keys of the extras that the
 * menus pass to the screens they open.
 */
public class Constants {

    public static final String APP_VERSION = BuildConfig.VERSION_NAME;

    public static final String INTENT_MENU_ID = "menu_id";
    public static final String INTENT_MENU_NAME = "menu_name";
    public static final String INTENT_SUB_MENU_NAME = "sub_menu_name";
    public static final String INTENT_SUB_MENU_IMAGE_NAME = "sub_menu_image_name";
}
