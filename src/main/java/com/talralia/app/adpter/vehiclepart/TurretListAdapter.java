/*
 * Binds a list of turret parts to ListView rows using item_turret_info, showing each
 * VehicleTurret's image, name and ten stat lines. The constructor fixes the list and the
 * highlighted position. getView inflates a row and caches its twelve child views in a ViewHolder
 * stored as the row tag, or reuses that holder when the ListView hands back a recycled row. It
 * then resets the background and rewrites every text, so nothing from the row's previous position
 * remains.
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
import com.talralia.app.entity.vehicle_.VehicleTurret;

import java.util.List;

/**
 * 列表数据适配器
 * */
public class TurretListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView casts each element to VehicleTurret, so any other type fails when its row is drawn.
	 * A null list gives zero rows.
	 */
	private List<Object> listVehicleTurret;
	private int selectedIndex = 0 ;
	
	/**
	 * Stores the caller's list reference itself, so later changes to that list are seen the next
	 * time the ListView asks for a count or a row.
	 */
	public TurretListAdapter(Context context, List<Object> listVehicleTurrets, int selectedIndex){
		this.context = context;
		this.listVehicleTurret = listVehicleTurrets;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return listVehicleTurret != null ? listVehicleTurret.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the VehicleTurret at it; getItemId returns the same
		// number.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Filled only on the inflate path; on reuse it is replaced by the holder kept in the row's
		// tag.
		ViewHolder holder = new ViewHolder();
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_turret_info, null);
			
			holder.layout_info_id = (LinearLayout) convertView.findViewById(R.id.turret_info_id);
			
			holder.vehicle_turret_img = (ImageView) convertView.findViewById(R.id.vehicle_turret_img);
			holder.turret_name = (TextView) convertView.findViewById(R.id.turret_name);
			holder.reactiveArmorHandNum = (TextView) convertView.findViewById(R.id.reactiveArmorHandNum);
			holder.health = (TextView) convertView.findViewById(R.id.health);
			holder.armor = (TextView) convertView.findViewById(R.id.armor);
			holder.crossScaleInterval = (TextView) convertView.findViewById(R.id.crossScaleInterval);
			holder.crossScaleByMove = (TextView) convertView.findViewById(R.id.crossScaleByMove);
			holder.weaponYawSpeed = (TextView) convertView.findViewById(R.id.weaponYawSpeed);
			holder.weaponPitchInterval = (TextView) convertView.findViewById(R.id.weaponPitchInterval);
			holder.spotValue = (TextView) convertView.findViewById(R.id.spotValue);
			holder.spotMaxScope = (TextView) convertView.findViewById(R.id.spotMaxScope);
			holder.spotMinScope = (TextView) convertView.findViewById(R.id.spotMinScope);
			
			// Keeping the holder as the tag spares recycled rows the twelve findViewById lookups
			// above.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set a background because a recycled row keeps the background from its
		// previous position. With selectedIndex 0, the row reused from position 0 is reset to
		// part_list_bg here.
		if(position == selectedIndex){
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_selected_bg);
		}else{
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_bg);
		}
		
		VehicleTurret vehicleTurret = (VehicleTurret) listVehicleTurret.get(position);
		// A part image name with no matching drawable resolves to id 0, which removes the
		// background instead of throwing.
		holder.vehicle_turret_img.setBackgroundResource(context.getResources().getIdentifier(vehicleTurret.getPartImg(), "drawable", context.getPackageName()));
		holder.turret_name.setText(vehicleTurret.getShapeTextName());
		
		String reactiveArmorHandNum = vehicleTurret.getReactiveArmorHandNum();
		// Null, an empty string and the literal text null all display as 0; a stored "null"
		// renders as the label followed by 0.
		reactiveArmorHandNum = ((reactiveArmorHandNum==null||"".equals(reactiveArmorHandNum)||"null".equals(reactiveArmorHandNum)) ? "0":reactiveArmorHandNum);
		holder.reactiveArmorHandNum.setText("反应装甲数量  "+reactiveArmorHandNum);
		holder.health.setText("生命值  "+vehicleTurret.getHealth());
		holder.armor.setText("防御值  "+vehicleTurret.getArmor());
		// Each remaining line is a fixed label, two spaces and the getter's value by string
		// concatenation, so a null value appears as the text null.
		holder.crossScaleInterval.setText("准心扩散范围  "+vehicleTurret.getCrossScaleInterval());
		holder.crossScaleByMove.setText("移动准心影响  "+vehicleTurret.getCrossScaleByMove());
		holder.weaponYawSpeed.setText("炮塔旋转速度  "+vehicleTurret.getWeaponYawSpeed());
		holder.weaponPitchInterval.setText("炮塔俯仰范围  "+vehicleTurret.getWeaponPitchInterval());
		holder.spotValue.setText("侦察值  "+vehicleTurret.getSpotValue());
		holder.spotMaxScope.setText("最大侦察范围  "+vehicleTurret.getSpotMaxScope());
		holder.spotMinScope.setText("强制侦察范围  "+vehicleTurret.getSpotMinScope());
		
		return convertView;
	}
	
	//ViewHolder 优化ListView
	static class ViewHolder{
		private LinearLayout layout_info_id;
		private ImageView vehicle_turret_img;
		private TextView turret_name;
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
	}
}
