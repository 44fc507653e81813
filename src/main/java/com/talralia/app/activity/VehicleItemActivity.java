/*
 * Shows one vehicle's detail page. The launching intent supplies the title, grade range and
 * picture, and a cached or freshly parsed part file supplies five part lists plus a vehicle list.
 * onCreate binds every view, loads the lists, then calls defaultValue. defaultValue picks the
 * selected entry of each list by index and fills two stat columns: one of absolute values, and one
 * of differences against the index-0 parts. The part info icons open a shared popup list whose
 * item clicks change one index and refresh both columns, while the grade switch moves every index
 * to the last entry or back to 0.
 */
package com.talralia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talralia.app.adpter.vehiclepart.BarrelListAdapter;
import com.talralia.app.adpter.vehiclepart.BodyListAdapter;
import com.talralia.app.adpter.vehiclepart.EngineListAdapter;
import com.talralia.app.adpter.vehiclepart.TrackListAdapter;
import com.talralia.app.adpter.vehiclepart.TurretListAdapter;
import com.talralia.app.cache.CacheUtil;
import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.entity.vehicle_.Vehicle;
import com.talralia.app.entity.vehicle_.VehicleBarrel;
import com.talralia.app.entity.vehicle_.VehicleBody;
import com.talralia.app.entity.vehicle_.VehicleEngine;
import com.talralia.app.entity.vehicle_.VehicleTrack;
import com.talralia.app.entity.vehicle_.VehicleTurret;
import com.talralia.app.utils.ActivityCollector;
import com.talralia.app.utils.BitmapUtil;
import com.talralia.app.utils.ParserVehicleUtils;
import com.talralia.app.utils.Utils;
import com.talralia.app.utils.VehicleGradeDataValueUtil;
import com.talralia.app.utils.VehicleGradeDifferenceValueUtil;
import com.talralia.app.utils.VehicleInfoUtils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.SildingFinishLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so every button and info icon registered in initView is
 * handled by the single onClick switch further down.
 */
public class VehicleItemActivity extends BaseLocalActivity implements View.OnClickListener {

	private final String TAG = VehicleItemActivity.class.getSimpleName();
	/**
	 * Holds the activity itself so anonymous listeners and resource lookups can reach it without
	 * qualifying this.
	 */
	private Context context = this;

	private TextView title_model;
	private Button back_model;
	private Button action_model;
	/**
	 * Header views, filled once in initView from vehicleInfo and not changed by any later
	 * selection.
	 */
	private ImageView vehicle_image;
	private ImageView right_v;
	private ImageView left_v;
	private TextView vehicle_value;
	private Button vehicle_weakness;
	/**
	 * Toggles all indices between the first and last entries of their lists; see onClick.
	 */
	private Button vehicle_grade_switch;
	/**
	 * The five part pictures, and the five part names further down, are rewritten by defaultValue
	 * whenever a selection changes.
	 */
	private ImageView vehicle_barrel_img;
	private ImageView vehicle_turret_img;
	private ImageView vehicle_body_img;
	private ImageView vehicle_engine_img;
	private ImageView vehicle_track_img;
	private TextView vehicle_gen_value;
	private TextView vehicle_barrel_value;
	private TextView vehicle_reactive_armor_value;
	/**
	 * Info icons that open the part popup; onClick maps each one to one of the VEHICLE_* type
	 * strings.
	 */
	private ImageView vehicle_barrel_info;
	private ImageView vehicle_turret_info;
	private ImageView vehicle_body_info;
	private ImageView vehicle_engine_info;
	private ImageView vehicle_track_info;
	/**
	 * True while the switch is in its starting state with every index at 0; the next press moves
	 * all indices to the last entry and sets this false.
	 */
	private boolean vehicleGradeSwitchFlag = true;

	private TextView vehicle_barrel_name;
	private TextView vehicle_turret_name;
	private TextView vehicle_body_name;
	private TextView vehicle_engine_name;
	private TextView vehicle_track_name;

	/**
	 * Absolute-value column: each view shows one stat of the current selection. They are bound in
	 * initValue() and filled in initValue(parts).
	 */
	private TextView minAttack;
	private TextView maxAttack;
	private TextView precision;
	private TextView piercing;
	private TextView effRange;
	private TextView range;
	private TextView attackInterval;
	private TextView clipCapacity;
	private TextView reloadTime;
	private TextView damageRange;
	private TextView weaponPitchSpeed;
	private TextView crossShrinkSpeed;
	private TextView crossScaleByFire;
	private TextView hiddenByFireRatio;
	private TextView reactiveArmorHandNum;
	private TextView health;
	private TextView armor;
	private TextView crossScaleInterval;
	private TextView crossScaleByMove;
	private TextView weaponYawSpeed;
	private TextView weaponPitchInterval;
	private TextView spotValue;
	private TextView spotMaxScope;
	private TextView spotMinScope;
	private TextView hiddenValue;
	private TextView hiddenByMove;
	private TextView chassisMass;
	private TextView maxSpeed;
	private TextView accelerate;
	private TextView fireRate;
	private TextView trackDamageValue;
	private TextView trackDestroyValue;
	/**
	 * Difference column: the same stats, each in a view whose name ends in an underscore. They are
	 * bound in initValue_() and filled from VehicleGradeDifferenceValueUtil against the index-0
	 * parts.
	 */
	private TextView minAttack_;
	private TextView maxAttack_;
	private TextView precision_;
	private TextView piercing_;
	private TextView effRange_;
	private TextView range_;
	private TextView attackInterval_;
	private TextView clipCapacity_;
	private TextView reloadTime_;
	private TextView damageRange_;
	private TextView weaponPitchSpeed_;
	private TextView crossShrinkSpeed_;
	private TextView crossScaleByFire_;
	private TextView hiddenByFireRatio_;
	private TextView reactiveArmorHandNum_;
	private TextView health_;
	private TextView armor_;
	private TextView crossScaleInterval_;
	private TextView crossScaleByMove_;
	private TextView weaponYawSpeed_;
	private TextView weaponPitchInterval_;
	private TextView spotValue_;
	private TextView spotMaxScope_;
	private TextView spotMinScope_;
	private TextView hiddenValue_;
	private TextView hiddenByMove_;
	private TextView chassisMass_;
	private TextView maxSpeed_;
	private TextView accelerate_;
	private TextView fireRate_;
	private TextView trackDamageValue_;
	private TextView trackDestroyValue_;

