/*
 * A themed dialog that lists tips through TipItemAdapter and offers sure and cancel areas whose
 * click listeners the caller sets. The style value is passed on to the adapter, which uses it to
 * choose which rows show their image.
 */
package com.ixtanex.hz.selfportrait;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MainTipsDialog extends Dialog {

	private RelativeLayout sureView;
	private RelativeLayout cancelView;

	public MainTipsDialog(Context context, int theme, int style) {
		super(context, theme);
		initControls(context, style);
	}

	private void initControls(Context context, int style) {
		setContentView(R.layout.dialog_tip);
		ListView listView = (ListView) findViewById(R.id.tip_list);
		// A style of -1 shows the image on every row. Any other value shows it only on the row at
		// that position.
		TipItemAdapter itemAdapter = new TipItemAdapter(context, style);
		listView.setAdapter(itemAdapter);
		sureView = (RelativeLayout) findViewById(R.id.tip_rl_sure);
		cancelView = (RelativeLayout) findViewById(R.id.tip_rl_cancel);
	}

	/**
	 * The setters work only after the constructor has run, since the views are looked up in
	 * initControls.
	 */
	public void setSureClickListener(View.OnClickListener clickListener) {
		sureView.setOnClickListener(clickListener);
	}

	public void setCancelClickListener(View.OnClickListener clickListener) {
		cancelView.setOnClickListener(clickListener);
	}
}
