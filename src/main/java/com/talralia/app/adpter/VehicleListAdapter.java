/*
 * Shows vehicle rows, each with a picture found by drawable name at runtime, two value images
 * whose ids come from VehicleInfoUtils, and a text range. Rows are recycled through a ViewHolder
 * stored as the tag, and the list passed to the constructor is held by reference and treated as
 * empty when null.
 */
package com.talralia.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talralia.app.activity.R;
import com.talralia.app.entity.VehicleInfo;
import com.talralia.app.utils.VehicleInfoUtils;

import java.util.ArrayList;

/**
 * 车辆情况信息
 *
 */
public class VehicleListAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Held by reference; a null list gives zero rows.
	 */
	private ArrayList<VehicleInfo> vehicleInfoList;

	public VehicleListAdapter(Context context, ArrayList<VehicleInfo> vehicleInfoList) {
		this.context = context;
		this.vehicleInfoList = vehicleInfoList;
	}

	@Override
	public int getCount() {
		return vehicleInfoList != null ? vehicleInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vehicle_info, null);
			holder.vehicle_image = (ImageView) convertView.findViewById(R.id.vehicle_image);
			holder.left_v = (ImageView) convertView.findViewById(R.id.left_v);
			holder.right_v = (ImageView) convertView.findViewById(R.id.right_v);
			holder.vehicle_value = (TextView) convertView.findViewById(R.id.vehicle_value);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VehicleInfo vehicleInfo = vehicleInfoList.get(position);
		
		String vehicleImageV = vehicleInfo.getVehicleImageV();
		String leftV = vehicleInfo.getLeftV();
		// The getter name getRigthV is used as declared on VehicleInfo.
		String rightV = vehicleInfo.getRigthV();
		
		// getIdentifier resolves the image name to a drawable id in this app's package and returns
		// 0 when no such drawable exists; passing 0 to setBackgroundResource clears the
		// background.
		holder.vehicle_image.setBackgroundResource(context.getResources().getIdentifier(vehicleImageV,"drawable", context.getPackageName())); 
		// The raw left and right strings are handed unchanged to VehicleInfoUtils, which supplies
		// the resource ids.
		holder.left_v.setBackgroundResource( VehicleInfoUtils.vehicleLeftValueLoad(leftV) );
		holder.right_v.setBackgroundResource( VehicleInfoUtils.vehicleRightValueLoad(rightV) );
		
		// Left "2" and right "4" produce "2G~4G"; a null value prints as "null".
		holder.vehicle_value.setText(leftV+"G~"+rightV+"G");
		return convertView;
	}

	static class ViewHolder {
		private ImageView vehicle_image;
		private ImageView left_v;
		private ImageView right_v;
		private TextView vehicle_value;
	}
	
}
