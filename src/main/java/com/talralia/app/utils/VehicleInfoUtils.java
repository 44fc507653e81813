/*
 * Gives static helpers for a vehicle catalogue screen. It maps a grade string to left or right
 * drawable resource ids, and it returns vehicle entries filtered by nationality and type.
 * getVehicleList first gets the full list from loadVehicleInfo, which reads it from CacheUtil
 * under "vehicleList" or parses the raw vehicle_data resource line by line and caches the result.
 * It then picks one of three linear filters, or none, based on whether each argument is "all". The
 * filters keep the order of the source list and build new lists.
 */
package com.talralia.app.utils;

import android.content.Context;

import com.talralia.app.activity.R;
import com.talralia.app.cache.CacheUtil;
import com.talralia.app.entity.VehicleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车辆信息设置
 */
public class VehicleInfoUtils {
	/**
	 * Nationality filter values are compared against VehicleInfo.getNationality(), which
	 * loadVehicleInfo fills from the fourth comma-separated field.
	 */
	public static final String VEHICE_INFO_ALL = "all";//所有国家车辆
	public static final String VEHICE_INFO_CN = "cn";//中国车辆信息
	public static final String VEHICE_INFO_ME = "me";//德国车辆信息
	public static final String VEHICE_INFO_RU = "ru";//俄罗斯车辆信息
	public static final String VEHICE_INFO_US = "us";//美国车辆信息
	public static final String VEHICE_INFO_EU = "eu";//欧洲车辆信息
	
	/**
	 * Type filter values are compared against VehicleInfo.getType(), the fifth field of each data
	 * line. "all" disables that filter.
	 */
	public static final String VEHICE_TYPE_ALL = "all";//所有坦克类型车辆
	public static final String VEHICE_TYPE_TANK = "a";//坦克类型车辆信息
	public static final String VEHICE_TYPE_SCOUT_CAR = "b";//侦察车类型车辆信息
	public static final String VEHICE_TYPE_FIRE_SUPPORT = "c";//火力支援类型车辆信息
	
	/**
	 * 车辆左图消息加载
	 * @param str G值等级
	 * @return 图片资源id
	 */
	public static int vehicleLeftValueLoad(String str){
		//车辆图片信息集合(左)
		HashMap<String, Integer> vehicleLeftValue = new HashMap<String, Integer>();
		// The map is rebuilt on every call. Keys run from "1.0" to "4.0" in steps of 0.1, which
		// gives 31 entries.
		vehicleLeftValue.put("1.0", R.drawable.vehicle_l_1_544);
		vehicleLeftValue.put("1.1", R.drawable.vehicle_l_1_1_544);
		vehicleLeftValue.put("1.2", R.drawable.vehicle_l_1_2_544);
		vehicleLeftValue.put("1.3", R.drawable.vehicle_l_1_3_544);
		vehicleLeftValue.put("1.4", R.drawable.vehicle_l_1_4_544);
		vehicleLeftValue.put("1.5", R.drawable.vehicle_l_1_5_544);
		vehicleLeftValue.put("1.6", R.drawable.vehicle_l_1_6_544);
		vehicleLeftValue.put("1.7", R.drawable.vehicle_l_1_7_544);
		vehicleLeftValue.put("1.8", R.drawable.vehicle_l_1_8_544);
		vehicleLeftValue.put("1.9", R.drawable.vehicle_l_1_9_544);
		vehicleLeftValue.put("2.0", R.drawable.vehicle_l_2_544);
		vehicleLeftValue.put("2.1", R.drawable.vehicle_l_2_1_544);
		vehicleLeftValue.put("2.2", R.drawable.vehicle_l_2_2_544);
		vehicleLeftValue.put("2.3", R.drawable.vehicle_l_2_3_544);
		vehicleLeftValue.put("2.4", R.drawable.vehicle_l_2_4_544);
		vehicleLeftValue.put("2.5", R.drawable.vehicle_l_2_5_544);
		vehicleLeftValue.put("2.6", R.drawable.vehicle_l_2_6_544);
		vehicleLeftValue.put("2.7", R.drawable.vehicle_l_2_7_544);
		vehicleLeftValue.put("2.8", R.drawable.vehicle_l_2_8_544);
		vehicleLeftValue.put("2.9", R.drawable.vehicle_l_2_9_544);
		vehicleLeftValue.put("3.0", R.drawable.vehicle_l_3_544);
		vehicleLeftValue.put("3.1", R.drawable.vehicle_l_3_1_544);
		vehicleLeftValue.put("3.2", R.drawable.vehicle_l_3_2_544);
		vehicleLeftValue.put("3.3", R.drawable.vehicle_l_3_3_544);
		vehicleLeftValue.put("3.4", R.drawable.vehicle_l_3_4_544);
		vehicleLeftValue.put("3.5", R.drawable.vehicle_l_3_5_544);
		vehicleLeftValue.put("3.6", R.drawable.vehicle_l_3_6_544);
		vehicleLeftValue.put("3.7", R.drawable.vehicle_l_3_7_544);
		vehicleLeftValue.put("3.8", R.drawable.vehicle_l_3_8_544);
		vehicleLeftValue.put("3.9", R.drawable.vehicle_l_3_9_544);
		vehicleLeftValue.put("4.0", R.drawable.vehicle_l_4_544);
		// A key outside the map returns null, and unboxing it to int throws NullPointerException,
		// so callers must pass one of the listed grade strings.
		return vehicleLeftValue.get(str);
	}
	
