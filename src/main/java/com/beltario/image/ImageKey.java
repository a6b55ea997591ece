/*
 * Builds thumbnail cache keys from a list position and a path string.
 */
package com.beltario.image;

import com.beltario.device.BeltarioLocale;

public final class ImageKey {

    public static final String makeKey(String uri,int position) {
        // The position is zero-padded to at least four digits: position 12 and "/a.jpg" give
        // "0012:/a.jpg".
        String key = String.format(BeltarioLocale.DefaultLocale(), "%04d:%s", position, uri);
        return key;
    }
}
