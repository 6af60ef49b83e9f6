/*
 * Hosts the main screen: a ViewPager whose pages come from mFragmentList, plus an options menu for
 * the about page, the tutorial and issue reporting. onCreate must build the fragment list before
 * the pager, because the adapter reads that list for its count and its pages. A persisted tutorial
 * flag in PrefsHelper is shared by onResume and the help menu item. On Android 6.0 and later,
 * issue reporting first requests storage permission, and the result comes back to
 * onRequestPermissionsResult. On destroy the activity closes the web socket connection if one is
 * open.
 */
package com.cyrevo.dailyvr.ui.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyrevo.dailyvr.R;
import com.cyrevo.dailyvr.connection.WebSocketConnectionManager;
import com.cyrevo.dailyvr.permission.PermissionManager;
import com.cyrevo.dailyvr.prefs.PrefsHelper;
import com.cyrevo.dailyvr.util.SdkVersion;
import com.cyrevo.dailyvr.ui.dialog.TutorialDialogFragment;
import com.cyrevo.dailyvr.ui.main.BaseTabFragment;
import com.cyrevo.dailyvr.ui.main.MainPageFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    private ViewPager mViewPager;
    /**
     * Pages in display order; a pager position is used directly as the index into this list.
     */
    private List<BaseTabFragment> mFragmentList;
    /**
     * Tab titles, kept at the same index as the matching fragment in mFragmentList.
     */
    private List<String> mTab;
    private ActionBar mActionBar;

    /**
     * Supplies the tab fragments to the ViewPager.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the outer activity's list on every call, so mFragmentList must already be
            // filled when initViewPager attaches this adapter.
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance already held in the list rather than creating a new fragment
            // for each call.
            return mFragmentList.get(position);
        }

    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter takes its page count from mFragmentList at this point, which is why
        // initFragments runs first in onCreate.
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mActionBar = getActionBar();
        mActionBar.setHomeButtonEnabled(false);
        // Starts on index 0, the MainPageFragment added in initFragments.
        mViewPager.setCurrentItem(0);
    }

    private void addFragment(BaseTabFragment fragment) {
        mFragmentList.add(fragment);
    }

    private void showTutorialDialog() {
        Log.d(TAG, "startTutorial : in");

        // reset the flag so the tutorial is always shown from the help menu
        PrefsHelper.setTutorialShown(false);

        // The flag was cleared just above, so this check passes on every call. Setting it back to
        // true afterwards keeps onResume from opening the dialog a second time.
        if (!PrefsHelper.isTutorialShown()) {

            final TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
            tutorialDialogFragment.show(getSupportFragmentManager(),
                    TutorialDialogFragment.class.getName());
            PrefsHelper.setTutorialShown(true);
        }
    }

    private void initFragments() {
        mFragmentList = new ArrayList<>();
        mTab = new ArrayList<>();

        addFragment(new MainPageFragment());
        // The title is added right after its fragment so the two lists stay index-aligned; with
        // one page, both hold their entry at index 0.
        mTab.add(getResources().getString(R.string.tag_main));
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(final String message, final int duration) {
        // Posts the toast to the main thread so callers on any thread can use this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, duration).show();
            }
        });
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate in.");

        // Order matters: initViewPager attaches an adapter that reads mFragmentList, which would
        // still be null if this call ran second.
        initFragments();
        initViewPager();
    }

    /**
     * This hook is called once, during activity creation, in order to create the menu used in the
     * action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_menu, menu);
        // Forces the first item of custom_menu into the action bar. The menu resource must define
        // at least one item, or getItem(0) throws.
        MenuItem item = menu.getItem(0);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Closes the web socket connection if it is still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Closes only while still connected, so destroying the activity after the connection has
        // already dropped does nothing here.
        if (WebSocketConnectionManager.isConnected()) {
            Log.d(TAG, "onDestroy: close connection");
            WebSocketConnectionManager.close();
        }

    }

    /**
     * This hook is called whenever an item in your options menu is selected. The default
     * implementation simply returns false to have the normal processing happen (calling the item's
     * Runnable or sending a message to its Handler as appropriate). You can use this method for any
     * items for which you would like to do processing without those other facilities.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "onOptionsItemSelected title = " + item.getTitle());

        // Handled items break instead of returning true, so the result is always whatever the
        // superclass returns; unknown ids go straight to it.
        switch (item.getItemId()) {
            case R.id.action_about:
                Log.d(TAG, "onOptionsItemSelected: action_about clicked");
                startActivity(new Intent(this, AboutPageActivity.class));
                break;
            case R.id.action_help:
                Log.d(TAG, "onOptionsItemSelected: action_help clicked");
                showTutorialDialog();
                break;
            case R.id.action_report_issues:
                Log.d(TAG, "onOptionsItemSelected: action_report_issues clicked");
                // On 6.0 and later the storage permission is requested first. AgreementActivity
                // then opens from onRequestPermissionsResult when request code 101 comes back
                // granted.
                if (SdkVersion.isAtLeastMarshmallow()) {
                    PermissionManager.requestStoragePermission(this);
                } else {
                    // no runtime permission in lower Android version
                    startActivity(new Intent(this, AgreementActivity.class));
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Log.d(TAG, "[onRequestPermissionsResult] : requestCode = " + requestCode);

        switch (requestCode) {
            // storage permission request for reporting issues
            case 101:
                // An empty grantResults array, as happens when the request is interrupted, counts
                // as denied; only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, AgreementActivity.class));
                } else {
                    Log.d(TAG, "[onRequestPermissionsResult] : no permission to report issues");
                    showToast(getResources().getString(R.string.no_permission_report_issues));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume in.");

        // While the persisted flag is false, the dialog opens on this resume and the flag is then
        // stored as true, so later resumes skip it.
        if (!PrefsHelper.isTutorialShown()) {
            Log.d(TAG, "onResume : show userTutorialDialogTop");
            final TutorialDialogFragment tutorialDialogFragment = new TutorialDialogFragment();
            tutorialDialogFragment.show(getSupportFragmentManager(),
                    TutorialDialogFragment.class.getName());
            PrefsHelper.setTutorialShown(true);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabReselected: tab.getPosition()=" + tab.getPosition());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabSelected: tab.getPosition()=" + tab.getPosition());
        // Guards against a tab callback that arrives before initViewPager has assigned the pager.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d(TAG, "onTabUnselected: tab.getPosition()=" + tab.getPosition());
    }


}