	/**
	 * 车辆右图消息加载
	 * @param str G值等级
	 * @return 图片资源id
	 */
	public static int vehicleRightValueLoad(String str){
		//车辆图片信息集合(右)
		HashMap<String, Integer> vehicleRightValue = new HashMap<String, Integer>();
		vehicleRightValue.put("1.0", R.drawable.vehicle_r_1_544);
		vehicleRightValue.put("1.1", R.drawable.vehicle_r_1_1_544);
		vehicleRightValue.put("1.2", R.drawable.vehicle_r_1_2_544);
		vehicleRightValue.put("1.3", R.drawable.vehicle_r_1_3_544);
		vehicleRightValue.put("1.4", R.drawable.vehicle_r_1_4_544);
		vehicleRightValue.put("1.5", R.drawable.vehicle_r_1_5_544);
		vehicleRightValue.put("1.6", R.drawable.vehicle_r_1_6_544);
		vehicleRightValue.put("1.7", R.drawable.vehicle_r_1_7_544);
		vehicleRightValue.put("1.8", R.drawable.vehicle_r_1_8_544);
		vehicleRightValue.put("1.9", R.drawable.vehicle_r_1_9_544);
		vehicleRightValue.put("2.0", R.drawable.vehicle_r_2_544);
		vehicleRightValue.put("2.1", R.drawable.vehicle_r_2_1_544);
		vehicleRightValue.put("2.2", R.drawable.vehicle_r_2_2_544);
		vehicleRightValue.put("2.3", R.drawable.vehicle_r_2_3_544);
		vehicleRightValue.put("2.4", R.drawable.vehicle_r_2_4_544);
		vehicleRightValue.put("2.5", R.drawable.vehicle_r_2_5_544);
		vehicleRightValue.put("2.6", R.drawable.vehicle_r_2_6_544);
		vehicleRightValue.put("2.7", R.drawable.vehicle_r_2_7_544);
		vehicleRightValue.put("2.8", R.drawable.vehicle_r_2_8_544);
		vehicleRightValue.put("2.9", R.drawable.vehicle_r_2_9_544);
		vehicleRightValue.put("3.0", R.drawable.vehicle_r_3_544);
		vehicleRightValue.put("3.1", R.drawable.vehicle_r_3_1_544);
		vehicleRightValue.put("3.2", R.drawable.vehicle_r_3_2_544);
		vehicleRightValue.put("3.3", R.drawable.vehicle_r_3_3_544);
		vehicleRightValue.put("3.4", R.drawable.vehicle_r_3_4_544);
		vehicleRightValue.put("3.5", R.drawable.vehicle_r_3_5_544);
		vehicleRightValue.put("3.6", R.drawable.vehicle_r_3_6_544);
		vehicleRightValue.put("3.7", R.drawable.vehicle_r_3_7_544);
		vehicleRightValue.put("3.8", R.drawable.vehicle_r_3_8_544);
		vehicleRightValue.put("3.9", R.drawable.vehicle_r_3_9_544);
		vehicleRightValue.put("4.0", R.drawable.vehicle_r_4_544);
		// A key outside the map returns null, and unboxing it throws NullPointerException. The key
		// set matches vehicleLeftValueLoad, so any grade accepted on the left is also accepted on
		// the right.
		return vehicleRightValue.get(str);
	}
	
	 /**
     * 车辆基础数据获取（分类、详细信息）
     * @param context 上下文对象
     * @param nationality 国籍
     * @param type 车辆类型
     * @return 车辆信息集合
     */
    public static ArrayList<VehicleInfo> getVehicleList(Context context,String nationality,String type){
    	ArrayList<VehicleInfo> vehicleList = loadVehicleInfo(context);
    	// The literal "all" is compared here, and it has the same value as VEHICE_INFO_ALL and
    	// VEHICE_TYPE_ALL. When both arguments are "all", the exact list from loadVehicleInfo is
    	// returned rather than a new list.
    	if("all".equals(nationality) && "all".equals(type)){
    		//不处理直接返回
    	}else if(!"all".equals(nationality) && "all".equals(type)){
    		//根据国籍分类
    		vehicleList = classifyingForNationality(vehicleList,nationality);
    	}else if("all".equals(nationality) && !"all".equals(type)){
    		//根据type分类
    		vehicleList = classifyingForType(vehicleList, type);
    	}else if(!"all".equals(nationality) && !"all".equals(type)){
    		//根据国籍、类型分类
    		vehicleList = classifyingForCondition(vehicleList,nationality,type);
    	}
    	// The four branches cover every combination, so at most one filter runs and the last
    	// else-if is always true when it is reached.
    	return vehicleList;
    }
    