	/**
	 * Entry 0 of each part list, reassigned on every defaultValue(int...) call. initValue_(parts)
	 * compares the selection against these, so they must be set before it runs.
	 */
	private VehicleBarrel defaultVehicleBarrel;
	private VehicleTurret defaultVehicleTurret;
	private VehicleBody defaultVehicleBody;
	private VehicleEngine defaultVehicleEngine;
	private VehicleTrack defaultVehicleTrack;

	/**
	 * Read from the launching intent; its part file name serves both as the cache key and as the
	 * raw resource name parsed in initPartData.
	 */
	private VehicleInfo vehicleInfo;
	/**
	 * Start empty and are replaced by the lists found in the parsed map; if that load throws, they
	 * stay empty.
	 */
	private List<VehicleBarrel> listVehicleBarrel = new ArrayList<VehicleBarrel>();
	private List<VehicleTurret> listVehicleTurret = new ArrayList<VehicleTurret>();
	private List<VehicleBody> listVehicleBody = new ArrayList<VehicleBody>();
	private List<VehicleEngine> listVehicleEngine = new ArrayList<VehicleEngine>();
	private List<VehicleTrack> listVehicleTrack = new ArrayList<VehicleTrack>();
	/**
	 * Vehicle entries chosen by vehicleIndex. Unlike the part lists, it is moved only by the grade
	 * switch, never by the popup.
	 */
	public List<Vehicle> listVehicle = new ArrayList<Vehicle>();
	/**
	 * Built on the first showWindow call and reused for every part type afterwards.
	 */
	private PopupWindow popupWindow;
	private ListView part_list_view;
	private BaseAdapter adapter;
	/**
	 * One list object shared by every adapter that dataChanged creates; it is cleared and refilled
	 * with the chosen part list each time the popup opens.
	 */
	private List<Object> vehicleList = new ArrayList<Object>();
	/**
	 * Current selection per list. Each index must stay below its list's size, because defaultValue
	 * reads every list with get.
	 */
	private int barrelIndex = 0;
	private int turretIndex = 0;
	private int bodyIndex = 0;
	private int engineIndex = 0;
	private int trackIndex = 0;
	private int vehicleIndex = 0;
	/**
	 * Each flag is true while its part sits at index 0. getDefaultGradeFlag ANDs all five and
	 * hands the result to the difference calculation.
	 */
	private boolean barrelGradeFlag = true;
	private boolean turretGradeFlag = true;
	private boolean bodyGradeFlag = true;
	private boolean engineGradeFlag = true;
	private boolean trackGradeFlag = true;

