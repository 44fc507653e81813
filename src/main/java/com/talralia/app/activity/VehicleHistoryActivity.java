/*
 * Shows the history page of one vehicle, received as the serialized "vehicleInfo" extra. The page
 * uses the vehicle name as its title, a drawable as the image and HTML text from a raw resource,
 * both looked up by the names the vehicle stores. When both stored names are "history", it only
 * shows a "collecting" toast. The action button goes back to VehicleItemActivity with the same
 * vehicle and finishes this page. A swipe on the sliding layout also finishes it.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.utils.ActivityCollector;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.FileUtils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.SildingFinishLayout.OnSildingFinishListener;

public class VehicleHistoryActivity extends BaseLocalActivity implements
		OnClickListener {

	private final String TAG = VehicleHistoryActivity.class.getSimpleName();

	private Context context = this;

	private VehicleInfo vehicleInfo;

	private TextView title_model;
	private Button action_model, back_model;

	private ImageView history_img;
	private TextView history_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehicle_history);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.vehicle_history_layout);

		Bitmap bmp = BitmapUtil.ReadBitmapById(VehicleHistoryActivity.this,
				R.drawable.param_info_bg, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						VehicleHistoryActivity.this.finish();
					}
				});

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

		// Read before initView, which dereferences vehicleInfo for the title and resource names.
		vehicleInfo = (VehicleInfo) getIntent().getSerializableExtra(
				"vehicleInfo");
		initView();
	}

	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText(vehicleInfo.getVehicleName());
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setText("游戏资料");
		action_model.setOnClickListener(this);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		// Both fields equal to "history" mark a vehicle without history content; in that case
		// history_img and history_text are never looked up or filled.
		if("history".equals(vehicleInfo.getVechicleHistoryText())
				&& "history".equals(vehicleInfo.getVechicleHistoryImg())) {
			ViewUtil.showToast(context, vehicleInfo.getVehicleName()+"历史资料正在收集中...");
		} else {
			history_img = (ImageView) findViewById(R.id.history_img);
			// getIdentifier resolves the stored name to a drawable id in this app's package at
			// runtime.
			history_img
					.setBackgroundResource(context.getResources().getIdentifier(
							vehicleInfo.getVechicleHistoryImg(), "drawable",
							context.getPackageName()));
			history_text = (TextView) findViewById(R.id.history_text);
			// The text resource is found the same way under "raw", loaded as a string, then
			// rendered with Html.fromHtml so its markup shows as formatted text.
			String text = FileUtils
					.loadLocalRawFile(
							context,
							context.getResources().getIdentifier(
									vehicleInfo.getVechicleHistoryText(), "raw",
									context.getPackageName()));
			history_text.setText(Html.fromHtml(text));
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model:
			// The same extra key is reused so VehicleItemActivity receives the same vehicle.
			Intent intent = new Intent(context, VehicleItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("vehicleInfo", vehicleInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			// Finishing here replaces this page with the item page instead of stacking a second
			// one on top.
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 退出activity时，从管理容器中移除
    	ActivityCollector.removeActivity(this);
	}
}
