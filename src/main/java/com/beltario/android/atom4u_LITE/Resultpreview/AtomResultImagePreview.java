/*
 * Declares an empty public class with no fields or methods.
 */
package com.beltario.android.atom4u_LITE.Resultpreview;

public class AtomResultImagePreview {
}