	/**
	 * Created on the main thread in onCreate, so its runnables run on the UI thread; dataChanged
	 * uses it to queue an adapter refresh.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_vehicle_item);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.vehicle_item_layout);

		// Decodes the background through BitmapUtil, passing the inherited window_width and
		// window_height as the target size.
		Bitmap bmp = BitmapUtil.ReadBitmapById(this, R.drawable.vehicle_bg,
				window_width, window_height);

		mSildingFinishLayout.setBackgroundDrawable(new BitmapDrawable(bmp));

		// A completed slide on the layout closes the activity.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						VehicleItemActivity.this.finish();
					}
				});

		handler = new Handler();

		// Read before initView and initPartData, both of which dereference vehicleInfo at once.
		vehicleInfo = (VehicleInfo) this.getIntent().getSerializableExtra(
				"vehicleInfo");

		// Order matters here: views are bound and the lists loaded before defaultValue writes into
		// them. All indices start at 0, so the first screen shows entry 0 of each list and a
		// difference column computed with every grade flag true.
		initView();
		initPartData();
		initValue();
		initValue_();
		defaultValue(barrelIndex, turretIndex, bodyIndex, engineIndex,
				trackIndex, vehicleIndex);
		// Registers the layout itself as the view whose touches drive the slide-to-finish gesture.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
	}

	/**
	 * 默认值加载
	 **/
	private void defaultValue(int barrelIndex, int turretIndex, int bodyIndex,
			int engineIndex, int trackIndex, int vehicleIndex) {

		// The parameters shadow the index fields of the same names. Every list needs at least one
		// entry, because get(0) runs on each list; an empty list throws before any view is
		// touched.
		defaultVehicleBarrel = listVehicleBarrel.get(0);
		defaultVehicleTurret = listVehicleTurret.get(0);
		defaultVehicleBody = listVehicleBody.get(0);
		defaultVehicleEngine = listVehicleEngine.get(0);
		defaultVehicleTrack = listVehicleTrack.get(0);

		// Example: with barrelIndex 2 and three barrels, the third barrel is shown, while the
		// difference column still compares it with the first.
		VehicleBarrel selectedVehicleBarrel = listVehicleBarrel.get(barrelIndex);
		VehicleTurret selectedVehicleTurret = listVehicleTurret.get(turretIndex);
		VehicleBody selectedVehicleBody = listVehicleBody.get(bodyIndex);
		VehicleEngine selectedVehicleEngine = listVehicleEngine.get(engineIndex);
		VehicleTrack selectedVehicleTrack = listVehicleTrack.get(trackIndex);
		Vehicle selectedVehicle = listVehicle.get(vehicleIndex);

		String vehicleBarrelImg = selectedVehicleBarrel.getPartImg();
		String vehicleTurretImg = selectedVehicleTurret.getPartImg();
		String vehicleBodyImg = selectedVehicleBody.getPartImg();
		String vehicleEngineImg = selectedVehicleEngine.getPartImg();
		String vehicleTrackImg = selectedVehicleTrack.getPartImg();

		// Each part's image name is resolved to a drawable id at run time. A name with no matching
		// drawable gives id 0, which clears that image's background.
		vehicle_barrel_img.setBackgroundResource(context.getResources()
				.getIdentifier(vehicleBarrelImg, "drawable",
						context.getPackageName()));
		vehicle_turret_img.setBackgroundResource(context.getResources()
				.getIdentifier(vehicleTurretImg, "drawable",
						context.getPackageName()));
		vehicle_body_img.setBackgroundResource(context.getResources()
				.getIdentifier(vehicleBodyImg, "drawable",
						context.getPackageName()));
		vehicle_engine_img.setBackgroundResource(context.getResources()
				.getIdentifier(vehicleEngineImg, "drawable",
						context.getPackageName()));
		vehicle_track_img.setBackgroundResource(context.getResources()
				.getIdentifier(vehicleTrackImg, "drawable",
						context.getPackageName()));

		vehicle_barrel_name.setText(selectedVehicleBarrel.getShapeTextName());
		vehicle_turret_name.setText(selectedVehicleTurret.getShapeTextName());
		vehicle_body_name.setText(selectedVehicleBody.getShapeTextName());
		vehicle_engine_name.setText(selectedVehicleEngine.getShapeTextName());
		vehicle_track_name.setText(selectedVehicleTrack.getShapeTextName());

		// Passes the resolved objects to the overload below, which fills both stat columns; the
		// default fields above must already be set for its difference half.
		defaultValue(selectedVehicleBarrel, selectedVehicleTurret,
				selectedVehicleBody, selectedVehicleEngine,
				selectedVehicleTrack, selectedVehicle);
	}

	/**
	 * Writes the absolute column first and the difference column second; both receive the same
	 * selected parts.
	 */
	private void defaultValue(VehicleBarrel vehicleBarrel,
			VehicleTurret vehicleTurret, VehicleBody vehicleBody,
			VehicleEngine vehicleEngine, VehicleTrack vehicleTrack,
			Vehicle vehicle) {
		initValue(vehicleBarrel, vehicleTurret, vehicleBody, vehicleEngine,
				vehicleTrack, vehicle);
		initValue_(vehicleBarrel, vehicleTurret, vehicleBody, vehicleEngine,
				vehicleTrack, vehicle);
	}

