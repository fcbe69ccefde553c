/*
 * Lists recommended apps by inflating the AppsList view and asking it to load recommendations for
 * HOST and SLUG through Util.startBackgroundJob with a wait message. When loading fails, it
 * reports a network error through the activity's handler.
 */
package com.ixtanex.hz.selfportrait.apps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.Util;

public class AppsActivity extends BaseActivity {
	/**
	 * HOST and SLUG go into AppsList.load, which builds the request URL from them; AppItem also
	 * uses HOST to build each download link.
	 */
	private static final String HOST = "www.apps.example:9978";
	private static final String SLUG = "ycamera-app";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main_app);
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
        
        // On success AppsList posts its own adapter, so this job only acts on the failure path.
        final AppsList apps = (AppsList)findViewById(R.id.app_list);
        Util.startBackgroundJob(this, "", 
        	    getString(R.string.edt_dlg_wait), 
        	    new Runnable() {
        	        public void run() {
        	        	boolean bSuccess = apps.load(HOST, SLUG);
        	        	if(!bSuccess) {
        	        		// report the network error through the activity handler
        	        		Message.obtain(mHandler, 4100, 
        	        				R.string.common_network_error, 0).
        	        				sendToTarget();
        	        		mHandler.sendEmptyMessage(4098);
        	        	}
        	        }
        	    }, mHandler);
    }
}
