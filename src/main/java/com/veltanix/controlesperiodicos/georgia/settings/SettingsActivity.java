package com.veltanix.controlesperiodicos.georgia.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.veltanix.controlesperiodicos.georgia.ControlesPeriodicosApplication;
import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.util.NetworkUtil;
import com.veltanix.controlesperiodicos.georgia.util.logging.LoggingConfiguration;

/**
 * The app's settings: web service URL, debug mode, photo upload URL, and sending the logs. The URL
 * and debug mode are read when the next Contexto opens, i.e. at the next login.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("enviar_logs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String logFile = ControlesPeriodicosApplication.instance().getLogFile().getAbsolutePath();
                NetworkUtil.enviarLogsPorMail(SettingsActivity.this,
                        LoggingConfiguration.getLogFileUpToNowAndStartNewFile(logFile));
                return true;
            }
        });
    }
}