	/**
	 * 轮廓信息
	 **/
	private void initValue(VehicleBarrel vehicleBarrel,
			VehicleTurret vehicleTurret, VehicleBody vehicleBody,
			VehicleEngine vehicleEngine, VehicleTrack vehicleTrack,
			Vehicle vehicle) {
		// The barrel type and generation labels come straight from the selection and have no
		// difference counterpart.
		vehicle_barrel_value.setText(vehicleBarrel.getBarrelType());

		// One helper instance computes every displayed value from the six selected entries, and
		// each of its getters returns text set directly on a view.
		VehicleGradeDataValueUtil vehicleGradeDataValue = new VehicleGradeDataValueUtil(
				vehicleBarrel, vehicleTurret, vehicleBody, vehicleEngine,
				vehicleTrack, vehicle);
		vehicle_gen_value.setText(vehicleGradeDataValue.getGen());
		// The reactive armor count arrives as text; it is trimmed and parsed by Utils.getIntValue
		// before the sign test. For example, " 2 " becomes 2 and shows the label.
		int reactiveArmorHandNumV = Utils
				.getIntValue(vehicleGradeDataValue.reactiveArmorHandNum()
						.trim());
		// The reactive-armor label is shown only for a positive count. INVISIBLE keeps the label's
		// space, so the layout does not shift when the label is hidden.
		if (reactiveArmorHandNumV > 0) {
			vehicle_reactive_armor_value.setVisibility(View.VISIBLE);
			vehicle_reactive_armor_value.setText("反应装甲");
		} else {
			vehicle_reactive_armor_value.setVisibility(View.INVISIBLE);
		}

		minAttack.setText(vehicleGradeDataValue.minAttack());
		maxAttack.setText(vehicleGradeDataValue.maxAttack());
		piercing.setText(vehicleGradeDataValue.piercing());
		precision.setText(vehicleGradeDataValue.precision());
		range.setText(vehicleGradeDataValue.range());
		effRange.setText(vehicleGradeDataValue.effRange());
		attackInterval.setText(vehicleGradeDataValue.attackInterval());
		clipCapacity.setText(vehicleGradeDataValue.clipCapacity());
		reloadTime.setText(vehicleGradeDataValue.reloadTime());
		damageRange.setText(vehicleGradeDataValue.damageRange());
		weaponPitchSpeed.setText(vehicleGradeDataValue.weaponPitchSpeed());
		crossShrinkSpeed.setText(vehicleGradeDataValue.crossShrinkSpeed());
		crossScaleByFire.setText(vehicleGradeDataValue.crossScaleByFire());
		hiddenByFireRatio
				.setText(vehicleGradeDataValue.hiddenByFireRatio());
		// The same reactive armor text is also shown in the stats column, without the trim.
		reactiveArmorHandNum.setText(vehicleGradeDataValue
				.reactiveArmorHandNum());
		health.setText(vehicleGradeDataValue.health());
		armor.setText(vehicleGradeDataValue.armor());
		crossScaleInterval.setText(vehicleGradeDataValue.crossScaleInterval());
		crossScaleByMove.setText(vehicleGradeDataValue.crossScaleByMove());
		weaponYawSpeed.setText(vehicleGradeDataValue.weaponYawSpeed());
		weaponPitchInterval.setText(vehicleGradeDataValue
				.weaponPitchInterval());
		spotValue.setText(vehicleGradeDataValue.spotValue());
		spotMaxScope.setText(vehicleGradeDataValue.spotMaxScope());
		spotMinScope.setText(vehicleGradeDataValue.spotMinScope());
		hiddenValue.setText(vehicleGradeDataValue.hiddenValue());
		chassisMass.setText(vehicleGradeDataValue.chassisMass());
		maxSpeed.setText(vehicleGradeDataValue.maxSpeed());
		accelerate.setText(vehicleGradeDataValue.accelerate());
		fireRate.setText(vehicleGradeDataValue.fireRate());
		trackDamageValue.setText(vehicleGradeDataValue
				.trackDamageValue());
		trackDestroyValue.setText(vehicleGradeDataValue
				.trackDestroyValue());
		hiddenByMove.setText(vehicleGradeDataValue.hiddenByMove());
	}

	/**
	 * 轮廓级差
	 **/
	private void initValue_(VehicleBarrel vehicleBarrel,
			VehicleTurret vehicleTurret, VehicleBody vehicleBody,
			VehicleEngine vehicleEngine, VehicleTrack vehicleTrack,
			Vehicle vehicle) {
		// Built from the five selected parts, the five index-0 defaults and the combined grade
		// flag from getDefaultGradeFlag.
		VehicleGradeDifferenceValueUtil vehicleGradeDifferenceValue = new VehicleGradeDifferenceValueUtil(
				vehicleBarrel, vehicleTurret, vehicleBody, vehicleEngine,
				vehicleTrack, defaultVehicleBarrel, defaultVehicleTurret,
				defaultVehicleBody, defaultVehicleEngine, defaultVehicleTrack,
				getDefaultGradeFlag());

		// Every difference view is written on each call, so no value from an earlier selection
		// stays on screen.
		minAttack_
				.setText(vehicleGradeDifferenceValue.minAttack_());
		maxAttack_
				.setText(vehicleGradeDifferenceValue.maxAttack_());
		piercing_
				.setText(vehicleGradeDifferenceValue.piercing_());
		precision_
				.setText(vehicleGradeDifferenceValue.precision_());
		effRange_
				.setText(vehicleGradeDifferenceValue.effRange_());
		range_
				.setText(vehicleGradeDifferenceValue.range_());
		attackInterval_
				.setText(vehicleGradeDifferenceValue
						.attackInterval_());
		clipCapacity_
				.setText(vehicleGradeDifferenceValue.clipCapacity_());
		reloadTime_
				.setText(vehicleGradeDifferenceValue.reloadTime_());
		damageRange_
				.setText(vehicleGradeDifferenceValue.damageRange_());
		weaponPitchSpeed_
				.setText(vehicleGradeDifferenceValue
						.weaponPitchSpeed_());
		crossShrinkSpeed_
				.setText(vehicleGradeDifferenceValue
						.crossShrinkSpeed_());
		crossScaleByFire_
				.setText(vehicleGradeDifferenceValue
						.crossScaleByFire_());
		hiddenByFireRatio_
				.setText(vehicleGradeDifferenceValue
						.hiddenByFireRatio_());
		reactiveArmorHandNum_
				.setText(vehicleGradeDifferenceValue
						.reactiveArmorHandNum_());
		health_
				.setText(vehicleGradeDifferenceValue.health_());
		armor_
				.setText(vehicleGradeDifferenceValue.armor_());
		crossScaleInterval_
				.setText(vehicleGradeDifferenceValue
						.crossScaleInterval_());
		crossScaleByMove_
				.setText(vehicleGradeDifferenceValue
						.crossScaleByMove_());
		weaponYawSpeed_
				.setText(vehicleGradeDifferenceValue
						.weaponYawSpeed_());
		weaponPitchInterval_
				.setText(vehicleGradeDifferenceValue
						.weaponPitchInterval_());
		spotValue_
				.setText(vehicleGradeDifferenceValue.spotValue_());
		spotMaxScope_
				.setText(vehicleGradeDifferenceValue
						.spotMaxScope_());
		spotMinScope_
				.setText(vehicleGradeDifferenceValue
						.spotMinScope_());
		hiddenValue_
				.setText(vehicleGradeDifferenceValue.hiddenValue_());
		chassisMass_
				.setText(vehicleGradeDifferenceValue
						.chassisMass_());
		maxSpeed_
				.setText(vehicleGradeDifferenceValue.maxSpeed_());
		accelerate_
				.setText(vehicleGradeDifferenceValue.accelerate_());
		fireRate_
				.setText(vehicleGradeDifferenceValue.fireRate_());
		trackDamageValue_
				.setText(vehicleGradeDifferenceValue
						.trackDamageValue_());
		trackDestroyValue_
				.setText(vehicleGradeDifferenceValue
						.trackDestroyValue_());
		hiddenByMove_
				.setText(vehicleGradeDifferenceValue.hiddenByMove_());
	}