    /**
     * 车辆分类（国籍）
     * @param nationality 车辆国籍
     * @return 当前国籍车辆集合
     */
	private static ArrayList<VehicleInfo> classifyingForNationality(ArrayList<VehicleInfo> vehicleList,String nationality){
    	ArrayList<VehicleInfo> nationalityList = new ArrayList<VehicleInfo>();
    	int size = vehicleList.size();
    	for (int i = 0; i < size; i++) {
    		VehicleInfo vehicleInfo = vehicleList.get(i);
    		String itemNationality = vehicleInfo.getNationality();
    		// The call is made on the argument, so entries whose nationality is null are skipped
    		// rather than throwing, and the match is case-sensitive.
    		if(nationality.equals(itemNationality)){
    			nationalityList.add(vehicleInfo);
    		}
		}
    	return nationalityList;
    }
	
	/**
     * 车辆分类（type）
     * @param vehicleType 车辆类型
     * @return 当前类型车辆集合
     */
	private static ArrayList<VehicleInfo> classifyingForType(ArrayList<VehicleInfo> vehicleList,String vehicleType){
    	ArrayList<VehicleInfo> typeList = new ArrayList<VehicleInfo>();
    	int size = vehicleList.size();
    	for (int i = 0; i < size; i++) {
    		VehicleInfo vehicleInfo = vehicleList.get(i);
    		String itemType = vehicleInfo.getType();
    		// Matching is exact and case-sensitive on the stored type code, for example "a", "b"
    		// or "c".
    		if(vehicleType.equals(itemType)){
    			typeList.add(vehicleInfo);
    		}
		}
    	return typeList;
    }

	/**
     * 车辆分类（国籍、type）
     * @param nationality 车辆国籍
     * @param vehicleType 车辆类型
     * @return 当前国籍、类型车辆集合
     */
	private static ArrayList<VehicleInfo> classifyingForCondition(ArrayList<VehicleInfo> vehicleList,String nationality,String vehicleType){
    	ArrayList<VehicleInfo> conditionList = new ArrayList<VehicleInfo>();
    	int size = vehicleList.size();
    	for (int i = 0; i < size; i++) {
    		VehicleInfo vehicleInfo = vehicleList.get(i);
    		String itemNationality = vehicleInfo.getNationality();
    		String itemType = vehicleInfo.getType();
    		// An entry is kept only if both fields match. This gives the same result as running
    		// the nationality filter and then the type filter, in a single pass.
    		if(nationality.equals(itemNationality) && vehicleType.equals(itemType)){
    			conditionList.add(vehicleInfo);
    		}
		}
    	return conditionList;
    }
	
	/**
	 * 加载车辆信息到缓存
	 * @param context 上下文对象
	 * @return 车辆信息集合
	 */
	private static ArrayList<VehicleInfo> loadVehicleInfo(Context context){
		ArrayList<VehicleInfo> vehicleList = (ArrayList<VehicleInfo>)CacheUtil.getCacheObject("vehicleList");
		// An empty cached list counts as a miss, so a resource that yields no entries is parsed
		// again on every call.
		if(vehicleList == null || vehicleList.size() <= 0){
			vehicleList = new ArrayList<VehicleInfo>();
			List<String> vehicleInfoList = FileUtils.loadLocalRawFileToList(context, R.raw.vehicle_data);
			int size = vehicleInfoList.size();
			for (int i = 0; i < size; i++) {
				String vehicleData = vehicleInfoList.get(i);
				// Fields are split on plain commas, so no field may itself contain a comma.
				// Trailing empty fields are dropped by split, so every line needs a non-empty
				// ninth field, or index 8 throws.
				String []vehicleDataArray = vehicleData.split(",");
				if(vehicleDataArray != null && vehicleDataArray.length > 0){
					VehicleInfo vehicleInfo = new VehicleInfo(); 
					// The field order is fixed: image, left, right, nationality, type, name, part
					// file name, description text and description image.
					vehicleInfo.setVehicleImageV(vehicleDataArray[0]);//车辆图片
					vehicleInfo.setLeftV(vehicleDataArray[1]);//左边图片数据
					vehicleInfo.setRigthV(vehicleDataArray[2]);//右边图片数据
					vehicleInfo.setNationality(vehicleDataArray[3]);//国籍
					vehicleInfo.setType(vehicleDataArray[4]);//类型
					vehicleInfo.setVehicleName(vehicleDataArray[5]);//车辆名字
					vehicleInfo.setPartFileName(vehicleDataArray[6]);//部件数据加载名字
					vehicleInfo.setVechicleHistoryText(vehicleDataArray[7]);//车辆说明
					vehicleInfo.setVechicleHistoryImg(vehicleDataArray[8]);//车辆说明图片
					vehicleList.add(vehicleInfo);
				}
			}
			// The cache is written only after every line has parsed, so an exception partway
			// through leaves the cache unset.
			CacheUtil.setCacheObject("vehicleList", vehicleList);
		}
		return vehicleList;
	}
}
