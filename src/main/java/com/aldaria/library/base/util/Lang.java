/*
 * Maps the default Locale to a small language code for callers.
 */
package com.aldaria.library.base.util;

import java.util.Locale;

/**
 * 系统语言
 */
public class Lang {

    /**
     * @return 1 中文简体, 2 中文繁体, 3 西班牙语, 4 日语, 0 其他
     */
    public static int getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Chinese counts as traditional when the script is Hant or the region is TW, HK or MO,
            // whatever the script; e.g. zh_TW gives 2, zh_CN gives 1.
            if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return 2;
            }
            return 1;
        } else if ("es".equals(language)) {
            return 3;
        } else if ("ja".equals(language)) {
            return 4;
        }
        return 0;
    }
}
