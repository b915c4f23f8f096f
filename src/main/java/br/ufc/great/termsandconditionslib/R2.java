package br.ufc.great.termsandconditionslib;

import com.lge.appcatalog.v2.R;

/**
 * The library's resources, as the app's build links them.
 */
public final class R2 {

    public static final int noNetworkMessage = R.string.no_network_message;
    public static final int termsUpdatedMessage = R.string.terms_updated_message;

    public static final class string {
        public static final int labelNavigation_default = R.string.label_navigation_default;
        public static final int termsAndConditionsDialog_text = R.string.terms_and_conditions_dialog_text;
        public static final int privacyPolicyDialog_text = R.string.privacy_policy_dialog_text;
    }
}
