package com.garrovo.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrovo.zhihuiyan.db.DbHelper;
import com.garrovo.zhihuiyan.util.Helper;

import java.sql.SQLException;

/**
 * Parses the server JSON on a background thread. Each response is turned into one message on
 * mHandler, with what as the result code.
 */
public class GetInfo extends AsyncTask<String, Void, ResponseBean> {
    private ResultBean bean;
    private Context context;
    private DbHelper db;
    private Handler mHandler;
    private Gson gson = new Gson();

    public GetInfo(Handler handler, Context context) {
        this.mHandler = handler;
        this.context = context;
        db = new DbHelper(context);
    }

    @Override
    protected void onPostExecute(ResponseBean result) {
        super.onPostExecute(result);

        // what defaults to 0, which is also the code for a null response.
        Message msg = new Message();
        if (result == null) {
            msg.what = 0;
        } else {
            // State "0" is success. The action is checked first, and phoneidentifier (8) and
            // traceinfo (7) send their own message and return.
            if (result.getState().equals("0")) {
                bean = result.getResult();
                switch (bean.getAction()) {
                case "shopping":
                    try {
                        // A shopping result is stored locally, then still goes through the
                        // result-type mapping below.
                        db.update(bean);
                    } catch (SQLException e) {
                        // 查询本地数据库出错，输出错误信息Toast
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.error_exception),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case "normal":
                    break;
                // 用户扫描的是手机标识QR码
                case "phoneidentifier":
                    msg.what = 8;
                    msg.obj = bean.getContent();
                    mHandler.sendMessage(msg);
                    return;
                // 用户扫描的是公共标识码
                case "traceinfo":
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    bundle.putString("productId", result.getProductId());
                    msg.setData(bundle);
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                    return;
                default:
                    break;
                }
                // The codes are Text 3, Error 2, Link 4, LinkNewWindow 6 and Code 5. An unknown
                // type leaves what at 0.
                switch (bean.getResulttype()) {
                case "Text":
                    msg.what = 3;
                    break;
                case "Error":
                    msg.what = 2;
                    break;
                case "Link":
                    msg.what = 4;
                    break;
                case "LinkNewWindow":
                    msg.what = 6;
                    break;
                case "Code":
                    msg.what = 5;
                    break;
                default:
                    break;
                }
                Bundle data = new Bundle();
                data.putString("productId", result.getProductId());
                msg.setData(data);
                msg.obj = bean.getContent();
            } else if (result.getState().equals("NULL")) {
                msg.what = 1;
            } else if (result.getState().equals("ERROR000001")) {
                msg.what = 2;
                msg.obj = result.getResult().getContent();
            } else if (result.getState().equals("ERROR000002") || result.getState().equals("ERROR000004")) {
                msg.what = 2;
                msg.obj = result.getResult().getContent();
            } else if (result.getState().equals("ERROR000003")) {
                msg.what = 6;
                msg.obj = result.getResult().getContent();
            }

        }
        mHandler.sendMessage(msg);
    }

    @Override
    protected ResponseBean doInBackground(String... params) {
        // params[0] is the raw JSON response body.
        String result = params[0];
        Helper.logv("111:" + result);
        ResponseBean bean = gson.fromJson(result, new TypeToken<ResponseBean>() {
        }.getType());
        return bean;
    }
}
