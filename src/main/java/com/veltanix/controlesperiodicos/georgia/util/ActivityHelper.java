package com.veltanix.controlesperiodicos.georgia.util;

import android.content.Context;

import com.veltanix.controlesperiodicos.georgia.ControlesPeriodicosApplication;

public final class ActivityHelper {

    public static Context getAppContext() {
        return ControlesPeriodicosApplication.instance().getApplicationContext();
    }
}
