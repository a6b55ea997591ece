/*
 * Holds the default locale captured once when the class loads.
 */
package com.beltario.device;

import java.util.Locale;

public final class BeltarioLocale {
    static public Locale DefaultLocale() { return mDefaultLocale; }

    /**
     * Public and mutable, so any caller can replace the locale that DefaultLocale returns.
     */
    public static Locale mDefaultLocale = Locale.getDefault();
}
