/*
 * Shows a filterable list of vehicles and opens a detail page for the one tapped. Two radio groups
 * each set one filter key, nationality or type. Each change passes both keys to
 * VehicleInfoUtils.getVehicleList and refills the shared vehicleList that the VehicleListAdapter
 * displays. A tapped row's VehicleInfo travels to VehicleItemActivity as a serialized extra. The
 * screen closes when the user swipes the sliding layout. In onCreate, the handler and the views
 * from initView must exist before initData runs, because initData uses both.
 */
package com.talralia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.talralia.app.adpter.VehicleListAdapter;
import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.utils.ActivityCollector;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.VehicleInfoUtils;
import com.talralia.app.view.SildingFinishLayout;
import com.talralia.app.view.SildingFinishLayout.OnSildingFinishListener;

import java.util.ArrayList;

public class VehicleActivity extends BaseLocalActivity implements
		OnClickListener, OnCheckedChangeListener, OnItemClickListener {

	private final String TAG = VehicleActivity.class.getSimpleName();

	private Context context = this;

	private TextView title_model;
	private Button action_model, back_model;

	private RadioGroup vehicle_info_nationality, vehicle_info_type;

	private RadioButton vehicle_info_all, vehicle_info_cn, vehicle_info_us,
			vehicle_info_eu, vehicle_info_ru, vehicle_info_me, vehicle_type_all,
			vehicle_main_tank, vehicle_scout_car, vehicle_fire_support;

	private ListView listView;
	private VehicleListAdapter vehicleListAdapter;
	/**
	 * Shared by the adapter and onItemClick, so a row position indexes straight into it; it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<VehicleInfo> vehicleList = new ArrayList<VehicleInfo>();

	/**
	 * Filter keys passed as given to getVehicleList; both start as "all" and only onCheckedChanged
	 * changes them.
	 */
	private String vehicleNationality = "all";
	private String vehicleType = "all";

	/**
	 * Created on the main thread in onCreate and used to post adapter refreshes to that thread's
	 * queue.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehicle_data);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.vehicle_data_layout);

		// window_width and window_height come from the base activity, so the background bitmap is
		// read at the window's size.
		Bitmap bmp = BitmapUtil.ReadBitmapById(VehicleActivity.this,
				R.drawable.vehicle_bg, window_width, window_height);
		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {
					@Override
					public void onSildingFinish() {
						VehicleActivity.this.finish();
					}
				});

		// Created before initData and before any listener can fire, since the refresh branches
		// post to it.
		handler = new Handler();
		initView();
		initData();

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText("载具资料库");
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setVisibility(View.GONE);
		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		vehicle_info_nationality = (RadioGroup) findViewById(R.id.vehicle_info_nationality);
		vehicle_info_type = (RadioGroup) findViewById(R.id.vehicle_info_type);
		vehicle_info_all = (RadioButton) findViewById(R.id.vehicle_info_all);
		vehicle_info_cn = (RadioButton) findViewById(R.id.vehicle_info_cn);
		vehicle_info_us = (RadioButton) findViewById(R.id.vehicle_info_us);
		vehicle_type_all = (RadioButton) findViewById(R.id.vehicle_type_all);
		vehicle_main_tank = (RadioButton) findViewById(R.id.vehicle_main_tank);
		vehicle_scout_car = (RadioButton) findViewById(R.id.vehicle_scout_car);
		vehicle_fire_support = (RadioButton) findViewById(R.id.vehicle_fire_support);

		listView = (ListView) findViewById(R.id.vehicle_info_list);

		vehicle_info_nationality.setOnCheckedChangeListener(this);
		vehicle_info_type.setOnCheckedChangeListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化ListView数据
	 */
	private void initData() {
		// Cleared first so the fetched list replaces the old rows instead of being appended to
		// them.
		if (vehicleList != null) {
			vehicleList.clear();
		}
		vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
				vehicleNationality, vehicleType));

		// On the first call from onCreate the adapter is still null, so nothing is posted and only
		// the new adapter is attached below.
		if (vehicleListAdapter != null) {
			handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					vehicleListAdapter.notifyDataSetChanged();
				}
			});
		}
		// A fresh adapter is built over the same list object and attached, so the list redraws
		// from the current contents.
		vehicleListAdapter = new VehicleListAdapter(context, vehicleList);
		listView.setAdapter(vehicleListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.back_model:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 国家载具
		if (checkedId == R.id.vehicle_info_all) {
			vehicleNationality = "all";
			vehicle_info_all.setBackgroundResource(R.drawable.all_down);
			vehicle_info_cn.setBackgroundResource(R.drawable.cn_up);
			vehicle_info_us.setBackgroundResource(R.drawable.us_up);
			// The "all" branches go through initData and attach a new adapter; the other branches
			// refill the list in place and post notifyDataSetChanged to the existing adapter.
			initData();
		}
		if (checkedId == R.id.vehicle_info_cn) {
			vehicleNationality = "cn";
			vehicle_info_all.setBackgroundResource(R.drawable.all_up);
			vehicle_info_cn.setBackgroundResource(R.drawable.cn_down);
			vehicle_info_us.setBackgroundResource(R.drawable.us_up);
			if (vehicleList != null) {
				vehicleList.clear();
			}
			vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
					vehicleNationality, vehicleType));

			if (vehicleListAdapter != null) {
				// Posting to the front of the queue runs the refresh ahead of other messages
				// already waiting on the main looper.
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						vehicleListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		if (checkedId == R.id.vehicle_info_us) {
			vehicleNationality = "us";
			vehicle_info_all.setBackgroundResource(R.drawable.all_up);
			vehicle_info_cn.setBackgroundResource(R.drawable.cn_up);
			vehicle_info_us.setBackgroundResource(R.drawable.us_down);
			if (vehicleList != null) {
				vehicleList.clear();
			}
			vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
					vehicleNationality, vehicleType));

			if (vehicleListAdapter != null) {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						vehicleListAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		// 载具类型
		if (checkedId == R.id.vehicle_type_all) {
			vehicleType = "all";
			vehicle_type_all.setBackgroundResource(R.drawable.all_type_down);
			vehicle_main_tank.setBackgroundResource(R.drawable.main_tank_up);
			vehicle_scout_car.setBackgroundResource(R.drawable.scout_car_up);
			vehicle_fire_support.setBackgroundResource(R.drawable.fire_support_up);
			initData();
		}
		if (checkedId == R.id.vehicle_main_tank) {
			// The type keys "a", "b" and "c" are passed to getVehicleList exactly as written here.
			vehicleType = "a";
			vehicle_type_all.setBackgroundResource(R.drawable.all_type_up);
			vehicle_main_tank.setBackgroundResource(R.drawable.main_tank_down);
			vehicle_scout_car.setBackgroundResource(R.drawable.scout_car_up);
			vehicle_fire_support.setBackgroundResource(R.drawable.fire_support_up);
			if (vehicleList != null) {
				vehicleList.clear();
			}
			vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
					vehicleNationality, vehicleType));
			if (vehicleListAdapter != null) {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						vehicleListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		if (checkedId == R.id.vehicle_scout_car) {
			vehicleType = "b";
			vehicle_type_all.setBackgroundResource(R.drawable.all_type_up);
			vehicle_main_tank.setBackgroundResource(R.drawable.main_tank_up);
			vehicle_scout_car.setBackgroundResource(R.drawable.scout_car_down);
			vehicle_fire_support.setBackgroundResource(R.drawable.fire_support_up);
			if (vehicleList != null) {
				vehicleList.clear();
			}
			vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
					vehicleNationality, vehicleType));
			if (vehicleListAdapter != null) {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						vehicleListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		if (checkedId == R.id.vehicle_fire_support) {
			vehicleType = "c";
			vehicle_type_all.setBackgroundResource(R.drawable.all_type_up);
			vehicle_main_tank.setBackgroundResource(R.drawable.main_tank_up);
			vehicle_scout_car.setBackgroundResource(R.drawable.scout_car_up);
			vehicle_fire_support.setBackgroundResource(R.drawable.fire_support_down);
			if (vehicleList != null) {
				vehicleList.clear();
			}
			vehicleList.addAll(VehicleInfoUtils.getVehicleList(context,
					vehicleNationality, vehicleType));
			if (vehicleListAdapter != null) {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						vehicleListAdapter.notifyDataSetChanged();
					}
				});
			}
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position comes from the ListView and indexes vehicleList, so the list must match what
		// the adapter currently shows.
		VehicleInfo vehicleInfo = vehicleList.get(position);
		Intent intent = new Intent(context, VehicleItemActivity.class);
		Bundle bundle = new Bundle();
		// The key "vehicleInfo" must match the name the receiving activity reads, as
		// VehicleHistoryActivity does with getSerializableExtra.
		bundle.putSerializable("vehicleInfo", vehicleInfo);
		intent.putExtras(bundle);
		((Activity) context).startActivity(intent);
		// Must be called right after startActivity so the slide-in-from-right animation applies to
		// this transition.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 退出activity时，从管理容器中移除
    	ActivityCollector.removeActivity(this);
	}
}
