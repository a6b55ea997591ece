package com.beltario.utils.string;

import com.beltario.device.BeltarioLocale;

/**
 * Byte counts and ratios as display strings.
 */
public final class BeltarioSizeString {
    public enum BeltarioByteUNIT {
        BYTES("B"), KILOBYTES("KB"), MEGABYTES("MB"), GIGABYTES("GB");

        private final String mSymbol;

        BeltarioByteUNIT(String symbol) {
            mSymbol = symbol;
        }

        /** Bytes in one of this unit: 1024 to the power of its order. */
        public long bytes() {
            return 1L << (10 * ordinal());
        }
    }

    /**
     * The byte count in the given unit with the given number of decimals, followed by the unit's
     * symbol when withUnit is set: 1572864 bytes in MEGABYTES with 2 decimals is "1.50 MB".
     */
    public static String sizeofValueBytes(long bytes, boolean withUnit, BeltarioByteUNIT unit, int decimals) {
        String value = fixedpointValue((float) ((double) bytes / unit.bytes()), decimals);
        return withUnit ? value + " " + unit.mSymbol : value;
    }

    public static String fixedpointValue(float value, int decimals) {
        return String.format(BeltarioLocale.DefaultLocale(), "%." + decimals + "f", value);
    }

    /** The largest unit in which the smaller of the two sizes is still at least 1. */
    public static BeltarioByteUNIT getCommonUnit(long size1, long size2) {
        long smaller = Math.min(size1, size2);
        BeltarioByteUNIT[] units = BeltarioByteUNIT.values();
        for (int i = units.length - 1; i > 0; i--) {
            if (smaller >= units[i].bytes()) {
                return units[i];
            }
        }
        return BeltarioByteUNIT.BYTES;
    }
}
