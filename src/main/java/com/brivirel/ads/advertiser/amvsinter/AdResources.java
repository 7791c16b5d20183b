/*
 * Holds integer resource identifiers as compile-time constants. InterstitialManager passes
 * is_tablet to Resources.getBoolean on the current activity to choose between its tablet and phone
 * interstitial price tables.
 */
package com.brivirel.ads.advertiser.amvsinter;

public final class AdResources {

    public static final class IntegerIds {

        public static final int advertiser_inter_no_history = 2131623943;

        // Selects tablet or phone interstitial keys
        public static final int is_tablet = 2131623938;

        public static final int abc_action_bar_embed_tabs = 2131623936;
        public static final int abc_allow_stacked_button_bar = 2131623939;
        public static final int abc_config_actionMenuItemAllCaps = 2131623940;
        public static final int abc_config_closeDialogWhenTouchOutside = 2131623941;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131623942;

    }
}
