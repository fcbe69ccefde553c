/*
 * Checks that the app's dialogs show what they are given and pass each button click, by view id,
 * to the listener set on them. ConfirmDialog is given its message as a string resource. NoticeBox
 * builds a dialog from NoticeParams, whose type number decides which buttons and fields appear.
 * One listener records every clicked id in order, so the list shows both which button was pressed
 * and in what sequence.
 */
package com.ixtanex.hz.selfportrait.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.editor.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogButtonsTest {
	/**
	 * Shared by both listeners and all dialogs in a test, so indices count clicks across dialogs.
	 */
	private final List<Integer> clicked = new ArrayList<Integer>();
	private final View.OnClickListener record = new View.OnClickListener() {
		public void onClick(View v) {
			clicked.add(v.getId());
		}
	};

	@Test
	public void confirmDialogHandsTheClickedButtonToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfirmDialog dialog = new ConfirmDialog(activity, R.string.edt_lnl_cancelmsg);
		dialog.setOnClickListener(record);
		dialog.show();
		assertEquals(activity.getString(R.string.edt_lnl_cancelmsg),
				((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
		dialog.findViewById(R.id.confirm_button_confirm).performClick();
		dialog.findViewById(R.id.confirm_button_cancel).performClick();
		assertEquals(R.id.confirm_button_confirm, (int) clicked.get(0));
		assertEquals(R.id.confirm_button_cancel, (int) clicked.get(1));
	}

	@Test
	public void noticeBoxShowsTheButtonsOfItsType() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Type 4 shows both buttons, each handed the recording listener; the clicks come back in
		// the order made, right then left.
		NoticeParams params = new NoticeParams(activity, 4);
		params.setHeaderText("Face check");
		params.setLeftButtonListener(record);
		params.setRightButtonListener(record);
		Dialog dialog = NoticeBox.showDialog(params);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_rightbutton).performClick();
		dialog.findViewById(R.id.dialog_leftbutton).performClick();
		assertEquals("[" + R.id.dialog_rightbutton + ", " + R.id.dialog_leftbutton + "]",
				clicked.toString());

		// Type 7 shows the given item id in its text field and sends its close click to the common
		// listener, as the third click recorded.
		NoticeParams update = new NoticeParams(activity, 7);
		update.setItemId("2.0");
		update.setImageClick(true);
		update.setCommonListener(record);
		Dialog updateDialog = NoticeBox.showDialog(update);
		assertEquals("2.0", ((TextView) updateDialog.findViewById(R.id.dialog_item_id)).getText()
				.toString());
		updateDialog.findViewById(R.id.dialog_close).performClick();
		assertEquals(R.id.dialog_close, (int) clicked.get(2));

		// Type 5 leaves the right button hidden.
		Dialog single = NoticeBox.showDialog(new NoticeParams(activity, 5));
		assertFalse(single.findViewById(R.id.dialog_rightbutton).isShown());
	}
}