	/**
	 * 页面控件
	 **/
	private void initView() {
		// The title comes from vehicleInfo and is set only here.
		title_model = (TextView) findViewById(R.id.title_model);
		title_model.setText(vehicleInfo.getVehicleName());

		// The action button opens the history screen; the click is handled in onClick.
		action_model = (Button) findViewById(R.id.action_model);
		action_model.setText("历史资料");
		action_model.setOnClickListener(this);

		back_model = (Button) findViewById(R.id.back_model);
		back_model.setOnClickListener(this);

		vehicle_image = (ImageView) findViewById(R.id.vehicle_image);

		left_v = (ImageView) findViewById(R.id.left_v);
		right_v = (ImageView) findViewById(R.id.right_v);

		vehicle_value = (TextView) findViewById(R.id.vehicle_value);

		// Joins the two grade values with a G suffix: a left value of 3 and a right value of 5
		// give 3G~5G.
		vehicle_value.setText(vehicleInfo.getLeftV() + "G~"
				+ vehicleInfo.getRigthV() + "G");

		// The vehicle picture is looked up by drawable name in the same way as the part pictures.
		vehicle_image
				.setBackgroundResource(context
						.getResources()
						.getIdentifier(vehicleInfo.getVehicleImageV(),
								"drawable", context.getPackageName()));

		// The left and right badges map grade values to drawable ids through VehicleInfoUtils.
		left_v.setBackgroundResource(VehicleInfoUtils
				.vehicleLeftValueLoad(vehicleInfo.getLeftV()));

		right_v.setBackgroundResource(VehicleInfoUtils
				.vehicleRightValueLoad(vehicleInfo.getRigthV()));

		vehicle_weakness = (Button) findViewById(R.id.vehicle_weakness);

		vehicle_grade_switch = (Button) findViewById(R.id.vehicle_grade_switch);

		vehicle_weakness.setOnClickListener(this);

		vehicle_grade_switch.setOnClickListener(this);

		vehicle_gen_value = (TextView) findViewById(R.id.vehicle_gen_value);
		vehicle_barrel_value = (TextView) findViewById(R.id.vehicle_barrel_value);

		vehicle_reactive_armor_value = (TextView) findViewById(R.id.vehicle_reactive_armor_value);
		vehicle_barrel_info = (ImageView) findViewById(R.id.vehicle_barrel_info);
		vehicle_turret_info = (ImageView) findViewById(R.id.vehicle_turret_info);
		vehicle_body_info = (ImageView) findViewById(R.id.vehicle_body_info);
		vehicle_engine_info = (ImageView) findViewById(R.id.vehicle_engine_info);
		vehicle_track_info = (ImageView) findViewById(R.id.vehicle_track_info);
		vehicle_barrel_img = (ImageView) findViewById(R.id.vehicle_barrel_img);
		vehicle_turret_img = (ImageView) findViewById(R.id.vehicle_turret_img);
		vehicle_body_img = (ImageView) findViewById(R.id.vehicle_body_img);
		vehicle_engine_img = (ImageView) findViewById(R.id.vehicle_engine_img);
		vehicle_track_img = (ImageView) findViewById(R.id.vehicle_track_img);

		vehicle_barrel_name = (TextView) findViewById(R.id.vehicle_barrel_name);
		vehicle_turret_name = (TextView) findViewById(R.id.vehicle_turret_name);
		vehicle_body_name = (TextView) findViewById(R.id.vehicle_body_name);
		vehicle_engine_name = (TextView) findViewById(R.id.vehicle_engine_name);
		vehicle_track_name = (TextView) findViewById(R.id.vehicle_track_name);

		// All five info icons share the activity as their listener; onClick tells them apart by
		// view id.
		vehicle_barrel_info.setOnClickListener(this);
		vehicle_turret_info.setOnClickListener(this);
		vehicle_body_info.setOnClickListener(this);
		vehicle_engine_info.setOnClickListener(this);
		vehicle_track_info.setOnClickListener(this);
	}

