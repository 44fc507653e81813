/*
 * Binds a list of engine parts to ListView rows using item_engine_info, showing each
 * VehicleEngine's image, name, accelerate, maxSpeed and fireRate values. getView inflates a row
 * and caches its child views in a ViewHolder held as the row tag, or takes that holder from a
 * recycled row. It then applies the selected or plain background, judged against the position
 * fixed at construction, and rewrites every text.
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
import com.talralia.app.entity.vehicle_.VehicleEngine;

import java.util.List;

/**
 * 列表数据适配器
 * */
public class EngineListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * A null list gives zero rows from getCount.
	 */
	private List<Object> listVehicleEngine;
	private int selectedIndex = 0 ;
	
	/**
	 * Elements must be VehicleEngine, since getView casts each one.
	 */
	public EngineListAdapter(Context context, List<Object> listVehicleEngine, int selectedIndex){
		this.context = context;
		this.listVehicleEngine = listVehicleEngine;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return listVehicleEngine != null ? listVehicleEngine.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the VehicleEngine, the same value getItemId
		// gives.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only filled on the inflate path below; on reuse it is replaced by the holder from the
		// row's tag.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_engine_info, null);
			
			holder.layout_info_id = (LinearLayout) convertView.findViewById(R.id.engine_info_id);
			
			holder.vehicle_engine_img = (ImageView) convertView.findViewById(R.id.vehicle_engine_img);
			holder.engine_name = (TextView) convertView.findViewById(R.id.engine_name);
			holder.accelerate = (TextView) convertView.findViewById(R.id.accelerate);
			holder.maxSpeed = (TextView) convertView.findViewById(R.id.maxSpeed);
			holder.fireRate = (TextView) convertView.findViewById(R.id.fireRate);
			
			// Keeping the holder on the view lets a recycled row reuse its looked-up children
			// instead of searching again.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both backgrounds are set explicitly because a recycled row would otherwise keep its
		// previous highlight.
		if(position == selectedIndex){
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_selected_bg);
		}else{
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_bg);
		}
		
		VehicleEngine vehicleEngine = (VehicleEngine) listVehicleEngine.get(position);
		// A name with no matching drawable gives resource id 0, which removes the background.
		holder.vehicle_engine_img.setBackgroundResource(context.getResources().getIdentifier(vehicleEngine.getPartImg(), "drawable", context.getPackageName()));
		holder.engine_name.setText(vehicleEngine.getShapeTextName());
		// Null, an empty string and the literal text null all show as 0, so "null" renders as the
		// acceleration label followed by 0. maxSpeed and fireRate are shown exactly as returned,
		// with a null printed as null.
		String accelerate = (vehicleEngine.getAccelerate()==null||"".equals(vehicleEngine.getAccelerate())||"null".equals(vehicleEngine.getAccelerate())) ? "0":vehicleEngine.getAccelerate();
		holder.accelerate.setText("加速能力  "+accelerate);
		holder.maxSpeed.setText("最大移动速度  "+vehicleEngine.getMaxSpeed());
		holder.fireRate.setText("中弹起火几率  "+vehicleEngine.getFireRate());
		
		return convertView;
	}
	
	//ViewHolder 优化ListView
	static class ViewHolder{
		private LinearLayout layout_info_id;
		private ImageView vehicle_engine_img;
		private TextView engine_name;
		private TextView accelerate;
		private TextView maxSpeed;
		private TextView fireRate;
	}
}
