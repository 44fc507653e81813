/*
 * Shows the data-center screen: a full-window background on a layout that finishes the activity
 * when it reports a sliding gesture, a title bar where only the back button acts, and two image
 * entries. Tapping one entry opens a popup of guide choices anchored at that image. Tapping the
 * other slides in VehicleActivity. On destruction the activity removes itself from
 * ActivityCollector.
 */
package com.talralia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.app.utils.ActivityCollector;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.view.PopupNewbieGuideSelect;
import com.talralia.app.view.SildingFinishLayout;

/**
 * 资料中心
 */
public class GameInfoActivity extends BaseLocalActivity implements View.OnClickListener {

	private final String TAG = GameInfoActivity.class.getSimpleName();
	private Context context = this;
	private Button back_model;
	private Button action_model;
	private TextView title_model;
	private ImageView vehicle_id;
	private ImageView newbie_guide_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView adds content, because Android
		// rejects feature requests made after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_game_info);
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.game_info_layout);
		// The background is decoded with window_width and window_height from the base class as
		// bounds, so the bitmap is sized to the screen and not to the full resource.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.game_info_bg, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				GameInfoActivity.this.finish();
			}
		});
		// The layout is its own touch view, so a swipe anywhere on the screen can trigger the
		// finish listener.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		
		initView();
	}
	
	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("资料中心");
		
		action_model = (Button) findViewById(R.id.action_model);
		// This screen has no right-hand action, so the shared title bar's action button is taken
		// out of layout.
		action_model.setVisibility(View.GONE);
		
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);
		
		vehicle_id              = (ImageView) findViewById(R.id.vehicle_id);
		newbie_guide_id      = (ImageView) findViewById(R.id.newbie_guide_id);
		
		vehicle_id.setOnClickListener(this);
		newbie_guide_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.newbie_guide_id:
			new PopupNewbieGuideSelect(context, v).showWindow();
			break;
		case R.id.vehicle_id:
			Intent intent = new Intent(context, VehicleActivity.class);
			startActivity(intent);
			// This must follow startActivity directly so the new screen slides in from the right
			// while this one slides out to the left.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.back_model:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
	
}
