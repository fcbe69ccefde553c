/*
 * Receives the intents that WeChat hands to the app and turns them into app actions. onCreate
 * stores the transaction from the intent extras in the shared AppConfig, creates the WeChat API
 * object and passes the intent to this handler. onNewIntent passes the new intent again when the
 * running instance is reused. A request of type 3 marks the config as coming from WeChat and opens
 * MainActivity; every other request and every response just closes this activity.
 */
package com.ixtanex.hz.selfportrait.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.MainActivity;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private IWXAPI api;
    private Button gotoBtn, regBtn, launchBtn,checkBtn;
    
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    private AppConfig mConfig = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mConfig = AppConfig.getInstance();
		

		// 微信sdk将信息放在bundle 中
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null){
			// Only runs when the SDK put its data in the extras; otherwise the transaction stored
			// earlier stays in the config.
			mConfig.TANSACTION = getTransaction(bundle);
			
		}
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Updates getIntent so later reads see the new intent instead of the one that created the
		// activity.
		setIntent(intent);
        api.handleIntent(intent, this);
    }
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		 switch (req.getType()) {
         case 3: // get-message request from WeChat
             goToGetMsg();		
             break;
         default:
             break;
		 }
		 
		 // Runs for every request type, so the activity closes whether or not MainActivity was
		 // started.
		 finish();
		
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			default:
				finish();
				break;
		}

	}
	
	private String getTransaction(Bundle bundle) {
        final GetMessageFromWX.Req getMessage = new GetMessageFromWX.Req(bundle);
        return getMessage.transaction;
    }
	
	private void goToGetMsg() {
		 
		 Intent intent = new Intent(this, MainActivity.class);
		 mConfig.mIsFromWx = true;
		 startActivity(intent);
		 
	}

}
