/*
 * The main panel: tool buttons send the editor's handler message 12291 with the tool's mode as
 * arg1, undo and redo load a step from EditorHistory into the engine, and save and back send their
 * own messages. After each undo or redo the undo and redo buttons are enabled or disabled to match
 * the history.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;

/**
 * The main panel: a button for each tool, undo and redo through the editor's history, save and
 * back.
 */
public class EditorViewMain extends EditorViewBase implements View.OnClickListener {
	/**
	 * TOOLS and MODES are read by the same index, so a new tool needs an entry in both, in the
	 * same place.
	 */
	private static final int[] TOOLS = { R.id.editor_button_load, R.id.editor_button_crop,
			R.id.editor_button_facewhiten, R.id.editor_button_facetrim,
			R.id.editor_button_enlargeeyes, R.id.editor_button_eyebag,
			R.id.editor_button_deblemish, R.id.editor_button_filter, R.id.editor_button_stamp,
			R.id.editor_button_mosaic, R.id.editor_button_frame, R.id.editor_button_magazine };
	private static final int[] MODES = { EditEngine.EDIT_MODE_ONEKEY, EditEngine.EDIT_MODE_CROP,
			EditEngine.EDIT_MODE_FACEWHITEN, EditEngine.EDIT_MODE_FACETRIM,
			EditEngine.EDIT_MODE_ENLAGEEYES, EditEngine.EDIT_MODE_EYEBAG,
			EditEngine.EDIT_MODE_DEBLEMISH, EditEngine.EDIT_MODE_FILTER, EditEngine.EDIT_MODE_STAMP,
			EditEngine.EDIT_MODE_MOSAIC, EditEngine.EDIT_MODE_FRAME, EditEngine.EDIT_MODE_COVER };

	public EditorViewMain(Context context, boolean isHome) {
		super(context);
		inflate(getContext(), R.layout.editor_panel_main_top, mPanelTop);
		inflate(getContext(), R.layout.editor_panel_main_bottom, mPanelBottom);
		((Button) findViewById(R.id.editor_button_back)).setText(isHome ? R.string.home
				: R.string.camera);
		findViewById(R.id.editor_button_back).setOnClickListener(this);
		findViewById(R.id.editor_button_save).setOnClickListener(this);
		findViewById(R.id.last_opter_rl).setOnClickListener(this);
		findViewById(R.id.next_opter_rl).setOnClickListener(this);
		for (int id : TOOLS) {
			findViewById(id).setOnClickListener(this);
		}
		refreshHistoryButtons();
	}

	/**
	 * Each button is enabled on both its icon and the layout around it, and only the layout takes
	 * the clicks.
	 */
	private void refreshHistoryButtons() {
		EditorHistory history = EditorHistory.getInstance();
		findViewById(R.id.last_opter).setEnabled(history.canUndo());
		findViewById(R.id.last_opter_rl).setEnabled(history.canUndo());
		findViewById(R.id.next_opter).setEnabled(history.canRedo());
		findViewById(R.id.next_opter_rl).setEnabled(history.canRedo());
	}

	/**
	 * A null step, when there is nothing to undo or redo, leaves the picture as it is, but the
	 * buttons are still refreshed.
	 */
	private void load(Bitmap step) {
		if (step != null) {
			mEngine.loadImage(step);
			mDispView.invalidate();
		}
		refreshHistoryButtons();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.editor_button_save) {
			mHandler.sendEmptyMessage(12290);
		} else if (id == R.id.editor_button_back) {
			mHandler.sendEmptyMessage(12294);
		} else if (id == R.id.last_opter_rl) {
			load(EditorHistory.getInstance().undo());
		} else if (id == R.id.next_opter_rl) {
			load(EditorHistory.getInstance().redo());
		} else {
			for (int i = 0; i < TOOLS.length; i++) {
				if (id == TOOLS[i]) {
					// arg2 is 0 here, where the tool panels send a result code.
					Message.obtain(mHandler, 12291, MODES[i], 0).sendToTarget();
				}
			}
		}
	}

	/** Changed unless the picture is the step saved last. */
	@Override
	public boolean isModified() {
		return !EditorHistory.getInstance().isSaved();
	}

	/**
	 * Marks the current step as saved, which isModified reads.
	 */
	@Override
	protected void onSave() {
		EditorHistory.getInstance().setSaved();
	}

	/**
	 * Returns false without a reset or a return message, unlike the tool panels, which consume
	 * back.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
