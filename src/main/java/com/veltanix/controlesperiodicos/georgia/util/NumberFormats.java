/*
 * Lazily creates and caches two shared NumberFormat instances, one for English and one for the
 * default locale. The default locale is taken on the first call, so later locale changes are not
 * reflected.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Contiene los formatos numericos más utilizados
 */
public class NumberFormats {

    public static NumberFormat getDefaultEnglish() {
        if (mDefaultEnglish == null)
        {
            mDefaultEnglish = NumberFormat.getNumberInstance(Locale.ENGLISH);
        }
        return mDefaultEnglish;
    }

    public static NumberFormat getDefault() {
        if (mDefault == null)
        {
            mDefault = NumberFormat.getNumberInstance();
        }
        return mDefault;
    }

    static NumberFormat mDefaultEnglish;
    static NumberFormat mDefault;
}
