/*
 * Shows a prize voucher passed in as the serializable "GetSweepstake" extra. Text fields show
 * event, notice, market, trophy, remark and use date, along with a status of unredeemed, redeemed
 * or expired. A barcode image is encoded from the data's GM string by a Handler message sent
 * shortly after setup, so the image is drawn once the text fields are filled.
 */
package com.garrovo.zhihuiyan.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.encoder.GM_Encoder;
import com.garrovo.zhihuiyan.R;
import com.garrovo.zhihuiyan.entity.GetSweepstake;
import com.garrovo.zhihuiyan.util.Helper;

/**
 * 编码结果
 */

public class TGMResultActivity extends BaseActivity {
	private Bitmap barcode_bmp;
	private ImageView mImageView;
	private GetSweepstake mGetSweepstake;
	private TextView tvEventName;
	private TextView tvNotice;
	private TextView tvAddress;
	private TextView tvRemark;
	private TextView tvTime;
	private TextView tvWinnerScaned;

	private TextView tvTrophyName;
	private TextView tvMaketName;

	/**
	 * Message 1 encodes the GM string with fixed encoder settings, shows the bitmap and releases
	 * the encoder; other message codes are ignored.
	 */
	Handler myHandler = new  Handler() {
		public void  handleMessage(Message msg) {
			switch (msg.what)   {
				case 1:
					GM_Encoder enc = new GM_Encoder();
					enc.create();
					enc.set_encode_ver(2);
					enc.set_min_ecl(3);
					enc.set_module_size(10);     // module size
					enc.set_qz_size(10);       // quiet zone size
					String data = mGetSweepstake.getData().getGM();
					barcode_bmp = enc.encode(data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImageView.setImageBitmap(barcode_bmp);
						}
					});
					enc.destroy();
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void setContentViewLayout() {
		super.setContentViewLayout();
		setContentView(R.layout.activity_tgmresult);
	}

	@Override
	protected void onAfterCreate() {
		super.onAfterCreate();
		mGetSweepstake = (GetSweepstake) getIntent().getSerializableExtra("GetSweepstake");
		setActionBarTitle(getResources().getString(R.string.resultinfo));
		tvEventName = findViewById(R.id.tv_event_ame);
		tvNotice = findViewById(R.id.tv_notice);
		tvRemark = findViewById(R.id.tv_remark);
		tvTime = findViewById(R.id.tv_time);
		tvWinnerScaned = findViewById(R.id.tv_winner_is_scaned);
		tvTrophyName = findViewById(R.id.tv_trophy_name);
		tvMaketName = findViewById(R.id.tv_maket_name);
		tvAddress = findViewById(R.id.tv_address);
		mImageView = findViewById(R.id.img_canvas);
		// Each address entry appends "EAName(CityAddress)" with no separator between entries; a
		// null list leaves the text empty.
		String address = "";
		if (mGetSweepstake.getData().getAddrs() != null) {
			for (int i = 0; i < mGetSweepstake.getData().getAddrs().size(); i++) {
				address = address + mGetSweepstake.getData().getAddrs().get(i).getEAName() + "(" + mGetSweepstake.getData().getAddrs()
						.get(i).getCity() + mGetSweepstake.getData().getAddrs().get(i).getAddress() + ")";
			}
		}

		// The 10 ms delay lets onAfterCreate finish filling the text views before the encoding
		// runs.
		myHandler.sendEmptyMessageDelayed(1, 10);
		// A use date stays valid until 23:59:59 of that day. After that the status reads 已过期
		// regardless of redemption; before it, isWinnerScaned 0 shows 未兑奖 and any other value
		// shows 已兑奖.
		if (Helper.dateToStamp(mGetSweepstake.getData().getUseDate() + " 23:59:59") > System.currentTimeMillis()) {
			tvWinnerScaned.setText(mGetSweepstake.getData().getIsWinnerScaned() == 0 ? "未兑奖" : "已兑奖");
		} else {
			tvWinnerScaned.setText("已过期");
		}
		tvEventName.setText(mGetSweepstake.getData().getEventName());
		tvNotice.setText(mGetSweepstake.getData().getNotice());
		tvMaketName.setText(mGetSweepstake.getData().getMaketName());
		tvTrophyName.setText(mGetSweepstake.getData().getTrophyName());
		tvRemark.setText(mGetSweepstake.getData().getRemark());
		tvTime.setText(mGetSweepstake.getData().getUseDate());
		tvAddress.setText(address);
	}
}
