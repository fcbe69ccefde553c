package com.ixtanex.hz.selfportrait.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.ManifestUtil;

/**
 * The about screen: the app's name and version over AboutItemAdapter's rows.
 */
public class SettingAboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " "
				+ ManifestUtil.getVersionName(this));
		((ListView) findViewById(R.id.about_list)).setAdapter(new AboutItemAdapter());
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
