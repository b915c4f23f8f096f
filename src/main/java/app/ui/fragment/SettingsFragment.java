/*
 * Builds the settings screen: a label row naming the server and test mode the app uses, links that
 * open terms and privacy dialogs, and switches for push notifications and app behaviour. Switch
 * listeners act only when ignoreSwitchEvents is false; onResume raises it while loading the stored
 * values into the switches, so filling in the UI does not count as a user change. Push toggles and
 * the dialog links are logged as analytics events prefixed with the settings source label.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.lge.appcatalog.v2.R;

import app.model.ServerEnvironment;
import app.remoteconfig.AppPrefs;
import app.support.Analytics;
import app.support.AnimationHelper;
import app.support.AppConfig;
import app.support.HandsManager;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Switch pushSwitch;
    private Switch behaviourSwitch;
    private boolean ignoreSwitchEvents;
    /**
     * Last toast shown; it is cancelled before the next so rapid toggles do not queue messages.
     */
    private Toast toast;

    /**
     * The event name is the SETTINGS source label followed by event; for example
     * trackSwitchEvent("enable_push_notification", true) sends the label plus
     * "_enable_push_notification_on".
     */
    private void trackEvent(String event) {
        String tracking = Analytics.AnalyticsSource.SETTINGS.getLabel() + event;
        Analytics.logEvent((AppCompatActivity) getActivity(), tracking, "SKIP_EVENT_PARAM", null);
    }


    /**
     * PROD without test mode hides the whole row. Otherwise DEV and HOMOLOG show a formatted
     * server name while PROD hides it, and the test label shows only in test mode; for example
     * HOMOLOG without test mode shows only the server text.
     */
    private void setupServerLabel(View contentView) {
        View rlAppMode = contentView.findViewById(R.id.rl_app_mode);
        TextView txtServer = rlAppMode.findViewById(R.id.txt_server);

        ServerEnvironment server = AppConfig.getServerMode(getContext());
        boolean testMode = AppConfig.isTestMode(getContext());

        if (server == ServerEnvironment.PROD && !testMode) {

            rlAppMode.setVisibility(View.GONE);

        } else {
            switch (server) {

                case DEV:
                    txtServer.setText(String.format(getString(R.string.server),
                            getString(R.string.dev)));
                    break;

                case HOMOLOG:
                    txtServer.setText(String.format(getString(R.string.server),
                            getString(R.string.homolog)));
                    break;

                case PROD:
                default:
                    txtServer.setVisibility(View.GONE);
                    break;

            }

            if (!testMode) {
                rlAppMode.findViewById(R.id.txt_test).setVisibility(View.GONE);
            }

            // The debug label is never shown
            rlAppMode.findViewById(R.id.txt_debug).setVisibility(View.GONE);

        }
    }

    private void trackSwitchEvent(String action, boolean checked) {
        String event = action + (checked ? "_on" : "_off");
        trackEvent("_" + event);
    }

    /**
     * Behaviour changes go straight to HandsManager and, unlike push changes, are not logged.
     */
    private void onBehaviourChanged(CompoundButton button, boolean checked) {
        if (!ignoreSwitchEvents) {
            HandsManager.setAppBehaviorEnabled(checked);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setChecked fires the listeners, so the flag is raised around it; otherwise loading saved
        // values would store them again, resync push registration and show a toast.
        ignoreSwitchEvents = true;
        pushSwitch.setChecked(AppPrefs.isNotificationsEnabled());
        behaviourSwitch.setChecked(HandsManager.isBehaviorEnabled());
        ignoreSwitchEvents = false;

        Analytics.logCurrentScreen((AppCompatActivity) getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        setupServerLabel(view);

        View termsOfUseRelativeLayout = view.findViewById(R.id.termsOfUseSettingsRelativeLayout);
        termsOfUseRelativeLayout.setOnClickListener(this);

        View privacyPoliciesRelativeLayout = view.findViewById(R.id.privacyPoliciesSettingsRelativeLayout);
        privacyPoliciesRelativeLayout.setOnClickListener(this);

        // The flag stays raised while the listeners are attached and is lowered at the end of view
        // setup.
        ignoreSwitchEvents = true;
        pushSwitch = view.findViewById(R.id.pushNotificationSwitch);
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ignoreSwitchEvents) {
                    AppPrefs.setNotificationsEnabled(isChecked);
                    // Sync push registration
                    HandsManager.syncRegistration();
                    if (toast != null) {
                        toast.cancel();
                    }
                    if (isChecked) {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.settings_push_notification_toast_enabled), Toast.LENGTH_SHORT);
                        // Turning push on sets the acceptance count to 1 and the acceptance date
                        // to an empty string.
                        AppPrefs.setHandsAcceptanceCount(1);
                        AppPrefs.setHandsAcceptanceDate("");
                    } else {
                        toast = Toast.makeText(getActivity(), getResources().getString(R.string.settings_push_notification_toast_disabled), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    trackSwitchEvent("enable_push_notification", isChecked);
                }
            }
        });

        behaviourSwitch = view.findViewById(R.id.appBehaviourSwitch);
        behaviourSwitch.setOnCheckedChangeListener(
            (button, checked) -> onBehaviourChanged(button, checked));
        ignoreSwitchEvents = false;

        View content = view.findViewById(R.id.container);
        AnimationHelper.fadeIn(getActivity(), content, null);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each link opens its dialog on the parent fragment manager and logs a matching event;
        // other views do nothing.
        switch (v.getId()) {
            case R.id.termsOfUseSettingsRelativeLayout:
                TermsAndConditions.showDialog(getParentFragmentManager(), TermsAndConditions.DialogType.TERMS);
                trackEvent("_terms_and_conditions");
                break;
            case R.id.privacyPoliciesSettingsRelativeLayout:
                TermsAndConditions.showDialog(getParentFragmentManager(), TermsAndConditions.DialogType.PRIVACY);
                trackEvent("_privacy_policies");
                break;
            default:
                break;
        }
    }

}
