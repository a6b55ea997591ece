/*
 * Mutable record of one report entry: title, measure text, value, color, three flags defaulting to
 * false, and a ratio.
 */
package com.beltario.android.atom4u_LITE.data;

public class ReportData {
	public String title;
    public String measure;
    public int value;
    public int color;
	public boolean textOnly = false;
	public boolean graphOnly = false;
	public boolean showAxis = false;
	public double ratio;
}
