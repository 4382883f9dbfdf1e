/*
 * Maps a country code to a localized display name through a private enum whose constants are named
 * after the codes and carry string resource ids. getCountryName takes the first comma-separated
 * entry, looks it up by exact enum name and returns the resource string; a code with no matching
 * constant is returned unchanged, and a null or empty code gives the unknown string.
 */
package com.sydelix.player.utils;

import android.content.Context;

import com.sydelix.montage.R;

public class CountryUtils {

    /**
     * Constant names must match the codes exactly, including case, because lookup uses valueOf;
     * UNKNOWN is itself a constant, so the code "UNKNOWN" also maps to the unknown string.
     */
    private enum Country {
        US(R.string.str_c_united_states),
        CN(R.string.str_china),
        GB(R.string.str_c_united_kingdom),
        FR(R.string.str_c_france),
        DE(R.string.str_c_germany),
        JP(R.string.str_c_japan),
        KR(R.string.str_c_south_korea),
        IN(R.string.str_c_india),
        CA(R.string.str_c_canada),
        AU(R.string.str_c_australia),
        RU(R.string.str_c_russia),
        IT(R.string.str_c_italy),
        ES(R.string.str_c_spain),
        BR(R.string.str_c_brazil),
        MX(R.string.str_c_mexico),
        TW(R.string.str_c_china_tw),
        HK(R.string.str_c_china_hk),
        SG(R.string.str_c_singapore),
        EG(R.string.str_c_egypt),
        MN(R.string.str_c_mongolia),
        TH(R.string.str_c_thailand),
        PH(R.string.str_c_philippines),
        MY(R.string.str_c_malaysia),
        ID(R.string.str_c_indonesia),
        VN(R.string.str_c_vietnam),
        TR(R.string.str_c_turkey),
        NL(R.string.str_c_netherlands),
        SE(R.string.str_c_sweden),
        NO(R.string.str_c_norway),
        FI(R.string.str_c_finland),
        DK(R.string.str_c_denmark),
        PL(R.string.str_c_poland),
        PT(R.string.str_c_portugal),
        AR(R.string.str_c_argentina),
        CO(R.string.str_c_colombia),
        PE(R.string.str_c_peru),
        CL(R.string.str_c_chile),
        UY(R.string.str_c_uruguay),
        EC(R.string.str_c_ecuador),
        BO(R.string.str_c_bolivia),
        PY(R.string.str_c_paraguay),
        VE(R.string.str_c_venezuela),
        SA(R.string.str_c_saudi_arabia),
        NZ(R.string.str_c_new_zealand),
        AT(R.string.str_c_austria),
        CH(R.string.str_c_switzerland),
        BE(R.string.str_c_belgium),
        LU(R.string.str_c_luxembourg),
        BG(R.string.str_c_bulgaria),
        CZ(R.string.str_c_czech_republic),
        HU(R.string.str_c_hungary),
        RO(R.string.str_c_romania),
        SK(R.string.str_c_slovakia),
        SI(R.string.str_c_slovenia),
        IE(R.string.str_c_ireland),
        UNKNOWN(R.string.unknown);

        /**
         * String resource id resolved against the caller's Context, so the name follows the app's
         * current locale.
         */
        private final int resId;

        Country(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    public static String getCountryName(Context context, String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return context.getResources().getString(R.string.unknown);
        }

        try {
            // Only the first list entry is used: "US,FR" gives the United States name, while " us
            // , FR" trims to "us", which valueOf rejects because of its case, so the input comes
            // back. A blank code such as " " passes the empty check, trims to "" and is also
            // returned as is.
            String code = countryCode.contains(",") ? countryCode.split(",")[0].trim() : countryCode.trim();
            Country country = Country.valueOf(code);
            return context.getResources().getString(country.getResId());
        } catch (IllegalArgumentException e) {
            // Returns the raw input, not the trimmed code, so an unrecognized code such as "XX" is
            // shown unchanged.
            return countryCode;
        }
    }
}
