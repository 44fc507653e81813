package com.talralia.app.utils;

import java.lang.reflect.Method;
import java.util.Map;

public class ReflectUtil {

	/**
	 * Fills bean from map: each key's value goes through the bean's public setter of that name
	 * ("minAttack" through setMinAttack(String)). A key with no such setter is skipped, and fields
	 * that no key names stay as they were. Returns bean.
	 */
	public static Object reflectMethod(Object bean, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			try {
				Method setter = bean.getClass().getMethod(
						"set" + key.substring(0, 1).toUpperCase() + key.substring(1), String.class);
				setter.invoke(bean, entry.getValue());
			} catch (NoSuchMethodException e) {
				// no field of that name: the key is left out
			} catch (Exception e) {
				// A setter that throws is printed, and the remaining keys are still applied.
				e.printStackTrace();
			}
		}
		return bean;
	}
}
