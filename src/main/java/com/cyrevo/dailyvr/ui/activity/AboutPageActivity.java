/*
 * Shows the about screen with the product version, a logo and a text link that each open a web
 * page from string resources, plus an options menu whose report-issues item leads to
 * AgreementActivity. On Android 6.0 and later that item first asks PermissionManager for storage
 * permission. Only a granted result in onRequestPermissionsResult then opens the agreement; a
 * refusal shows a toast instead. The up button in the action bar closes the screen.
 */
package com.cyrevo.dailyvr.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.VersionInfo;
import com.cyrevo.dailyvr.permission.PermissionManager;
import com.cyrevo.dailyvr.util.SdkVersion;

/**
 * About Activity
 */
public class AboutPageActivity extends Activity {

    private static final String TAG = AboutPageActivity.class.getSimpleName();
    private ActionBar mActionBar;
    private TextView mProductVersion;
    private ImageView mCyreVo;
    private TextView mLink;

    /**
     * Shortcut that shows a short-duration toast through the two-argument showToast.
     */
    public void showToast(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToast(final String text, final int duration) {
        // Posting through runOnUiThread lets callers on any thread show a toast, and the
        // application context ties the toast to the app rather than to this activity's window.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, duration).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Log.d(TAG, "onCreate: ");

        // The action bar shows an up arrow and the title, and tapping the arrow arrives as
        // android.R.id.home in onOptionsItemSelected.
        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        mProductVersion = (TextView) findViewById(R.id.tv_product_version);
        // The version text is the product_version string followed directly by
        // VersionInfo.getVersion(); no separator is added here.
        mProductVersion.setText(getString(R.string.product_version) + VersionInfo.getVersion());

        mCyreVo = (ImageView) findViewById(R.id.ico_tm_xr_lab_logo);
        mCyreVo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: CyreVo");

                // Both links hand a URI from string resources to whatever app handles ACTION_VIEW,
                // so the page opens outside this app.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.tm_xr_lab_home)));
                startActivity(myIntent);
            }
        });

        mLink = (TextView) findViewById(R.id.tv_link);
        mLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: eula");

                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.eula_link)));
                startActivity(myIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen and returns to whatever launched it.
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected: home clicked");
                finish();
                break;
            // Selecting About here only logs, since this is already the about screen.
            case R.id.action_about:
                Log.d(TAG, "onOptionsItemSelected: action_about clicked");
                break;
            case R.id.action_report_issues:
                Log.d(TAG, "onOptionsItemSelected: action_report_issues clicked");

                // check Permission STORAGE
                if (SdkVersion.isAtLeastMarshmallow()) {
                    PermissionManager.requestStoragePermission(this);
                } else {
                    Intent intent = new Intent(this, AgreementActivity.class);
                    startActivity(intent);
                }
                break;
        }
        // Every item, handled or not, still goes to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "[onRequestPermissionsResult] : requestCode = " + requestCode);
        // Only request code 101 is handled here, and any other code goes to the superclass.
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, AgreementActivity.class);
                    startActivity(intent);
                } else {
                    Log.d(TAG, "[onRequestPermissionsResult] : no permission to report issues");
                    showToast(getResources().getString(R.string.no_permission_report_issues));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
