/*
 * Supplies a grid of cells, each an icon over a text label, drawn from a string-array resource and
 * a fixed table of drawable ids, where position i shows mIcons[i] and mLabels[i]. The constructor
 * called decides the set: the one-argument form loads the main labels and fills all 15 icon slots,
 * and the two-argument form loads the detail labels and fills slots 0 to 7. The cell count follows
 * the label array's length, while the icon table always has 15 slots.
 */
package com.fenrivio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.quranalmajeed.R;

/**
 * Adapter class to show cells for quick links to different modules
 * 
 */
public class DashboradGridCellAdapter extends BaseAdapter {
	private String mLabels[];
	/**
	 * Holds a cell's two child views as the cell's tag, so a recycled cell skips findViewById.
	 */
	static class Holder {
		ImageView image;
		TextView label;
	}

	/**
	 * Indexed directly by grid position; slots left unset by a constructor stay 0.
	 */
	private int[] mIcons = new int[15];
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private boolean mIsFromDetail = false;

	
	/**
	 * Adapter constructor to show Main home screen quick links
	 */
	public DashboradGridCellAdapter(Context context) {
		mContext = context;
		// Label order must match the icon slot order set below, since both arrays share one index.
		mLabels = context.getResources().getStringArray(R.array.DahsboardArray_labels);
		mIcons[0] = R.drawable.dashboard_arabic_icon;
		mIcons[1] = R.drawable.dashboard_arabic_icon;
		mIcons[2] = R.drawable.dashboard_arabic_icon;
		mIcons[3] = R.drawable.dashboard_arabic_icon;
		mIcons[4] = R.drawable.dashboard_english_icon;
		mIcons[5] = R.drawable.dashboard_english_icon;
		mIcons[6] = R.drawable.dashboard_english_icon;
		mIcons[7] = R.drawable.dashboard_english_icon;
		mIcons[8] = R.drawable.dashboard_urdu_icon;
		mIcons[9] = R.drawable.dashboard_urdu_icon;
		mIcons[10] = R.drawable.dashboard_english_icon;
		mIcons[11] = R.drawable.dashboard_arabic_icon;
		mIcons[12] = R.drawable.dashboard_quran_pda;
		mIcons[13] = R.drawable.dashboard_fenrivio_icon;
		mIcons[14] = R.drawable.dashboard_credits_icon;
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * Adapter constructor to show the detail screen PDF links
	 */
	public DashboradGridCellAdapter(Context context, boolean isFromDetail) {
		mIsFromDetail = isFromDetail;
		// Only icon slots 0 to 7 are filled for this label set.
		mLabels = context.getResources().getStringArray(R.array.DashboardDetailArray_qari_names);
		mIcons[0] = R.drawable.dashboard_detail_text_only;
		mIcons[1] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[2] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[3] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[4] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[5] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[6] = R.drawable.dashboard_detail_arabic_text_audio;
		mIcons[7] = R.drawable.dashboard_detail_arabic_text_audio;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Gives the same result as getLabel; a pos outside the label array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getmLabels(int pos) {
		return mLabels[pos];
	}

	public void setmLabels(String[] mLabels) {
		this.mLabels = mLabels;
	}
	
	@Override
	public int getCount() {
		// Returns total number of cells
		return mLabels.length;
	}
	
	@Override
	public Object getItem(int position) {
		// No item objects are exposed; callers read labels through getLabel or getmLabels.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		Holder holder = null;
		// A new cell is inflated and its Holder is stored as its tag; a recycled cell brings its
		// Holder back through getTag.
		if (cell == null) {
			cell = mInflater.inflate(R.layout.activity_dashboard_grid_cell, parent, false);
			holder = new Holder();
			holder.image = (ImageView) cell.findViewById(com.fenrivio.quranalmajeed.R.id.Dashboard_grid_cell_image);
			holder.label = (TextView) cell.findViewById(com.fenrivio.quranalmajeed.R.id.Dashboard_grid_cell_label);
			cell.setTag(holder);
		} else {
			holder = (Holder) cell.getTag();
		}
		// For example, on the main grid position 4 shows dashboard_english_icon with mLabels[4].
		holder.image.setImageResource(mIcons[position]);
		holder.label.setText(mLabels[position]);
		return cell;
	}
	
	public String getLabel(int pos) {
		return mLabels[pos];
	}
}
