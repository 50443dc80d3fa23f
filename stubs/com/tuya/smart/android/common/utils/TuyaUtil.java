// Stand-in for the outside SDK's helper: compares a gateway's version text with a required version.
package com.tuya.smart.android.common.utils;

public final class TuyaUtil {
    private TuyaUtil() {
    }

    /**
     * True when version ("major.minor[.patch]") is at least required (e.g. 3.4f). Parts compare as
     * numbers, so "3.10" is above 3.4. Null or unreadable versions are not accepted.
     */
    public static boolean checkHgwVersion(String version, float required) {
        if (version == null) {
            return false;
        }
        String[] have = version.trim().split("\\.");
        String[] need = String.valueOf(required).split("\\.");
        try {
            for (int i = 0; i < need.length; i++) {
                int h = i < have.length ? Integer.parseInt(have[i]) : 0;
                int n = Integer.parseInt(need[i]);
                if (h != n) {
                    return h > n;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
