/*
 * Keeps two process-wide static HashMaps, one for arbitrary objects and one for string maps, each
 * read and written by key. A missing key returns null, a repeated key replaces the earlier value,
 * and clear empties both maps at once.
 */
package com.talralia.app.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheUtil {

    private static Map<String, Object> cacheObject = new HashMap<String, Object>();
    private static Map<String,Map<String,String>> cacheMap = new HashMap<String, Map<String, String>>();

    private CacheUtil() {
    }

    public static Object getCacheObject(String key) {
        return cacheObject.get(key);
    }

    public static void setCacheObject(String key, Object object) {
        cacheObject.put(key, object);
    }

    public static void setChcheMap(String key,Map<String,String> map){
        cacheMap.put(key,map);
    }

    public static Map<String,String> getCacheMap(String key){
        return cacheMap.get(key);
    }

    public static void clear(){
        cacheObject.clear();
        cacheMap.clear();
    }
}
