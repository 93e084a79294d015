/*
 * Base screen that the app's activities extend. onCreate runs a fixed sequence: it gives the decor
 * view a known id, hides the support action bar, and calls the setContentViewLayout hook so the
 * subclass can set its layout. It then opens the "user" preferences, wires the back button and
 * finally calls the onAfterCreate hook. Alongside this it offers helpers for toasts, alert
 * dialogs, permission requests, last-known location, and tagged fragment add/remove. sendMessage
 * uses those fragment helpers to lay a ProgressingFragment over the whole window.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.util.Helper;
import com.garrovo.zhihuiyan.widget.LoadingLayout;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened in onCreate before onAfterCreate runs, so subclasses can read it in that hook and
     * anywhere later.
     */
    protected SharedPreferences mSp;
    /**
     * Gates the loading indicator: it stays true until the first setLoadingShow(false), after
     * which setLoadingShow does nothing.
     */
    protected boolean mIsFirst = true;
    private LoadingLayout mLoadingLayout;
    /**
     * Top of the visible display frame, refreshed on every window focus change; it is 0 until the
     * first change arrives.
     */
    private int mStatusBarHeight;
    private AlertDialog mAlertDialog;
    private LocationManager manager;
    private TelephonyManager telephonyManager;

    public static final int SHOW_PROGRESS_DIALOG = 2;
    public static final int REMOVE_PROGRESS_DIALOG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view gets R.id.activity_main so sendMessage can add the progress fragment over
        // the whole window, covering the header too.
        getWindow().getDecorView().setId(R.id.activity_main);
        getSupportActionBar().hide();

        // The hook must call setContentView with a layout that contains R.id.back_layout, because
        // the next lines look that view up and use it without a null check.
        setContentViewLayout();
        mSp = getSharedPreferences("user", Context.MODE_PRIVATE);
        setShowBackBtn(View.VISIBLE);
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Runs last, so subclasses can rely on the layout, mSp and the back-button listener
        // already being in place.
        onAfterCreate();

    }

    protected void setContentViewLayout() {

    }

    protected void setShowBackBtn(int state) {
        findViewById(R.id.back_layout).setVisibility(state);
    }

    protected void setActionBarTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    protected void onAfterCreate() {

    }

    /**
     * Looks the LoadingLayout up lazily and quietly returns if the layout has none; it only drives
     * the indicator during the first load.
     */
    protected void setLoadingShow(boolean state) {
        if (mLoadingLayout == null) {
            try {
                mLoadingLayout = findViewById(R.id.loading_layout);
            } catch (Exception ex) {
                mLoadingLayout = null;
            }

            if (mLoadingLayout == null)
                return;
        }

        if (mIsFirst)
            mLoadingLayout.setProgressShow(state);

        if (mIsFirst && !state)
            mIsFirst = false;

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        mStatusBarHeight = rectangle.top;
    }

    public String checkUrl(String url) {
        return url.startsWith("http") ? url : "http://" + url;
    }

    public String getPhoneIdentifier(Context mContext) {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public boolean isUrl(String str) {
        return str.startsWith("http") || str.startsWith("www");
    }

    public void showMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns "longitude,latitude" from the last known fix of the "network" provider, e.g. 116.3
     * and 39.9 give "116.3,39.9"; it returns "0,0" when there is no fix.
     */
    public String getLocation() {
        if (manager == null)
            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation("network");

        StringBuffer sb = new StringBuffer();
        if (null != location) {
            sb.append(location.getLongitude());
            sb.append(",");
            sb.append(location.getLatitude());

        } else {
            sb.append(0);
            sb.append(",");
            sb.append(0);
        }

        return sb.toString();
    }


    public void sendMessage(int type) {
        sendMessage(type, null, -1);
    }

    public void sendMessage(int type, Object obj) {
        sendMessage(type, obj, -1);
    }

    /**
     * Ignored once the activity is finishing; any type other than the two constants is also
     * ignored.
     */
    public final void sendMessage(int type, Object obj, int typeParams) {
        if (isFinishing())
            return;

        switch (type) {
            case SHOW_PROGRESS_DIALOG:
                Bundle bundle = new Bundle();
                // A null obj falls back to the default loading text; a non-null obj must be a
                // String or the cast fails.
                if (obj != null)
                    bundle.putString("message", (String) obj);
                else
                    bundle.putString("message", "数据加载中…");

                bundle.putInt("topHeight", mStatusBarHeight);
                // typeParams -1 gives the fragment a transparent background; any other value makes
                // it opaque white.
                bundle.putInt("type", typeParams);
                // The fixed tag "progressing" makes repeated shows reuse the existing fragment
                // instead of stacking copies, and lets REMOVE find it.
                addFragment(this, ProgressingFragment.class.getName(), bundle, "progressing", R.id.activity_main);
                break;
            case REMOVE_PROGRESS_DIALOG:
                removeFragment("progressing");
                break;
        }
    }

    @TargetApi(23)
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When a rationale is due, the request is deferred until the user taps the positive
        // button; the negative button has no listener and only closes the dialog.
        if (shouldShowRequestPermissionRationale(permission)) {

            showAlertDialog(getString(R.string.information), rationale, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    BaseActivity.this.requestPermissions(new String[]{permission}, requestCode);
                }
            }, getString(R.string.done), null, getString(R.string.cancel));
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }

    protected void showAlertDialog(String title, String message, DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // Keeps a reference to the dialog that was just shown.
        mAlertDialog = builder.show();
    }

    public Fragment addFragment(Context context, String fname, Bundle bundle, String ftag, int containerViewId) {
        return addFragment(context, fname, bundle, ftag, containerViewId, false);
    }

    /**
     * If a fragment with this tag already exists, it is returned and nothing is committed; a null
     * tag always creates a new instance. commitAllowingStateLoss lets the add go through even
     * after state has been saved.
     */
    public Fragment addFragment(Context context, String fname, Bundle bundle, String ftag, int containerViewId, boolean isBack) {
        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();

        Fragment fragment = null;

        if (ftag != null)
            fragment = FM.findFragmentByTag(ftag);

        if (fragment == null) {
            fragment = Fragment.instantiate(context, fname, bundle);
            FT.add(containerViewId, fragment, ftag);

            if (isBack)
                FT.addToBackStack(null);

            FT.commitAllowingStateLoss();
        }

        return fragment;
    }

    /**
     * Does nothing when the tag is null or no fragment carries it.
     */
    public void removeFragment(String ftag) {
        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();

        Fragment fragment = null;

        if (ftag != null)
            fragment = FM.findFragmentByTag(ftag);

        if (fragment != null)
            FT.remove(fragment).commitAllowingStateLoss();
    }

    public static class ProgressingFragment extends Fragment {
        private View mMainView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            mMainView = inflater.inflate(R.layout.layout_progress_dialog, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                String msg = bundle.getString("message");
                if (msg != null) {
                    TextView messageTxt = mMainView.findViewById(R.id.message);
                    messageTxt.setText(msg);
                }
                // Here -1 marks the default (transparent) case; the same default applies when the
                // argument is missing.
                mMainView.findViewById(R.id.main_content).setBackgroundColor(bundle.getInt("type", -1) == -1 ? 0 : 0xffffffff);
            }

            return mMainView;
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View mainContent = mMainView.findViewById(R.id.main_content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The content starts 80dp plus the status-bar height captured when the message was
            // sent, so it sits below the header area.
            params.setMargins(0, Helper.dpToPx(80, getActivity()) + getArguments().getInt("topHeight", 0), 0, 0);
            mainContent.setLayoutParams(params);
        }
    }

    /**
     * Only status code 10032 is handled: it blanks the stored uid, phone and password, opens
     * LoginActivity and closes this screen. Any other code does nothing.
     */
    public void login(int statusCode) {
        switch (statusCode) {
            case 10032:
                mSp.edit().putString("uid", "").commit();
                mSp.edit().putString("phone", "").commit();
                mSp.edit().putString("pwd", "").commit();
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Subclasses that override onClick call super so the back button keeps closing the screen.
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }

}
