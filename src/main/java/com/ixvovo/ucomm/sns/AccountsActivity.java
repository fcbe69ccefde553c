/*
 * Shows two account rows. Each row is tied to the sign-in service that ServiceProvider returns for
 * the id at the same index in SERVICES. On create each service loads its saved session and its row
 * shows the state. A tap logs out when the service is authorized, or else starts a login that
 * saves the session on success, and each change redraws the row.
 */
package com.ixvovo.ucomm.sns;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixvovo.ucomm.sns.services.LoginListener;
import com.ixvovo.ucomm.sns.services.ServiceProvider;
import com.ixvovo.ucomm.sns.services.ShareService;

import org.scribe.model.Token;

/**
 * The accounts screen: a row for Sina and for Renren, each signing in or out of its service.
 */
public class AccountsActivity extends BaseActivity {
	private static final int[] ROWS = { R.id.account_sina, R.id.account_renren };
	/**
	 * Parallel to ROWS: ROWS[i] is the row for service id SERVICES[i].
	 */
	private static final int[] SERVICES = { 5, 4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_account_settings);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < ROWS.length; i++) {
			final ShareService service = ServiceProvider.getProvider().getService(SERVICES[i]);
			final TextView row = (TextView) findViewById(ROWS[i]);
			service.loadSession(this);
			show(row, service);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (service.isAuthorized()) {
						service.logout(AccountsActivity.this);
						show(row, service);
					} else {
						service.login(AccountsActivity.this, new LoginListener() {
							public void onSuccess(Token accessToken) {
								service.saveSession(AccountsActivity.this);
								show(row, service);
							}

							public void onFail(String msg) {
								Util.showAlert(AccountsActivity.this,
										getString(R.string.sns_title_login),
										getString(R.string.sns_msg_fail_login));
							}

							// A cancelled login changes nothing, so the row stays as it was.
							public void onCancel() {
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Marks the row selected and swaps its right-hand drawable to match whether the service is
	 * authorized.
	 */
	private void show(TextView row, ShareService service) {
		row.setSelected(service.isAuthorized());
		row.setCompoundDrawablesWithIntrinsicBounds(0, 0, service.isAuthorized()
				? R.drawable.sns_bind_on : R.drawable.sns_bind_off, 0);
	}
}
