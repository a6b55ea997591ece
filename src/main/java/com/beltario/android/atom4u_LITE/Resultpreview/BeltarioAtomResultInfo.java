/*
 * A layout that compares a JPEG size with an ATOM size. It shows both sizes as text, draws two
 * bars, and displays the compression ratio. Its views are bound in the constructor, so setData can
 * be called any time after construction.
 */
package com.beltario.android.atom4u_LITE.Resultpreview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.data.ReportData;
import com.beltario.android.atom4u_LITE.view.StickGraphView;
import com.beltario.utils.string.BeltarioSizeString;

/** 
 * JPEG와 ATOM 결과 크기를 비교해 보여주는 뷰
 */
public class BeltarioAtomResultInfo extends LinearLayout {
	private StickGraphView mJpegGraphView;
	private StickGraphView mAtomGraphView;
	private TextView mJpegSizeTextView;
	private TextView mAtomSizeTextView;
	private TextView mRatioTextView;
	
	public BeltarioAtomResultInfo(Context context, AttributeSet attrs) {
		super(context, attrs);

		View.inflate(context, R.layout.atom_result_information, this);
		mJpegGraphView = (StickGraphView) findViewById(R.id.atom_result_info_jpeg_layout_graph);
		mAtomGraphView = (StickGraphView) findViewById(R.id.atom_result_info_atom_layout_graph);
		mJpegSizeTextView = (TextView) findViewById(R.id.atom_result_info_jpeg_layout_text_jpeg_kb);
		mAtomSizeTextView = (TextView) findViewById(R.id.atom_result_info_atom_layout_text_atom_kb);
		mRatioTextView = (TextView) findViewById(R.id.atom_result_info_ratio_atom_per_jpeg);
	}
	
	public void setData(long jpeg_size, long atom_size) {
		BeltarioSizeString.BeltarioByteUNIT mode = 
				BeltarioSizeString.getCommonUnit(jpeg_size, atom_size);
		mJpegSizeTextView.setText(
				BeltarioSizeString.sizeofValueBytes(jpeg_size, true, mode, 2));
		mAtomSizeTextView.setText(
				BeltarioSizeString.sizeofValueBytes(atom_size, true, mode, 2));
		
		ReportData datajpeg = new ReportData();
		// The JPEG bar is always 100 and serves as the reference length.
		datajpeg.ratio = 100.0;
		datajpeg.graphOnly = true;
		datajpeg.color = Color.BLUE;
		mJpegGraphView.setData(datajpeg);
		
		ReportData dataatom = new ReportData();
		// For example, JPEG 2,000,000 bytes and ATOM 500,000 give 25.0; a jpeg_size of 0 gives
		// infinity or NaN through float division rather than an exception.
		dataatom.ratio = (float) atom_size / jpeg_size * 100.0f;
		dataatom.graphOnly = true;
		dataatom.color = Color.RED;
		mAtomGraphView.setData(dataatom);
		
		// E(Ratio) = old / new
		mRatioTextView.setText(
				String.format("x %3.2f", (float)jpeg_size / atom_size));
	}
}
