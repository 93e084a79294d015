package com.garrovo.zhihuiyan.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * 版本更新
 * Offers the new version in a dialog; accepting opens the download address in the browser.
 */
public class AutoUpdate {

    private Activity mActivity;

    public AutoUpdate(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * force true leaves only 立即更新 and the dialog cannot be cancelled; false adds 以后再说.
     */
    public void autoUpdate(final String url, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("发现新版本");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
            }
        });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.setCancelable(!force);
        builder.show();
    }
}
