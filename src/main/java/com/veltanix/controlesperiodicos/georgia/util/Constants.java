package com.veltanix.controlesperiodicos.georgia.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Constants {
    /**
     * Date as the web service and the screens write it, e.g. "05/03/2024". Not lenient, so a
     * malformed date throws ParseException.
     */
    public static final SimpleDateFormat DMYformatter = estricto("dd/MM/yyyy");

    public static final SimpleDateFormat DMYHMSformatter = estricto("dd/MM/yyyy HH:mm:ss");

    private static SimpleDateFormat estricto(String patron) {
        SimpleDateFormat formatter = new SimpleDateFormat(patron, Locale.US);
        formatter.setLenient(false);
        return formatter;
    }
}
