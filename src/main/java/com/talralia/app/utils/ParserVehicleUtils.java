/*
 * Turns a raw text resource of bracketed records into lists of vehicle entities. parserVehiclePart
 * loads the lines through FileUtils, and removeSpecial pulls out each [ ... ] segment.
 * dataToListMap then turns each segment into a map of key=value pairs. Each map is routed by its
 * "type" value to one of six entity lists, filled through ReflectUtil.reflectMethod, and the lists
 * come back in one map under fixed keys. getGen separately turns an integer code into a decimal
 * string.
 */
package com.talralia.app.utils;

import android.content.Context;

import com.talralia.app.entity.vehicle_.Vehicle;
import com.talralia.app.entity.vehicle_.VehicleBarrel;
import com.talralia.app.entity.vehicle_.VehicleBody;
import com.talralia.app.entity.vehicle_.VehicleEngine;
import com.talralia.app.entity.vehicle_.VehicleTrack;
import com.talralia.app.entity.vehicle_.VehicleTurret;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParserVehicleUtils{
	/**
	 * These values are compared exactly and case-sensitively with each record's "type" field to
	 * choose its entity class.
	 */
	public static final String VEHICLE = "Vehicle";
	public static final String VEHICLE_BARREL = "Barrel";
	public static final String VEHICLE_TURRET = "Turret";
	public static final String VEHICLE_BODY = "Body";
	public static final String VEHICLE_ENGINE = "Engine";
	public static final String VEHICLE_TRACK = "Track";
	
	
	/**
	 * The subtraction and division are integer arithmetic before widening to double, so fractions
	 * are lost: gen 3225 gives 225/150 = 1, then 1 + 1 = 2.0.
	 */
	public static String getGen(int gen) {
		System.err.println("gen========================"+gen);
		// Java integer division truncates toward zero, so any gen from 2851 to 3149 gives 0 and
		// then 1.0, while 2850 gives -1 + 1 = 0.0.
		double result = (gen-3000)/150+1;
		BigDecimal b = new BigDecimal(result);
		// The value is already whole, so rounding down to one decimal leaves it unchanged and the
		// returned text ends in ".0", such as "2.0".
		result = b.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
		return result+"";
	}
	
	public static Map<String, Object> parserVehiclePart(Context context,int resId) throws Exception{
		List<VehicleBarrel> listVehicleBarrel = new ArrayList<VehicleBarrel>();
		List<VehicleTurret> listVehicleTurret = new ArrayList<VehicleTurret>();
		List<VehicleBody> listVehicleBody = new ArrayList<VehicleBody>();
		List<VehicleEngine> listVehicleEngine = new ArrayList<VehicleEngine>();
		List<VehicleTrack> listVehicleTrack = new ArrayList<VehicleTrack>();
		List<Vehicle> listVehicle = new ArrayList<Vehicle>();
		
		List<Map<String, String>> list = dataToListMap(context,resId);
		
		int n = list.size();
		for(int i=0; i<n; i++){
			// Records keep resource order within each list. A record whose type is missing or
			// matches none of the six constants is dropped.
			Map<String, String> map = list.get(i);
			if(VEHICLE_BARREL.equals(map.get("type"))){
				VehicleBarrel vehicleBarrel = new VehicleBarrel();
				vehicleBarrel = (VehicleBarrel)ReflectUtil.reflectMethod(vehicleBarrel,map);
				listVehicleBarrel.add(vehicleBarrel);
				continue;
			}
			if(VEHICLE_TURRET.equals(map.get("type"))){
				VehicleTurret vehicleTurret = new VehicleTurret();
				vehicleTurret = (VehicleTurret)ReflectUtil.reflectMethod(vehicleTurret,map);
				listVehicleTurret.add(vehicleTurret);
				continue;
			}
			if(VEHICLE_BODY.equals(map.get("type"))){
				VehicleBody vehicleBody = new VehicleBody();
				vehicleBody = (VehicleBody)ReflectUtil.reflectMethod(vehicleBody,map);
				listVehicleBody.add(vehicleBody);
				continue;
			}
			if(VEHICLE_ENGINE.equals(map.get("type"))){
				VehicleEngine vehicleEngine = new VehicleEngine();
				vehicleEngine = (VehicleEngine)ReflectUtil.reflectMethod(vehicleEngine,map);
				listVehicleEngine.add(vehicleEngine);
				continue;
			}
			if(VEHICLE_TRACK.equals(map.get("type"))){
				VehicleTrack vehicleTrack = new VehicleTrack();
				vehicleTrack = (VehicleTrack)ReflectUtil.reflectMethod(vehicleTrack,map);
				listVehicleTrack.add(vehicleTrack);
				continue;
			}
			if(VEHICLE.equals(map.get("type"))){
				Vehicle vehicle = new Vehicle();
				vehicle = (Vehicle)ReflectUtil.reflectMethod(vehicle,map);
				listVehicle.add(vehicle);
				continue;
			}
		}
		
		
		// Everything from here to the result map is diagnostic output to standard error and does
		// not change the lists.
		System.err.println("listVehicleBarrel==========="+listVehicleBarrel.size());
		
		
		for(int i=0,m=listVehicleBarrel.size(); i<m;i++){
			System.err.println(listVehicleBarrel.get(i).toString());
		}
		System.err.println("listVehicleTurret============"+listVehicleTurret.size());
		for(int i=0,m=listVehicleTurret.size(); i<m;i++){
			System.err.println(listVehicleTurret.get(i).toString());
		}
		System.err.println("listVehicleBody=========="+listVehicleBody.size());
		for(int i=0,m=listVehicleBody.size(); i<m;i++){
			System.err.println(listVehicleBody.get(i).toString());
		}
		System.err.println("listVehicleEngine============="+listVehicleEngine.size());
		for(int i=0,m=listVehicleEngine.size(); i<m;i++){
			System.err.println(listVehicleEngine.get(i).toString());
		}
		System.err.println("listVehicleTrack================"+listVehicleTrack.size());
		for(int i=0,m=listVehicleTrack.size(); i<m;i++){
			System.err.println(listVehicleTrack.get(i).toString());
		}
		System.err.println("listVehicle===================="+listVehicle.size());
		for(int i=0,m=listVehicle.size(); i<m;i++){
			System.err.println(listVehicle.get(i).toString());
		}
		
		// Callers read the lists back by these exact key strings and must cast each value to the
		// matching List type.
		Map<String, Object> mapResult = new HashMap<String, Object>();
		mapResult.put("listVehicleBarrel" , listVehicleBarrel);
		mapResult.put("listVehicleTurret" , listVehicleTurret);
		mapResult.put("listVehicleBody" , listVehicleBody);
		mapResult.put("listVehicleEngine" , listVehicleEngine);
		mapResult.put("listVehicleTrack" , listVehicleTrack);
		mapResult.put("listVehicle" , listVehicle);
		
		return mapResult;
	}
	
	
	private static List<Map<String, String>> dataToListMap(Context context,int resId){
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		List<String> listVehiclePart = FileUtils.loadLocalRawFileToList(context,resId);
		listVehiclePart = removeSpecial(listVehiclePart);
		System.err.println(listVehiclePart.size());
		
		if(listVehiclePart != null && listVehiclePart.size()>0){
			for(int i=0,n=listVehiclePart.size(); i<n; i++){
				// Brackets are removed anywhere in the segment, and then it is split on every
				// comma, so a value that holds a comma is cut into separate pieces. For example,
				// [type="Barrel", name="A"] becomes {type=Barrel, name=A}.
				String[] partData = listVehiclePart.get(i).replace("[", "").replace("]", "").trim().split(",");
				Map<String, String> map = new HashMap<String, String>();
				
				for(int j=0; j<partData.length; j++){
					String partFiled = partData[j];
					// A piece needs non-empty text before its first '=', and only the text between
					// the first and second '=' becomes the value. Pairs with a blank key or blank
					// value are skipped. Quotes are stripped from values but not from keys, and a
					// repeated key keeps its last value.
					if(partFiled != null && !"".equals(partFiled) && partFiled.indexOf("=")>0){
						String[] partFiledKeyVal = partFiled.split("=");
						if(partFiledKeyVal.length > 1 && partFiledKeyVal[0] != null && !"".equals(partFiledKeyVal[0].trim()) 
								&& partFiledKeyVal[1] != null && !"".equals(partFiledKeyVal[1].trim())){
							map.put(partFiledKeyVal[0].trim(), partFiledKeyVal[1].trim().replace("\"", ""));
						}
					}
				}
				// A segment with no usable pair still adds an empty map, which the type dispatch
				// later drops.
				list.add(map);
				System.err.println(map);
			}
			return list; 
		}
		return list;
	}
	
	private static List<String> removeSpecial(List<String> list){
		List<String> listRemoveResult = new ArrayList<String>();
		for(int i=0,n=list.size(); i<n; i++){
			String target = list.get(i);
			// The non-greedy pattern takes each shortest [ ... ] run, so "a [x=1] b [y=2]" yields
			// two entries. Lines without a bracket pair contribute nothing.
			Pattern p= Pattern.compile("\\[.*?\\]");
 			Matcher m=p.matcher(target);
 			while(m.find()){
 				listRemoveResult.add(m.group(0));
 				continue;
 			}
		}
		return listRemoveResult;
	}
}
