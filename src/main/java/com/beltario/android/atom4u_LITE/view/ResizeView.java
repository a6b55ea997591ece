/*
 * An empty class with no members or behavior.
 */
package com.beltario.android.atom4u_LITE.view;

public class ResizeView {
}
