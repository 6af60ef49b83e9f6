/*
 * Displays a notice from a raw HTML resource in a WebView, with Cancel and Agree buttons below it.
 * Agree calls IssueReporter.reportIssues() and then closes the screen, while Cancel closes it
 * without reporting. AboutPageActivity opens this screen once storage access is available.
 */
package com.cyrevo.dailyvr.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.logging.IssueReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * User Agreement Activity.
 */
public class AgreementActivity extends Activity {
    private final static String TAG = AgreementActivity.class.getSimpleName();
    private WebView mWviewAgreement;
    private Button mBtnCancel;
    private Button mBtnAgree;

    /**
     * Copies the resource into memory one byte at a time until read() returns -1, then decodes it
     * with the platform default charset. If a read fails, the stack trace is printed and the bytes
     * read so far are returned.
     */
    private String readRawResource(int id) {
        InputStream inputStream = getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        try {
            b = inputStream.read();
            while (b != -1) {
                out.write(b);
                b = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        Log.d(TAG, "onCreate: ");

        mWviewAgreement = (WebView) findViewById(R.id.wv_agreement);
        // The whole notice is read on the UI thread before the page is loaded, so onCreate waits
        // on the resource read.
        mWviewAgreement.loadData(readRawResource(R.raw.notice), "text/html", "UTF-8");

        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnAgree = (Button) findViewById(R.id.btn_agree);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mBtnCancel click");
                // Cancel only closes the screen, so no issue report is sent.
                finish();
            }
        });
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mBtnAgree click");

                // report Issues
                IssueReporter.reportIssues();
                // The screen closes as soon as reportIssues returns, whatever it did.
                finish();
            }
        });
    }
}