	/**
	 * 配件信息
	 **/
	private void initPartData() {
		try {
			// The parsed part map is cached under the part file name, so reopening the same
			// vehicle skips parsing. On a cache miss, the raw resource with that name is parsed
			// and the result is stored.
			Map<String, Object> map = (Map<String, Object>) CacheUtil
					.getCacheObject(vehicleInfo.getPartFileName());
			if (map == null) {
				map = ParserVehicleUtils.parserVehiclePart(context, context
						.getResources().getIdentifier(
								vehicleInfo.getPartFileName(), "raw",
								context.getPackageName()));
				CacheUtil.setCacheObject(vehicleInfo.getPartFileName(), map);
			}
			// The map is expected to hold these six keys. A missing key sets the field to null,
			// and defaultValue then fails on that list.
			listVehicleBarrel = (List<VehicleBarrel>) map
					.get("listVehicleBarrel");
			listVehicleTurret = (List<VehicleTurret>) map
					.get("listVehicleTurret");
			listVehicleBody = (List<VehicleBody>) map.get("listVehicleBody");
			listVehicleEngine = (List<VehicleEngine>) map
					.get("listVehicleEngine");
			listVehicleTrack = (List<VehicleTrack>) map.get("listVehicleTrack");
			listVehicle = (List<Vehicle>) map.get("listVehicle");

		} catch (Exception e) {
			// Any failure, including a bad cast or a parse error, is only printed. The lists keep
			// their earlier values, and onCreate continues into defaultValue.
			e.printStackTrace();
		}

	}

	/**
	 * Binds the absolute-value views. It must run before any defaultValue call, because
	 * initValue(parts) writes to each of these fields.
	 */
	private void initValue() {
		minAttack = (TextView) findViewById(R.id.minAttack);
		maxAttack = (TextView) findViewById(R.id.maxAttack);
		piercing = (TextView) findViewById(R.id.piercing);
		precision = (TextView) findViewById(R.id.precision);
		effRange = (TextView) findViewById(R.id.effRange);
		range = (TextView) findViewById(R.id.range);
		attackInterval = (TextView) findViewById(R.id.attackInterval);
		clipCapacity = (TextView) findViewById(R.id.clipCapacity);
		reloadTime = (TextView) findViewById(R.id.reloadTime);
		damageRange = (TextView) findViewById(R.id.damageRange);
		weaponPitchSpeed = (TextView) findViewById(R.id.weaponPitchSpeed);
		crossShrinkSpeed = (TextView) findViewById(R.id.crossShrinkSpeed);
		crossScaleByFire = (TextView) findViewById(R.id.crossScaleByFire);
		hiddenByFireRatio = (TextView) findViewById(R.id.hiddenByFireRatio);
		reactiveArmorHandNum = (TextView) findViewById(R.id.reactiveArmorHandNum);
		health = (TextView) findViewById(R.id.health);
		armor = (TextView) findViewById(R.id.armor);
		crossScaleInterval = (TextView) findViewById(R.id.crossScaleInterval);
		crossScaleByMove = (TextView) findViewById(R.id.crossScaleByMove);
		weaponYawSpeed = (TextView) findViewById(R.id.weaponYawSpeed);
		weaponPitchInterval = (TextView) findViewById(R.id.weaponPitchInterval);
		spotValue = (TextView) findViewById(R.id.spotValue);
		spotMaxScope = (TextView) findViewById(R.id.spotMaxScope);
		spotMinScope = (TextView) findViewById(R.id.spotMinScope);
		hiddenValue = (TextView) findViewById(R.id.hiddenValue);
		chassisMass = (TextView) findViewById(R.id.chassisMass);
		maxSpeed = (TextView) findViewById(R.id.maxSpeed);
		accelerate = (TextView) findViewById(R.id.accelerate);
		fireRate = (TextView) findViewById(R.id.fireRate);
		trackDamageValue = (TextView) findViewById(R.id.trackDamageValue);
		trackDestroyValue = (TextView) findViewById(R.id.trackDestroyValue);
		hiddenByMove = (TextView) findViewById(R.id.hiddenByMove);
	}

