/*
 * Collects user feedback and mails it: a grid of problem items that toggle on tap, a suggestion
 * field and a contact field. The tapped item texts live in statusList, which the adapter also
 * holds and reads to tick rows. A send tap first checks that something was entered. It then hands
 * the mail job to Util.startBackgroundJob, and the job reports success or failure to handler as
 * message 0 or 1.
 */
package com.ixtanex.hz.selfportrait.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtanex.hz.selfportrait.BaseActivity;
import com.ixtanex.hz.selfportrait.R;
import com.ixtanex.hz.selfportrait.util.MailSender;
import com.ixtanex.hz.selfportrait.util.ToastUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SettingFeedBackActivity extends BaseActivity {
    private ImageView back;
    private GridView mGridView;
    /**
     * The same list object is given to the adapter, so the toggles made here and the ticks shown
     * there stay in step.
     */
    private List<String> statusList = new ArrayList<String>();
    
    private EditText mEtSuggest = null;
    private EditText mEtContact = null;
    
    int[] likeResTxt = {
            R.string.feed_back_msg1,
            R.string.feed_back_msg2,
            R.string.feed_back_msg3,
            R.string.feed_back_msg4
        };
    
    // Toggles the tapped problem item in the selection list
    private OnItemClickListener checkItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
        	// Each item is keyed by the label text read from the row holder; under screen code 2
        	// the adapter matches plain text, so the same string ticks the row.
        	SettingCheckItemAdapter.CheckViewHolder hold = (SettingCheckItemAdapter.CheckViewHolder) view.getTag();
        	String msg = hold.checkTxt.getText().toString();
        	if(statusList.contains(msg)) {
        		statusList.remove(msg);
        	} else {
        		statusList.add(msg);
        	}
        	((SettingCheckItemAdapter) adapterView.getAdapter()).setCheckIcon(statusList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feed_back);
        mEtSuggest =  (EditText)findViewById(R.id.answer_qust_edit);
        mEtContact = (EditText)findViewById(R.id.give_num_edit);
        back = (ImageView) findViewById(R.id.setting_back);
        back.setOnClickListener(listener);
        findViewById(R.id.sure).setOnClickListener(listener);
        findViewById(R.id.send).setOnClickListener(listener);
        mGridView = (GridView) findViewById(R.id.radio_list);
        // Screen code 2 selects the adapter's plain membership rule, under which the isHate value
        // has no effect.
        SettingCheckItemAdapter likeItemAdapter = new SettingCheckItemAdapter(this, statusList, likeResTxt, false, 2);
        mGridView.setAdapter(likeItemAdapter);
        mGridView.setOnItemClickListener(checkItemListener);
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_back:
                    finish();
                    break;
                case R.id.sure:
                // Both buttons send. The mail goes out if at least one of these is present: a
                // selected item, a non-blank suggestion or a non-blank contact; with none, a toast
                // is shown and nothing is sent.
                case R.id.send:
                    boolean isSelected = !statusList.isEmpty();
                    boolean isHaveSuggest = !mEtSuggest.getText().toString().trim().isEmpty();
                    boolean isHaveNum = !mEtContact.getText().toString().trim().isEmpty();
                    if(!isSelected  && !isHaveNum && !isHaveSuggest){
                        ToastUtil.showToast(mConfig.appContext, Toast.LENGTH_LONG, R.string.send_null_msg) ;
                        return;
                    }
                    startSendEmail();
                    break;
                default:
                    break;
            }
        }
    };
    private void startSendEmail(){
        Util.startBackgroundJob(this, null, getString(R.string.edt_dlg_wait),
                new Runnable() {
                    public void run() {
                        // The result is passed back through handler instead of being acted on
                        // here, so the toast and finish run on the thread that built handler.
                        boolean isSendSuccess = sendEmail();
                        if(isSendSuccess)
                        handler.sendEmptyMessage(0);
                        else{
                            handler.sendEmptyMessage(1);
                        }
                    }
                }, mHandler);    
    }
    /**
     * Built as a field of the activity, this handler uses the main thread's looper. Message 0
     * confirms and closes the screen; message 1 reports failure and keeps the input for another
     * try.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    ToastUtil.showToast(mConfig.appContext, Toast.LENGTH_LONG, R.string.send_success) ;
                    finish();
                    break;
                case 1:
                    ToastUtil.showToast(mConfig.appContext, Toast.LENGTH_LONG, R.string.send_fail) ;
                    break;
            }
        }
        
    };
    
    private boolean sendEmail() {
        // Stays true unless sendMail throws; any exception is printed and turned into false.
        boolean ret = true;

        // Configuration
        String mailhost = "smtp.163.com";
        String userid = "feedback-sender@mail.example";
        String password = "YOUR_MAIL_PASSWORD";

        boolean sslflag = true;

        // Create the sender handle
        MailSender mailSender = new MailSender(mailhost, userid, password, sslflag);
        // Header & body
        String subject = "ycamera feedback from " + Build.MODEL + " " + Build.VERSION.RELEASE;
        String body = makeMailBody();
        String sender = "feedback-sender@mail.example";
        String recipients = "feedback-inbox@mail.example";

        // Send
        try {
            mailSender.sendMail(subject, body, sender, recipients);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    private String makeMailBody() {
        // The body gives the model and release lines, a blank line, the selected items one per
        // line, then the suggestion and contact texts under their headings; an empty field leaves
        // its heading with nothing under it.
        StringBuilder sb = new StringBuilder();
        sb.append("Model: ");
        sb.append(Build.MODEL);
        sb.append("\nVersion: ");
        sb.append(Build.VERSION.RELEASE);
        sb.append("\n\n");
        sb.append("Selected problems:\n");
        for (int i = 0; i < statusList.size(); i++) {
            sb.append(statusList.get(i));
            sb.append('\n');
        }
        sb.append("\nSuggestions:\n");
        sb.append(mEtSuggest.getText());
        sb.append("\n");
        sb.append("\nContect:\n");
        sb.append(mEtContact.getText());
        return sb.toString();
    }
}
