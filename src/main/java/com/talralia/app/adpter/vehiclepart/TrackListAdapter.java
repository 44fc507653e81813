/*
 * Binds a list of track parts to ListView rows using item_track_info, showing each VehicleTrack's
 * image, name, accelerate value and two resistance lines labelled with its weapon type. getView
 * inflates a row and caches its child views in a ViewHolder stored as the row tag, or reuses that
 * holder for a recycled row. It then sets the background against the highlighted position fixed at
 * construction and rewrites all texts.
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
import com.talralia.app.entity.vehicle_.VehicleTrack;

import java.util.List;

/**
 * 列表数据适配器
 * */
public class TrackListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView casts each element to VehicleTrack. A null list gives zero rows.
	 */
	private List<Object> listVehicleTrack;
	private int selectedIndex = 0 ;
	
	public TrackListAdapter(Context context, List<Object> listVehicleTrack, int selectedIndex){
		this.context = context;
		this.listVehicleTrack = listVehicleTrack;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return listVehicleTrack != null ? listVehicleTrack.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the track, as getItemId also does.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Filled only when a row is inflated; otherwise replaced by the holder taken from the tag.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_track_info, null);
			
			holder.layout_info_id = (LinearLayout) convertView.findViewById(R.id.track_info_id);
			
			holder.vehicle_track_img = (ImageView) convertView.findViewById(R.id.vehicle_track_img);
			holder.track_name = (TextView) convertView.findViewById(R.id.track_name);
			holder.accelerate = (TextView) convertView.findViewById(R.id.accelerate);
			holder.trackDamageValue = (TextView) convertView.findViewById(R.id.trackDamageValue);
			holder.trackDestroyValue = (TextView) convertView.findViewById(R.id.trackDestroyValue);
			
			// The tag lets later binds of this recycled view reuse the looked-up children.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set a background, since a recycled row would otherwise keep its previous
		// highlight.
		if(position == selectedIndex){
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_selected_bg);
		}else{
			holder.layout_info_id.setBackgroundResource(R.drawable.part_list_bg);
		}
		
		VehicleTrack vehicleTrack = (VehicleTrack) listVehicleTrack.get(position);
		// A name with no matching drawable gives id 0, which clears the background.
		holder.vehicle_track_img.setBackgroundResource(context.getResources().getIdentifier(vehicleTrack.getPartImg(), "drawable", context.getPackageName()));
		holder.track_name.setText(vehicleTrack.getShapeTextName());
		// Null, an empty string and the literal text null all become 0, so a stored "null" renders
		// as the label followed by 0.
		String accelerate = (vehicleTrack.getAccelerate()==null||"".equals(vehicleTrack.getAccelerate())||"null".equals(vehicleTrack.getAccelerate())) ? "0":vehicleTrack.getAccelerate();
		holder.accelerate.setText("加速能力  "+accelerate);
		
		// Both resistance lines put getWeaponType directly before the label with no separator. A
		// null weapon type shows as the text null, and a null value after the label does the same.
		holder.trackDamageValue.setText(vehicleTrack.getWeaponType() + "击伤抗性   "+vehicleTrack.getTrackDamageValue());
		holder.trackDestroyValue.setText(vehicleTrack.getWeaponType() + "击毁抗性  "+vehicleTrack.getTrackDestroyValue());
		
		return convertView;
	}

	//ViewHolder 优化ListView
	static class ViewHolder{
		private LinearLayout layout_info_id;
		private ImageView vehicle_track_img;
		private TextView track_name;
		private TextView accelerate;
		private TextView trackDamageValue;
		private TextView trackDestroyValue;
	}
}