	/**
	 * Binds the difference views written by initValue_(parts); like initValue(), it must run
	 * before any defaultValue call.
	 */
	private void initValue_() {
		minAttack_ = (TextView) findViewById(R.id.minAttack_);
		maxAttack_ = (TextView) findViewById(R.id.maxAttack_);
		piercing_ = (TextView) findViewById(R.id.piercing_);
		precision_ = (TextView) findViewById(R.id.precision_);
		effRange_ = (TextView) findViewById(R.id.effRange_);
		range_ = (TextView) findViewById(R.id.range_);
		attackInterval_ = (TextView) findViewById(R.id.attackInterval_);
		clipCapacity_ = (TextView) findViewById(R.id.clipCapacity_);
		reloadTime_ = (TextView) findViewById(R.id.reloadTime_);
		damageRange_ = (TextView) findViewById(R.id.damageRange_);
		weaponPitchSpeed_ = (TextView) findViewById(R.id.weaponPitchSpeed_);
		crossShrinkSpeed_ = (TextView) findViewById(R.id.crossShrinkSpeed_);
		crossScaleByFire_ = (TextView) findViewById(R.id.crossScaleByFire_);
		hiddenByFireRatio_ = (TextView) findViewById(R.id.hiddenByFireRatio_);
		reactiveArmorHandNum_ = (TextView) findViewById(R.id.reactiveArmorHandNum_);
		health_ = (TextView) findViewById(R.id.health_);
		armor_ = (TextView) findViewById(R.id.armor_);
		crossScaleInterval_ = (TextView) findViewById(R.id.crossScaleInterval_);
		crossScaleByMove_ = (TextView) findViewById(R.id.crossScaleByMove_);
		weaponYawSpeed_ = (TextView) findViewById(R.id.weaponYawSpeed_);
		weaponPitchInterval_ = (TextView) findViewById(R.id.weaponPitchInterval_);
		spotValue_ = (TextView) findViewById(R.id.spotValue_);
		spotMaxScope_ = (TextView) findViewById(R.id.spotMaxScope_);
		spotMinScope_ = (TextView) findViewById(R.id.spotMinScope_);
		hiddenValue_ = (TextView) findViewById(R.id.hiddenValue_);
		chassisMass_ = (TextView) findViewById(R.id.chassisMass_);
		maxSpeed_ = (TextView) findViewById(R.id.maxSpeed_);
		accelerate_ = (TextView) findViewById(R.id.accelerate_);
		fireRate_ = (TextView) findViewById(R.id.fireRate_);
		trackDamageValue_ = (TextView) findViewById(R.id.trackDamageValue_);
		trackDestroyValue_ = (TextView) findViewById(R.id.trackDestroyValue_);
		hiddenByMove_ = (TextView) findViewById(R.id.hiddenByMove_);
	}

	/**
	 * 切换按钮，返回按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id. The info icons pass their type string to showWindow, and the
		// action button carries vehicleInfo to the history screen.
		switch (v.getId()) {
		case R.id.vehicle_weakness:
			ViewUtil.showToast(context, "载具弱点信息正在开发...");
			break;
		case R.id.vehicle_grade_switch:
			// First press: every index jumps to the last entry of its list (four engines give
			// engineIndex 3), and all five flags clear, so the difference column is computed with
			// the flag false.
			if (vehicleGradeSwitchFlag) {
				vehicleGradeSwitchFlag = false;

				barrelGradeFlag = false;
				turretGradeFlag = false;
				bodyGradeFlag = false;
				engineGradeFlag = false;
				trackGradeFlag = false;

				barrelIndex = listVehicleBarrel.size() - 1;
				turretIndex = listVehicleTurret.size() - 1;
				bodyIndex = listVehicleBody.size() - 1;
				engineIndex = listVehicleEngine.size() - 1;
				trackIndex = listVehicleTrack.size() - 1;
				vehicleIndex = listVehicle.size() - 1;

				defaultValue(barrelIndex, turretIndex, bodyIndex, engineIndex,
						trackIndex, vehicleIndex);

			} else {
				// Second press: all indices return to 0 and all flags to true, which restores the
				// first screen and also resets any part picked in the popup.
				vehicleGradeSwitchFlag = true;

				barrelGradeFlag = true;
				turretGradeFlag = true;
				bodyGradeFlag = true;
				engineGradeFlag = true;
				trackGradeFlag = true;

				barrelIndex = 0;
				turretIndex = 0;
				bodyIndex = 0;
				engineIndex = 0;
				trackIndex = 0;
				vehicleIndex = 0;

				defaultValue(barrelIndex, turretIndex, bodyIndex, engineIndex,
						trackIndex, vehicleIndex);
			}
			break;
		case R.id.vehicle_barrel_info:
			showWindow(v, VEHICLE_BARREL);
			break;
		case R.id.vehicle_turret_info:
			showWindow(v, VEHICLE_TURRET);
			break;
		case R.id.vehicle_body_info:
			showWindow(v, VEHICLE_BODY);
			break;
		case R.id.vehicle_engine_info:
			showWindow(v, VEHICLE_ENGINE);
			break;
		case R.id.vehicle_track_info:
			showWindow(v, VEHICLE_TRACK);
			break;
		case R.id.back_model:
			onBackPressed();
			break;
		case R.id.action_model:
			// Passes vehicleInfo on in a Bundle under the same key this activity reads it from,
			// and slides the new screen in from the right.
			Intent intent = new Intent(
					context,
					VehicleHistoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("vehicleInfo", vehicleInfo);
			intent.putExtras(bundle);
			((Activity) context).startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		default:
			break;
		}
	}

	/**
	 * Type keys shared by onClick, dataChanged and the popup's item listener; the string decides
	 * which list, index and adapter each branch uses.
	 */
	public static final String VEHICLE_BARREL = "Barrel";
	public static final String VEHICLE_TURRET = "Turret";
	public static final String VEHICLE_BODY = "Body";
	public static final String VEHICLE_ENGINE = "Engine";
	public static final String VEHICLE_TRACK = "Track";

