/*
 * A ListView that fetches recommended apps over HTTP and shows them. load() does blocking network
 * I/O and parses the body as a JSON array. It then posts a new AppsListAdapter to mHandler, which
 * installs it on the thread that created the view. load() returns true only when the fetch and the
 * parse both succeed.
 */
package com.ixtanex.hz.selfportrait.apps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixtanex.hz.selfportrait.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class AppsList extends ListView {
	private static final String TAG = "AppsList";
	
	public AppsList(Context context) {
		super(context);
	}

	public AppsList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean load(String host, String slug) {
		String urlStr = "http://" + host + "/resource/api/" + slug + "/get_recommendations.json";
		LogUtil.logV(TAG, "Load url = %s", urlStr);
		
		HttpURLConnection con = null;
		InputStream stream = null;
		InputStreamReader reader = null;
		
		try {
            URL url = new URL(urlStr);
            
            con = (HttpURLConnection) url.openConnection();
    		con.setInstanceFollowRedirects(true);
    		con.setConnectTimeout(15 * 1000);
    		con.connect();
    		
    		int iRetCode = con.getResponseCode();
    		LogUtil.logV(TAG, "ResponseCode = %d", iRetCode);
    		
    		// Integer division keeps only the status class: 200 and 204 pass, while 304 or 404
    		// give 3 or 4 and end with false.
    		if (iRetCode / 100 != 2) {
    			return false;
    		}
    		
    		stream = con.getInputStream();
    		reader = new InputStreamReader(stream);
    		
    		StringBuilder builder = new StringBuilder();
    		char[] buffer = new char[512];
    		while (true) {
    			int nCount = reader.read(buffer);
    			// read() returns -1 at end of stream, which ends the loop; each chunk appends only
    			// the nCount chars actually read.
    			if (nCount <= 0) {
    				break;
    			}
    			
    			builder.append(buffer, 0, nCount);
    		}
    		
    		// The whole body must be one JSON array; anything else throws JSONException and load
    		// returns false.
    		JSONArray jsonArray = new JSONArray(builder.toString());
    		
    		AppsListAdapter adapter = new AppsListAdapter(getContext(), jsonArray, host);
    		
    		// The adapter goes through mHandler so setAdapter runs on the thread that created this
    		// view rather than the one doing the download.
    		Message.obtain(mHandler, MSG_SET_ADAPTER, adapter).sendToTarget();
    		
        	return true;
        	
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			
            return false;
            
        } catch (IOException ex) {
        	ex.printStackTrace();
        	
        	return false;
        	
        } catch (JSONException ex) {
			ex.printStackTrace();
			
			return false;
			
		} finally {
			// The finally block runs on every return, including the early false for a bad status,
			// and closes whichever of the reader, stream and connection were opened.
			Util.closeSilently(reader);
			Util.closeSilently(stream);
			if (con != null) {
				con.disconnect();
			}
		}
	}
	
	private static final int MSG_SET_ADAPTER = 0;

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MSG_SET_ADAPTER:
				AppsListAdapter adapter = (AppsListAdapter)msg.obj;
				setAdapter(adapter);
				break;
				
			default:
				// Unknown codes are logged and trip Util.Assert.
				LogUtil.logE(TAG, "Unknow msg: %d", msg.what);
				Util.Assert(false);
			}
		}
	};
}
