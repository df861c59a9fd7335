/*
 * Converts body measures between metric and imperial units.
 */
package com.tallavik.android.nabu.base.utils;

public class UnitConvertionHelper {

    public static float convertToLb(final float lb) {
        // Multiplies kilograms by the pounds-per-kilogram factor and rounds, so 70 gives 154.32,
        // which becomes 154; convertToKg divides by the same factor without rounding.
        return (float)Math.round((float) (lb * 2.20462262185));
    }

    public static int converToCm(final int feet, final int inches) {
        // Total inches times 2.54, truncated by the int cast: 5 ft 10 in is 70 in, which is 177.8,
        // which becomes 177.
        int convertedInches = (int) (((feet*12) + inches) * 2.54);
        return convertedInches;
    }

    public static float convertToKg(final float kg) {
        return (float) (kg / 2.20462262185);
    }
}
