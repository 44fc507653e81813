/*
 * Binds a list of body parts to ListView rows using item_body_info, showing each VehicleBody's
 * image, name and five stat lines. The constructor fixes the list and the highlighted position.
 * getView inflates a row and caches its child views in a ViewHolder kept as the row's tag, or
 * reuses that holder for a recycled row. It then resets the background and rewrites every field,
 * so nothing from the row's previous position survives.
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
import com.talralia.app.entity.vehicle_.VehicleBody;

import java.util.List;

/**
 * 列表数据适配器
 * */
public class BodyListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView casts each element to VehicleBody. A null list is allowed and yields zero rows.
	 */
	private List<Object> listVehicleBody;
	private int selectedIndex = 0 ;
	
	public BodyListAdapter(Context context, List<Object> listVehicleBody, int selectedIndex){
		this.context = context;
		this.listVehicleBody = listVehicleBody;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return listVehicleBody != null ? listVehicleBody.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the VehicleBody at it, matching getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The fresh holder is only filled when a row is inflated. A recycled row supplies its own
		// holder from the tag instead.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_body_info, null);
			
			holder.layout_info_id = (LinearLayout) convertView.findViewById(R.id.body_info_id);
			
			holder.vehicle_body_img = (ImageView) convertView.findViewById(R.id.vehicle_body_img);
			holder.body_name = (TextView) convertView.findViewById(R.id.body_name);
			holder.reactiveArmorHandNum = (TextView) convertView.findViewById(R.id.reactiveArmorHandNum);
			holder.health = (TextView) convertView.findViewById(R.id.health);
			holder.armor = (TextView) convertView.findViewById(R.id.armor);
			holder.hiddenValue = (TextView) convertView.findViewById(R.id.hiddenValue);
			holder.chassisMass = (TextView) convertView.findViewById(R.id.chassisMass);
			
			// The tag carries the holder to later binds of this view, avoiding repeated view
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set a background because a recycled row keeps the last background it was
		// given.
		if(position == selectedIndex){
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_selected_bg);
		}else{
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_bg);
		}
		
		VehicleBody vehicleBody = (VehicleBody) listVehicleBody.get(position);
		// A part image name with no matching drawable resolves to id 0, which clears the image
		// background rather than failing.
		holder.vehicle_body_img.setBackgroundResource(context.getResources().getIdentifier(vehicleBody.getPartImg(), "drawable", context.getPackageName()));
		holder.body_name.setText(vehicleBody.getShapeTextName());
		String reactiveArmorHandNum = vehicleBody.getReactiveArmorHandNum();
		// Null, an empty string and the literal text null all display as 0; a stored "null"
		// renders as the label followed by 0. The health, armor, hidden and mass lines get no such
		// normalisation and print a null value as the text null.
		reactiveArmorHandNum = ((reactiveArmorHandNum==null||"".equals(reactiveArmorHandNum)||"null".equals(reactiveArmorHandNum)) ? "0":reactiveArmorHandNum);
		holder.reactiveArmorHandNum.setText("反应装甲数量  "+reactiveArmorHandNum);
		holder.health.setText("生命值  "+vehicleBody.getHealth());
		holder.armor.setText("防御值  "+vehicleBody.getArmor());
		holder.hiddenValue.setText("隐蔽值  "+vehicleBody.getHiddenValue());
		holder.chassisMass.setText("重量碰撞等级  "+vehicleBody.getChassisMass());
		
		return convertView;
	}
	
	//ViewHolder 优化ListView
	static class ViewHolder{
		private LinearLayout layout_info_id;
		private ImageView vehicle_body_img;
		private TextView body_name;
		private TextView reactiveArmorHandNum;
		private TextView health;
		private TextView armor;
		private TextView hiddenValue;
		private TextView chassisMass;
	}
}
