/*
 * Runs a food additional-info request off the main thread and reports the outcome to a Handler as
 * one Message. doInBackground passes the first two execute arguments to NetClient and parses the
 * returned JSON into a ResponseBean with Gson. onPostExecute then maps a null bean or the bean's
 * state string to a message type, attaching the result content for the states that carry text, and
 * sends the message to the handler given to the constructor.
 */
package com.garrovo.zhihuiyan.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrovo.android.AppString;
import com.garrovo.android.ResponseBean;
import com.garrovo.zhihuiyan.util.NetClient;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GetFoodAdditionalInfo extends AsyncTask<String, Void, ResponseBean> {
    private Handler mHandler;
    private Gson gson;

    public GetFoodAdditionalInfo(Handler handler, Context context) {
        gson = new Gson();
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(ResponseBean bean) {
        super.onPostExecute(bean);
        // A fresh Message per result; for a null bean or the "NULL" state obj stays null, so
        // receivers must not read obj for those types.
        Message msg = new Message();
        if (bean == null) {
            msg.what = AppString.TYPE_ERROR;
        } else {
            // A state of "0" means success and sends TYPE_TEXT with the result content. Any state
            // not listed here leaves what at TYPE_ERROR, the same as a null response.
            if (bean.getState().equals("0")) {
                msg.what = AppString.TYPE_TEXT;
                msg.obj = bean.getResult().getContent();
            } else if (bean.getState().equals("NULL")) {
                msg.what = AppString.TYPE_NULL;
            } else if (bean.getState().equals("ERROR000001")) {
                msg.what = AppString.TYPE_POP_MSG;
                msg.obj = bean.getResult().getContent();
            } else if (bean.getState().equals("ERROR000002") || bean.getState().equals("ERROR000004")) {
                msg.what = AppString.TYPE_POP_MSG;
                msg.obj = bean.getResult().getContent();
            } else if (bean.getState().equals("ERROR000003")) {
                // This state sends its content under the link-in-new-window type instead of as
                // text.
                msg.what = AppString.TYPE_LINK_NEW_WINDOW;
                msg.obj = bean.getResult().getContent();
            }

        }
        mHandler.sendMessage(msg);
    }

    @Override
    protected ResponseBean doInBackground(String... strings) {
        try {
            // execute must be given at least two strings; with fewer, strings[1] throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            String jsonData = NetClient.getFoodadditionalinfo(strings[0], strings[1]);
            // The anonymous TypeToken subclass supplies the full ResponseBean type to Gson.
            return gson.fromJson(jsonData, new TypeToken<ResponseBean>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // A network or XML parse error returns null, which onPostExecute reports as TYPE_ERROR.
        return null;
    }
}