	public void showWindow(View parent, final String type) {

		// The popup and its ListView are built only once. On the first call adapter may still be
		// null here; dataChanged sets a real adapter before the popup is shown.
		if (popupWindow == null) {
			// 获取自定义布局文件的视图
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popupwindow_part_list, null);
			part_list_view = (ListView) view.findViewById(R.id.part_list_view);
			part_list_view.setAdapter(adapter);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		// 设置PopupWindow是否能响应外部点击事件
		popupWindow.setFocusable(true);
		// With focusable and outside-touchable set and a background drawable present, a tap
		// outside the popup or the back key dismisses it.
		popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置popwindow边框（消除白色边框）

        //获取窗口的管理器
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //计算水平居中的偏移量
        int xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2;
        // Because the popup is built at MATCH_PARENT, getWidth returns -1, and -1/2 truncates to 0
        // in integer division. xPos is therefore half the display width, for example 540 on a
        // 1080-pixel display.
        Log.i("coder","windowManager.getDefaultDisplay().getWidth()/2:"+windowManager.getDefaultDisplay().getWidth()/2);
        Log.i("coder","popupWindow.getWidth()/2:"+popupWindow.getWidth()/2);
        
        // Must run before showAsDropDown so the list already holds the chosen part type when the
        // popup appears.
        dataChanged(type);//设置参数
		
        Log.i("coder","xPos:"+xPos);
		//以parent为锚点，显示在其下方
		popupWindow.showAsDropDown(parent, xPos, 0);
		
		// A new listener replaces the old one on every show, so it always captures the type passed
		// to the latest call.
		part_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (VEHICLE_BARREL.equals(type)) {
					// Position 0 is the default entry; any other pick clears this part's flag, so
					// one non-default part is enough to make getDefaultGradeFlag false.
					if (position > 0) {
						barrelGradeFlag = false;
					} else {
						barrelGradeFlag = true;
					}
					// Only this part's index changes; the other indices, including vehicleIndex,
					// keep their values in the refresh below.
					barrelIndex = position;
					defaultValue(barrelIndex, turretIndex, bodyIndex,
							engineIndex, trackIndex, vehicleIndex);
				} else if (VEHICLE_TURRET.equals(type)) {
					if (position > 0) {
						turretGradeFlag = false;
					} else {
						turretGradeFlag = true;
					}
					turretIndex = position;
					defaultValue(barrelIndex, turretIndex, bodyIndex,
							engineIndex, trackIndex, vehicleIndex);
				} else if (VEHICLE_BODY.equals(type)) {
					if (position > 0) {
						bodyGradeFlag = false;
					} else {
						bodyGradeFlag = true;
					}
					bodyIndex = position;
					defaultValue(barrelIndex, turretIndex, bodyIndex,
							engineIndex, trackIndex, vehicleIndex);
				} else if (VEHICLE_ENGINE.equals(type)) {
					if (position > 0) {
						engineGradeFlag = false;
					} else {
						engineGradeFlag = true;
					}
					engineIndex = position;
					defaultValue(barrelIndex, turretIndex, bodyIndex,
							engineIndex, trackIndex, vehicleIndex);
				} else if (VEHICLE_TRACK.equals(type)) {
					if (position > 0) {
						trackGradeFlag = false;
					} else {
						trackGradeFlag = true;
					}
					trackIndex = position;
					defaultValue(barrelIndex, turretIndex, bodyIndex,
							engineIndex, trackIndex, vehicleIndex);
				}
				// Dismissed after both columns are refreshed; the popup object itself is kept for
				// the next show.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 根据配件类型创建一个新的Adapter
	 * 
	 */
	private void dataChanged(String type) {
		// Clearing the shared list also empties the data of the previous adapter, which was given
		// this same list.
		if (vehicleList != null) {
			vehicleList.clear();
		}
		if (adapter != null) {
			// The runnable reads the adapter field when it runs, after this method has returned,
			// so it notifies the adapter assigned below rather than the one current when it was
			// posted.
			handler.postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}

		// Each branch copies one part list into the shared list and builds that part's adapter
		// with its current index. An unknown type leaves the list empty and keeps the previous
		// adapter.
		if (VEHICLE_BARREL.equals(type)) {
			vehicleList.addAll(listVehicleBarrel);
			adapter = new BarrelListAdapter(context, vehicleList, barrelIndex);
		} else if (VEHICLE_TURRET.equals(type)) {
			vehicleList.addAll(listVehicleTurret);
			adapter = new TurretListAdapter(context, vehicleList, turretIndex);
		} else if (VEHICLE_BODY.equals(type)) {
			vehicleList.addAll(listVehicleBody);
			adapter = new BodyListAdapter(context, vehicleList, bodyIndex);
		} else if (VEHICLE_ENGINE.equals(type)) {
			vehicleList.addAll(listVehicleEngine);
			adapter = new EngineListAdapter(context, vehicleList, engineIndex);
		} else if (VEHICLE_TRACK.equals(type)) {
			vehicleList.addAll(listVehicleTrack);
			adapter = new TrackListAdapter(context, vehicleList, trackIndex);
		}
		// Attaches the adapter to the ListView that showWindow then displays.
		part_list_view.setAdapter(adapter);
	}

	/**
	 * True only when all five parts sit at index 0, whether they got there through the popup or
	 * the switch; any single part picked at a later position makes it false.
	 */
	private boolean getDefaultGradeFlag() {
		return barrelGradeFlag && turretGradeFlag && bodyGradeFlag
				&& engineGradeFlag && trackGradeFlag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the framework teardown and removes this activity from the tracking kept by
		// ActivityCollector.
		ActivityCollector.removeActivity(this);
	}
}
