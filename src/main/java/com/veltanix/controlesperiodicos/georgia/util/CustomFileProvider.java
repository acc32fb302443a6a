package com.veltanix.controlesperiodicos.georgia.util;

import android.support.v4.content.FileProvider;

/**
 * The app's own FileProvider, registered in the manifest under the authority
 * "com.veltanix.controlesperiodicos.georgia.provider"; it shares the log files that are mailed.
 */
public class CustomFileProvider extends FileProvider {
}
