/*
 * Bottom sheet with three picture choices. Each button click is passed to a single listener along
 * with its position. The popup does not close itself on a click, so the listener decides when to
 * call dismissPopupWindow, including for the cancel choice.
 */
package com.garrovo.zhihuiyan.photo;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garrovo.zhihuiyan.R;

/**
 * 选择图片弹窗
 * Positions passed to the listener: 0 拍照, 1 相册, 2 取消.
 */
public class SelectPicturePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Set this before the popup is shown, because onClick calls it with no null check.
     */
    private OnSelectedListener mOnSelectedListener;

    public SelectPicturePopupWindow(Activity activity) {
        super(activity);
        // The view is inflated with no parent, so the layout's root size attributes are replaced
        // by the setWidth and setHeight calls below.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_select_picture, null);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.pick_photo).setOnClickListener(this);
        view.findViewById(R.id.cancel_select).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events, such as back, while it is open.
        setFocusable(true);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.mOnSelectedListener = listener;
    }

    /**
     * Shows the popup along the bottom of the activity's window.
     */
    public void showPopupWindow(Activity activity) {
        // The decor view is only an anchor that supplies the window token. Bottom gravity with
        // offsets 0,0 keeps the sheet flush with the screen's lower edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopupWindow() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.take_photo:
                mOnSelectedListener.OnSelected(v, 0);
                break;
            case R.id.pick_photo:
                mOnSelectedListener.OnSelected(v, 1);
                break;
            case R.id.cancel_select:
                mOnSelectedListener.OnSelected(v, 2);
                break;
        }
    }

    public interface OnSelectedListener {
        void OnSelected(View v, int position);
    }
}
