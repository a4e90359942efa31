package com.tnkfactory.framework.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The app's own promotion: shows the title and message; OK opens the landing URL, Cancel closes.
 */
public class HouseDialog extends AlertDialog {

	public HouseDialog(final Context context, String title, String message, final String landingURL) {
		super(context);
		setTitle(title);
		setMessage(message);
		// OK opens the landing URL with ACTION_VIEW, then closes the dialog.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingURL)));
				dialog.dismiss();
			}
		});
		// A null listener still closes the dialog, so Cancel only dismisses.
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		// Built now, so the window size that the caller sets before show() is not reset by it.
		create();
	}
}
