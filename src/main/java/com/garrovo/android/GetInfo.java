/*
 * Parses a JSON response string into a ResponseBean off the main thread, then on the main thread
 * turns it into one Message for the handler given at construction. The response state, the
 * result's action and its result type pick the message code. The content, the product id or the
 * whole result bean go in as payload. Shopping results are also saved through DbHelper before the
 * message goes out. Each AsyncTask instance runs only once, so a new GetInfo is needed for each
 * response.
 */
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

public class GetInfo extends AsyncTask<String, Void, ResponseBean> {
    /**
     * Set only in onPostExecute when the state is "0"; it holds the result of this task's one
     * response.
     */
    private ResultBean bean;
    private Context context;
    /**
     * Built from the constructor's context and used only to save shopping results.
     */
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

        // what defaults to 0, TYPE_ERROR, which is also the code for a null response.
        Message msg = new Message();
        if (result == null) {
            msg.what = AppString.TYPE_ERROR;
        } else {
            // State "0" is success. The action is checked first, and phoneidentifier and
            // traceinfo send their own message and return.
            if (result.getState().equals("0")) {
                bean = result.getResult();
                switch (bean.getAction()) {
                case "shopping":
                    try {
                        // The save does not stop the flow: after the break, the message still goes
                        // out with the result-type code, whether or not the save failed.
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
                    msg.what = AppString.TYPE_ACTION_PHONE_IDENTIFIER;
                    msg.obj = bean.getContent();
                    mHandler.sendMessage(msg);
                    // Returning skips the product id bundle and the shared send at the end, so the
                    // handler gets exactly one message, carrying only the content.
                    return;
                // 用户扫描的是公共标识码
                case "traceinfo":
                    Bundle bundle = new Bundle();
                    // The whole bean travels in the bundle, so ResultBean and its TabBean list
                    // must stay Serializable.
                    bundle.putSerializable("bean", bean);
                    bundle.putString("productId", result.getProductId());
                    msg.setData(bundle);
                    msg.what = AppString.TYPE_ACTION_TRACEINFO;
                    mHandler.sendMessage(msg);
                    return;
                default:
                    break;
                }
                // Error maps to TYPE_POP_MSG, the other result types to their own code. An unknown
                // type leaves what at TYPE_ERROR.
                switch (bean.getResulttype()) {
                case "Text":
                    msg.what = AppString.TYPE_TEXT;
                    break;
                case "Error":
                    msg.what = AppString.TYPE_POP_MSG;
                    break;
                case "Link":
                    msg.what = AppString.TYPE_LINK;
                    break;
                case "LinkNewWindow":
                    msg.what = AppString.TYPE_LINK_NEW_WINDOW;
                    break;
                case "Code":
                    msg.what = AppString.TYPE_CODE;
                    break;
                default:
                    break;
                }
                // Every state "0" result that reaches this line carries the product id and
                // content, even when its result type matched no case.
                Bundle data = new Bundle();
                data.putString("productId", result.getProductId());
                msg.setData(data);
                msg.obj = bean.getContent();
            } else if (result.getState().equals("NULL")) {
                msg.what = AppString.TYPE_NULL;
            } else if (result.getState().equals("ERROR000001")) {
                msg.what = AppString.TYPE_POP_MSG;
                msg.obj = result.getResult().getContent();
            } else if (result.getState().equals("ERROR000002") || result.getState().equals("ERROR000004")) {
                msg.what = AppString.TYPE_POP_MSG;
                msg.obj = result.getResult().getContent();
            } else if (result.getState().equals("ERROR000003")) {
                msg.what = AppString.TYPE_LINK_NEW_WINDOW;
                msg.obj = result.getResult().getContent();
            }

        }
        mHandler.sendMessage(msg);
    }

    @Override
    protected ResponseBean doInBackground(String... params) {
        // Only the first argument is read, so execute must be given the raw JSON response string.
        String result = params[0];
        Helper.logv("111:" + result);
        // Parsing happens here on the worker thread, so onPostExecute only reads fields of the
        // parsed bean.
        return gson.fromJson(result, new TypeToken<ResponseBean>() {
        }.getType());
    }
}
