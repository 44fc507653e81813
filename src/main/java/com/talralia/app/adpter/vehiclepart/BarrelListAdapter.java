/*
 * Binds a list of barrel parts to ListView rows, one item_barrel_info row per element, each
 * showing an image, a name, a type and fourteen stat lines from a VehicleBarrel. The constructor
 * fixes both the list and the highlighted position. getCount sizes the list. getView either
 * inflates a row and caches its child views in a ViewHolder stored as the row's tag, or takes that
 * holder back from a recycled row. Every bind resets the background and rewrites every text, so a
 * recycled row never shows values or highlight left over from its previous position.
 */
package com.talralia.app.adpter.vehiclepart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.entity.vehicle_.VehicleBarrel;

import java.util.List;

/**
 * 列表数据适配器
 * */
public class BarrelListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView casts each element to VehicleBarrel, so an element of any other type throws
	 * ClassCastException when its row is drawn. A null list is allowed and gives zero rows.
	 */
	private List<Object> listVehicleBarrel;
	/**
	 * Only the row at this position gets the selected background. Nothing in this class changes it
	 * after construction.
	 */
	private int selectedIndex = 0 ;
	
	public BarrelListAdapter(Context context, List<Object> listVehicleBarrel, int selectedIndex){
		this.context = context;
		this.listVehicleBarrel = listVehicleBarrel;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list is never indexed.
		return listVehicleBarrel != null ? listVehicleBarrel.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the VehicleBarrel at that
		// position; getItemId returns the same number.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call, but it is only filled on the inflate path. On the
		// reuse path it is replaced by the holder kept in the row's tag.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_barrel_info, null);
			
			holder.layout_info_id = (LinearLayout) convertView.findViewById(R.id.barrel_info_id);
			
			holder.vehicle_barrel_img = (ImageView) convertView.findViewById(R.id.vehicle_barrel_img);
			holder.barrel_name = (TextView) convertView.findViewById(R.id.barrel_name);
			holder.barrel_type = (TextView) convertView.findViewById(R.id.barrel_type);
			holder.minAttack = (TextView) convertView.findViewById(R.id.minAttack);
			holder.maxAttack = (TextView) convertView.findViewById(R.id.maxAttack);
			holder.piercing = (TextView) convertView.findViewById(R.id.piercing);
			holder.precision = (TextView) convertView.findViewById(R.id.precision);
			holder.effRange = (TextView) convertView.findViewById(R.id.effRange);
			holder.range = (TextView) convertView.findViewById(R.id.range);
			holder.attackInterval = (TextView) convertView.findViewById(R.id.attackInterval);
			holder.clipCapacity = (TextView) convertView.findViewById(R.id.clipCapacity);
			holder.reloadTime = (TextView) convertView.findViewById(R.id.reloadTime);
			holder.damageRange = (TextView) convertView.findViewById(R.id.damageRange);
			holder.weaponPitchSpeed = (TextView) convertView.findViewById(R.id.weaponPitchSpeed);
			holder.crossShrinkSpeed = (TextView) convertView.findViewById(R.id.crossShrinkSpeed);
			holder.crossScaleByFire = (TextView) convertView.findViewById(R.id.crossScaleByFire);
			holder.hiddenByFireRatio = (TextView) convertView.findViewById(R.id.hiddenByFireRatio);
			
			// Storing the holder as the tag lets later binds of this recycled view skip all of the
			// findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches must set a background, because a recycled row keeps whatever background
		// its previous position had. With selectedIndex 2, a row reused from position 2 for
		// position 9 is switched back to part_list_bg here.
		if(position == selectedIndex){
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_selected_bg);
		}else{
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_bg);
		}
		
		VehicleBarrel vehicleBarrel = (VehicleBarrel) listVehicleBarrel.get(position);
		
		// getPartImg is used as a drawable resource name. getIdentifier returns 0 when no drawable
		// has that name, and setBackgroundResource(0) clears the background instead of throwing.
		holder.vehicle_barrel_img.setBackgroundResource(context.getResources().getIdentifier(vehicleBarrel.getPartImg(), "drawable", context.getPackageName()));
		holder.barrel_name.setText(vehicleBarrel.getShapeTextName());
		holder.barrel_type.setText(vehicleBarrel.getBarrelType());
		
		// Each stat line is a fixed label, two spaces (only one after the precision label) and
		// then the getter's value joined by string concatenation, so a null value shows as the
		// text null.
		holder.minAttack.setText("最小杀伤力  "+vehicleBarrel.getMinAttack());
		holder.maxAttack.setText("最大杀伤力  "+vehicleBarrel.getMaxAttack());
		holder.piercing.setText("穿透力  "+vehicleBarrel.getPiercing());
		holder.precision.setText("精准度 "+vehicleBarrel.getPrecision());
		holder.effRange.setText("最佳射程  "+vehicleBarrel.getEffRange());
		holder.range.setText("最远射程  "+vehicleBarrel.getRange());
		holder.attackInterval.setText("连发间隔  "+vehicleBarrel.getAttackInterval());
		holder.clipCapacity.setText("弹夹容量  "+vehicleBarrel.getClipCapacity());
		holder.reloadTime.setText("装弹时间  "+vehicleBarrel.getReloadTime());
		holder.damageRange.setText("杀伤半径  "+vehicleBarrel.getDamageRange());
		holder.weaponPitchSpeed.setText("炮管旋转速度  "+vehicleBarrel.getWeaponPitchSpeed());
		holder.crossShrinkSpeed.setText("瞄准能力  "+vehicleBarrel.getCrossShrinkSpeed());
		holder.crossScaleByFire.setText("开火瞄准影响  "+vehicleBarrel.getCrossScaleByFire());
		holder.hiddenByFireRatio.setText("开火隐蔽影响  "+vehicleBarrel.getHiddenByFireRatio());
		
		return convertView;
	}

	//ViewHolder 优化ListView
	static class ViewHolder{
		private LinearLayout layout_info_id;
		private ImageView vehicle_barrel_img;
		private TextView barrel_name;
		private TextView barrel_type;
		private TextView minAttack;
		private TextView maxAttack;
		private TextView piercing;
		private TextView precision;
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
	}
}
