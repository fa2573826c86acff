/*
 * Confirmation dialog shown over MainActivity with three buttons, all handled by one click
 * listener. Yes finishes the activity, more apps opens the developer page through AppUtils, and no
 * does nothing further.
 */
package com.dalnovel.colorfulpartyligths;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalnovel.colorfulpartyligths.util.AppUtils;
import com.dalnovel.warninglights.R;

public class ExitDialog extends Dialog implements android.view.View.OnClickListener {

	MainActivity activity;
	
	public ExitDialog(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			activity.finish();
			break;
		case R.id.btn_no:
			break;
		case R.id.more_apps:
			AppUtils.openDeveloperPage(activity);
			break;
		default:
			break;
		}
		// Reached for every button, so the dialog closes whichever one was pressed.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exit_dialog);
		Button yes = (Button) findViewById(R.id.btn_yes);
		Button no = (Button) findViewById(R.id.btn_no);
		Button moreApps = (Button) findViewById(R.id.more_apps);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		moreApps.setOnClickListener(this);
	}
}
