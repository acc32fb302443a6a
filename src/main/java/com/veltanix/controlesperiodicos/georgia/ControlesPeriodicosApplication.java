package com.veltanix.controlesperiodicos.georgia;

import android.app.Application;

import com.veltanix.controlesperiodicos.georgia.util.logging.LoggingConfiguration;

import java.io.File;

public class ControlesPeriodicosApplication extends Application {

    private static ControlesPeriodicosApplication mInstance;

    public static ControlesPeriodicosApplication instance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        // Set first: every Logger reads the app name from this instance.
        mInstance = this;
        super.onCreate();
        LoggingConfiguration.configure(getLogFile().getAbsolutePath());
    }

    /**
     * The file the log capture writes to, under logs/.
     */
    public File getLogFile() {
        return new File(new File(getAppBasePath(), "logs"), getAppName() + ".log");
    }

    /**
     * Log tag of the whole app, so at most 23 characters and no spaces.
     */
    public String getAppName() {
        return "ControlesPeriodicos";
    }

    /**
     * Root of the app's files: uploads/, userdata/ and logs/.
     */
    public File getAppBasePath() {
        File dir = getExternalFilesDir(null);
        return dir != null ? dir : getFilesDir();
    }
}
