package com.veldatro.plugins.progressbar.monstertruck;

import android.content.Context;

import com.veldatro.plugins.progressbar.shadowstrike2.ProgressBarView;

/**
 * MonsterTrucks progress bar, drawn as the Drones2 one.
 */
public class ProgressBarView_MT extends ProgressBarView {

	public ProgressBarView_MT(Context context, byte[]... imageBytes) {
		super(context, imageBytes);
	}
}
