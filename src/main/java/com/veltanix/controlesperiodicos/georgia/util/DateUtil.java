package com.veltanix.controlesperiodicos.georgia.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /**
     * True when the expiry date falls in the current month of the current year.
     */
    public static boolean fechaVencimientoEsEsteMes(Date fechaVencimiento) {
        Calendar hoy = Calendar.getInstance();
        Calendar vencimiento = Calendar.getInstance();
        vencimiento.setTime(fechaVencimiento);
        return hoy.get(Calendar.YEAR) == vencimiento.get(Calendar.YEAR)
                && hoy.get(Calendar.MONTH) == vencimiento.get(Calendar.MONTH);
    }

    /**
     * True when the expiry date is already behind us.
     */
    public static boolean fechaVencimientoEsPasada(Date fechaVencimiento) {
        return fechaVencimiento.before(new Date());
    }
}
