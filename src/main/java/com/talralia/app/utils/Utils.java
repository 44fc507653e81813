/*
 * Static helpers for an Android app. They cover blank-text checks, number parsing that falls back
 * to zero, filling beans from JSON by reflection, date and duration formatting, bitmap conversion
 * and network image loading, reading package versions, clipboard access, and mapping user grades
 * to drawable resources. isEmpty guards most string inputs, getNum backs getNumInt and isVisible,
 * and parseJSONArray builds each element through parseJsonInBean. Apart from the log tag and two
 * public regex strings, the class keeps no state. The network helpers block while reading, so the
 * caller decides which thread runs them.
 */
package com.talralia.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.talralia.app.activity.R;
import com.talralia.app.constant.HttpConstant;
import com.talralia.app.entity.PageBean;
import com.talralia.app.view.EmotionView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private final static String TAG = Utils.class.getSimpleName();

    /**
     * Matches any run of dots, including an empty run.
     */
    public static String regExFilterDot = "\\.*";
    /**
     * Accepts digits, then an optional dot, then up to two more digits: "12", "12.", "12.5" and
     * "12.34" match, but "12.345" does not.
     */
    public static String regexIsNumber = "^\\d+\\.{0,1}(\\d{1,2})?$";

    /**
     * True for null, for text made only of space characters, or for the word "null" after
     * trimming. Only ' ' is stripped, so "\t" counts as non-empty.
     */
    public static boolean isEmpty(String string) {
        return (string == null || "".equals(string.replace(" ", "")) || "null".equals(string
                .trim()));
    }

    /**
     * Fills bean in two passes. First, each public method whose name contains "set" is called with
     * jo.getString of a derived name: "set" is removed and the first letter lowercased, so
     * setUserName reads "userName". Second, declared fields not filled that way are written
     * directly. Null input returns null. Any exception ends the fill at that point, keeps values
     * already set, and still returns the bean.
     */
    public static <T> T parseJsonInBean(MyJson jo, T bean) {
        if (jo == null || bean == null) {
            Log.w(TAG, "parseJsonInBean() json =" + jo + " , bean= " + bean);
            return null;
        }
        Class<?> cla = bean.getClass();

        List<String> list = new ArrayList<String>();
        String name = null;
        Field[] fields;

        try {
            Method[] methods = cla.getMethods();
            for (Method mt : methods) {
                if (mt.getName().contains("set")) {
                    name = mt.getName().replace("set", "");
                    name = name.substring(0, 1).toLowerCase() + name.substring(1);

                    // The argument is always the String from jo.getString, so a setter whose
                    // parameter cannot take a String makes invoke throw, which ends both passes.
                    mt.invoke(bean, jo.getString(name));
                    list.add(name);
                }
            }
            fields = cla.getDeclaredFields();
            // The field pass is skipped when the counts match, for example 3 names set and 3
            // declared fields.
            if (list.size() != fields.length) {
                for (Field fd : fields) {
                    name = fd.getName();
                    if (!list.contains(name)) {
                        // Needed so private fields can be written.
                        fd.setAccessible(true);
                        fd.set(bean, jo.getString(name));
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "parseJsonInBean() 无效属性：" + name);
            Log.w(TAG, "parseJsonInBean() ex = " + e.getMessage());
            e.printStackTrace();
        }
        return bean;
    }

    

    /**
     * Splits a number of seconds into 30-day months, days, hours, minutes and seconds, using
     * Chinese unit labels. Example: 90061 s gives day 1, and 90061 % 86400 = 3661 gives 1 hour, 1
     * minute, 1 second, so the result is "1天 1时1分1秒". Months appear only when day > 30, so 30 days
     * stays as 30 days and 31 days becomes 1 month 1 day.
     */
    public static String getReTime(long second) {
        long day = second / 60 / 60 / 24;
        long mm = 0l;
        if(day > 30){
        	mm = day/30;
        	day = day%30;
        }
        // This is the remainder within the current day, worked out from the total and not affected
        // by the month split.
        long timeNow = second % (60 * 60 * 24);
        long hour = timeNow / (60 * 60);
        timeNow %= 60 * 60;
        long min = timeNow / 60;
        timeNow %= 60;
        String reTime = "";
        if(mm>0){
        	reTime = mm + "月" + day + "天 " + hour + "时" + min + "分" + timeNow + "秒";
        }else if(day>0){
        	reTime = day + "天 " + hour + "时" + min + "分" + timeNow + "秒";
        }else{
        	reTime = hour + "时" + min + "分" + timeNow + "秒";
        }
        return reTime;
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public static boolean ishave(List<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * time is epoch milliseconds as text. Blank input, as judged by isEmpty, gives "". Non-numeric
     * text throws NumberFormatException. Month and day are printed without leading zeros.
     */
    public static String formatDate(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

        if (isEmpty(time)) {
            return "";
        }

        long millis = Long.parseLong(time);
        return sdf.format(new Date(millis));
    }

    /**
     * Always JPEG at quality 100. Base64.DEFAULT wraps the output into lines, and base64Str2Bitmap
     * decodes that same form.
     */
    public static String bitmap2Base64Str(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap base64Str2Bitmap(String base64Str) {
        // BitmapFactory returns null when the decoded bytes are not an image.
        byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * A missing or unreadable uri throws FileNotFoundException to the caller; a stream that cannot
     * be decoded yields null.
     */
    public static Bitmap uri2Bitmap(Uri uri, Context context) throws FileNotFoundException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Unlike the one-argument overload, there is no blank check, so null or empty time throws
     * NumberFormatException. format follows SimpleDateFormat patterns.
     */
    public static String formatDate(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        long millis = Long.parseLong(time);
        return sdf.format(new Date(millis));
    }

    /**
     * isName true returns versionName; false returns versionCode as decimal text. Returns null if
     * the package lookup fails.
     */
    public static String getVersion(Context context, boolean isName) {
        String version = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            Log.i(TAG, "getVersion() versionName= " + info.versionName + " verCode ="
                            + info.versionCode);
            version = isName ? info.versionName : info.versionCode + "";
        } catch (Exception e) {
            Log.w(TAG, "getVersion() ex = " + e.getMessage());
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Current local time as 14 digits, year first, so the strings sort in time order.
     */
    public static String getTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * HTTP_BASIC_LINK is always prefixed to path, so path must be relative to it. Returns null on
     * a malformed URL or an I/O failure.
     */
    public static Drawable getDrawable(String path) {
        try {
            String src = HttpConstant.HTTP_BASIC_LINK + path;
            URL url = new URL(src);
            return Drawable.createFromStream(url.openStream(), "src");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads and decodes an image. Returns null for a blank path, for an I/O failure, or when
     * the data does not decode.
     */
    public static Bitmap getBitmap(String path) {

        Bitmap bitmap = null;
        if (!isEmpty(path)) {

            try {
                // Paths of more than 4 characters that do not begin with "http" are treated as
                // relative to HTTP_BASIC_LINK. Shorter paths are used as given.
                if (path.length() > 4 && !path.trim().substring(0, 4).equals("http")) {
                    path = HttpConstant.HTTP_BASIC_LINK + path;
                }

                URL url = new URL(path);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");

                // Only the connect phase gets a 3-second limit; reading the body has no timeout
                // set here.
                connection.setConnectTimeout(3000);

                // -1 when the server sends no length. The call also opens the connection.
                int leng = connection.getContentLength();
                System.out.println("Util.getBitmap()leng = " + leng);

                int responseCode = connection.getResponseCode();
                System.out.println("Util.getBitmap()path = " + path + " ,responseCode= "
                                + responseCode);

                // For an error status, getInputStream throws IOException, which leads to the null
                // result.
                InputStream inputStream = connection.getInputStream();

                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                System.out.println("Util.getBitmap() IOException:" + e.toString());
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * bean only supplies the class: each element gets a new instance from newInstance, which needs
     * an accessible no-argument constructor. Each element is read as a string and wrapped in
     * MyJson. Null input returns null. On an exception, the elements parsed so far are returned.
     */
    public static <T> List<T> parseJSONArray(JSONArray array, T bean) {
        if (array == null || bean == null) {
            Log.w(TAG, "parseJSONArray() JSONArray = " + array + " ,bean = " + bean);
            return null;
        }
        List<T> list = new ArrayList<T>();
        Class<?> cla = bean.getClass();
        try {
            for (int i = 0; i < array.length(); i++) {
                Object o = cla.newInstance();
                MyJson jo = new MyJson(array.getString(i));
                parseJsonInBean(jo, o);
                list.add((T) o);
            }
        } catch (Exception e) {
            Log.w("Utils", "parseJSONArray() ex = " + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads metadata from an archive file on disk without installing it. Returns {packageName,
     * versionName, versionCode as text}, or null when the archive cannot be parsed.
     */
    public static String[] getPackageInfo(Context context, String archiveFilePath) {
        String[] packageInfo = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES); 
        if (pInfo != null) { 
            ApplicationInfo appInfo = pInfo.applicationInfo; 
            pm.getApplicationLabel(appInfo).toString();
            String packageName = pInfo.packageName;
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            String vCode = String.valueOf(versionCode);
            packageInfo = new String[]{packageName,versionName,vCode};
        } 
        return packageInfo;
    }

    /**
     * Collects "key == value" lines in a TreeSet, so they are logged sorted and identical lines
     * are logged once. A null object logs only the start line and a warning, with no end line.
     */
    public static void printJson(JSONObject jo, String TAG) {
        Log.i(TAG, " Util.printJson()--------------------------------start");
        if (jo == null) {
            Log.w(TAG, "printJson()要打印的 JSONObject 为空");
        } else {
            Iterator<?> it = jo.keys();
            String key = "", value = "";
            Set<String> treeSet = new TreeSet<String>();
            try {
                while (it.hasNext()) {
                    key = it.next().toString();
                    value = jo.getString(key);
                    jo.optJSONArray(key);
                    jo.optJSONArray(key);
                    value = key + " == " + value;
                    treeSet.add(value);
                }
                for (String msg : treeSet) {
                    Log.i(TAG, msg);
                }
            } catch (JSONException e) {
                System.out.println("Util.printJson() ex " + e.getMessage());
                e.printStackTrace();
            }
            Log.i(TAG, " printJson()================================end");
        }
    }

    /**
     * Builds one "private String key; //value" line per key, sorted, and prints them as a single
     * block. The output can serve as a bean body for parseJsonInBean. jo must not be null. Keys
     * whose value cannot be read are left out.
     */
    public static void printJsonBean(JSONObject jo, String TAG) {
        Log.i(TAG, "printJsonBean() --------------------------start");
        Iterator<?> it = jo.keys();
        String key = "", value = "", msg = "";
        Set<String> treeSet = new TreeSet<String>();
        while (it.hasNext()) {
            key = it.next().toString();
            try {
                value = jo.getString(key);
                value = "private String " + key + "; //" + value + "\n";
                treeSet.add(value);
            } catch (JSONException e) {
                Log.w(TAG, "printJsonBean() ex = " + e.getMessage());
                e.printStackTrace();
            }
        }
        for (String v : treeSet) {
            msg += v;
        }
        System.out.println(msg);
        Log.i(TAG, "printJsonBean() ==============================end");
    }

    /**
     * True only when the parsed number truncates to 1: "1", " 1.0" and "1.9" give true, while "2",
     * "0.5" and "abc" give false.
     */
    public static boolean isVisible(String visiable) {
        if (!isEmpty(visiable)) {
            int id = getNumInt(visiable.trim());
            if (id == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes commas and spaces before checking with NumberUtils.isNumber and parsing, so
     * "1,234.5" gives 1234.5. Blank text, or text that isNumber rejects, gives 0.
     */
    public static double getNum(String strNum) {
        return (isEmpty(strNum) || !NumberUtils.isNumber(strNum.replace(",", "").replace(" ", ""))) ? 0 : Double
                        .parseDouble(strNum.replace(",", "").replace(" ", ""));
    }

    /**
     * The cast truncates toward zero ("-2.7" gives -2) and limits values outside int range to
     * Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static int getNumInt(String strNum) {
        return (int) getNum(strNum);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed or flushed here.
     * Exceptions are logged and swallowed, so a partial copy returns just like a complete one.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];
            int count;
            while (true) {
                count = is.read(bytes, 0, 1024);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            System.out.println("Utils.CopyStream()ex = " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * A serialized JSONObject starts with '{', so this returns false whenever a backslash or a
     * single quote appears anywhere in the text.
     */
    public static boolean isJson(JSONObject jo) {
        String json = jo.toString();
        if (json.indexOf("\\") <= 0 && json.indexOf("'") <= 0) {
            return true;
        } else {
            Log.w("Utils", "isJson() ex = " + json.replace("\"", ""));
            return false;
        }
    }

    /**
     * Returns TelephonyManager.getDeviceId(), which needs the READ_PHONE_STATE permission.
     */
    public static String getIMEI(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * replaceChar is placed inside a regex character class, so each listed character is removed
     * wherever it appears. For example, ("a-b c", "- ") gives "abc". Characters such as ']' or
     * '\\' change what the class matches.
     */
    public static String filterSpecialChar(String str, String replaceChar) {
        String regEx = "[" + replaceChar + "]";
        Pattern pattern = Pattern.compile(regEx);
        return pattern.matcher(str).replaceAll("").trim();
    }

    /**
     * Removes each shortest <...> span, so "<b>hi</b>" gives "hi". '.' does not match line breaks,
     * so a tag split across lines stays.
     */
    public static String filterHtml(String input) {
        Pattern pattern = Pattern.compile("<.*?>");
        return pattern.matcher(input).replaceAll("");
    }
    
    /**
     * True when either argument is null or the page size is at least the list size. With pageSize
     * 10, lists of 7 or 10 items give true and 11 gives false.
     */
    public static boolean isOnlyOnePage(List<?> list, PageBean pageBean){
    	return list == null || pageBean==null || pageBean.getPageSize() >= list.size();
    }

    /**
     * Writes the default-charset bytes of value to a fixed file through a 2024-byte buffer. The
     * file is created if missing and overwritten otherwise; its directory must already exist.
     * Errors are logged and swallowed.
     */
    public static void saveString(String fileName, String value) {
        try {
            File file = new File("/mnt/sdcard/myImage/image.txt");
            file.createNewFile();
            OutputStream fos = new FileOutputStream(file);

            InputStream fis = new ByteArrayInputStream(value.getBytes());
            int leng;
            byte[] buff = new byte[2024];

            while ((leng = fis.read(buff)) != -1) {
                fos.write(buff, 0, leng);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            Log.w(TAG, "saveString() ex = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inserts a hyphen after the area code, with the position chosen by the second character.
     * "02112345678" has '2' there, so it becomes "021-12345678"; "05711234567" becomes
     * "0571-1234567". Blank text, text shorter than 3 characters, or text that already contains
     * '-' is returned unchanged.
     */
    public static String setPhone(String phone) {
        if (!isEmpty(phone) && phone.length() >= 3 && phone.indexOf('-') == -1) {
            if (phone.substring(1, 2).equals("1") || phone.substring(1, 2).equals("2")) {
                StringBuilder builder = new StringBuilder(phone);
                builder.insert(3, '-');
                phone = builder.toString();
            } else {

                StringBuilder builder = new StringBuilder(phone);
                builder.insert(4, '-');
                phone = builder.toString();
            }
        }
        return phone;
    }

    /**
     * True only when all of these hold: the archive file exists and parses, serviceVer is
     * non-null, the archive's versionName equals serviceVer, and its package name matches the
     * running app.
     */
    public static boolean isAlreadLoadApk(Context context, String serviceVer, String savefileApk) {
        boolean loaded = false;
        String currPackageName = context.getPackageName();
        Log.i(TAG, "isAlreadLoadApk() 当前使用的包名: " + currPackageName);
        Log.i(TAG, "isAlreadLoadApk() 当前使用的版本名: " + Utils.getVersion(context, true));
        
        if (!new File(savefileApk).exists()) {
            System.err.println("Utils.isAlreadLoadApk()" + savefileApk + " 不存在!!");
        } else {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(savefileApk,
                            PackageManager.GET_ACTIVITIES);
            if (info != null && serviceVer!=null) {
                Log.i(TAG, "isAlreadLoadApk() 已下载apk的包名: " + info.packageName);
                Log.i(TAG, "isAlreadLoadApk() 已下载apk的版本名: " + info.versionName);
                Log.i(TAG, "isAlreadLoadApk() 服务器apk的版本名: " + serviceVer);

                if (info.versionName.equals(serviceVer)
                                && info.packageName.equals(currPackageName)) {
                    loaded = true;
                }
            }
        }

        return loaded;
    }
    
    
    
    /**
     * null, blank or "null" gives 0. The string is not trimmed before parsing, so " 7" or "1.5"
     * fails, is logged, and also gives 0.
     */
    public static int getIntValue(String string) {
        int reslut=0;
    	if (string == null || "".equals(string.trim()) || "null".equals(string.trim())) {
            return reslut;
        }
        
        try {
            reslut = Integer.parseInt(string);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
        return reslut;
    }
    
    /**
     * Same fallbacks as getIntValue, but Double.parseDouble trims whitespace itself, so " 7" gives
     * 7.0.
     */
    public static double getDoubleValue(String string) {
    	  double reslut=0;
        if (string == null || "".equals(string.trim()) || "null".equals(string.trim())) {
            return reslut;
        }
        
        try {
            reslut = Double.parseDouble(string);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
       return reslut;
   }
    
    /**
     * Uses the older android.text.ClipboardManager API and stores the trimmed text.
     */
    public static void copy(String content, Context context) {
    	 ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
    	 cmb.setText(content.trim());
    }
    
    public static void paste(Context context,EditText editText) {
   	 	ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
   	 	
   	 	// cmb.getText() is null when the clipboard is empty; the field is then left as it is.
   	 	CharSequence text = cmb.getText();
   	 	if (text == null) {
   	 		return;
   	 	}
   	 	// The trimmed clipboard text is handed, with the context and the target field, to
   	 	// EmotionView.stringParseEmoji.
   	 	EmotionView.stringParseEmoji(text.toString().trim(), context, editText);
   }
    
    public static String paste(Context context) {
   	 	ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
   	 	
   	 	CharSequence text = cmb.getText();
   	 	// An empty clipboard gives "" instead of null.
   	 	return text == null ? "" : text.toString().trim();
   }

    /**
     * The map is rebuilt on every call, with keys "1" to "21". Any other key, including null, " 3"
     * or "03", falls back to the grade-1 icon.
     */
    public static  int loadUserGradeIcon(String userGrade) {
        HashMap<String, Integer> userGradeIcon = new HashMap<String, Integer>();
        userGradeIcon.put("1", R.drawable.rank_1_b);
        userGradeIcon.put("2", R.drawable.rank_2_b);
        userGradeIcon.put("3", R.drawable.rank_3_b);
        userGradeIcon.put("4", R.drawable.rank_4_b);
        userGradeIcon.put("5", R.drawable.rank_5_b);

        userGradeIcon.put("6", R.drawable.rank_6_b);
        userGradeIcon.put("7", R.drawable.rank_7_b);
        userGradeIcon.put("8", R.drawable.rank_8_b);
        userGradeIcon.put("9", R.drawable.rank_9_b);
        userGradeIcon.put("10", R.drawable.rank_10_b);

        userGradeIcon.put("11", R.drawable.rank_11_b);
        userGradeIcon.put("12", R.drawable.rank_12_b);
        userGradeIcon.put("13", R.drawable.rank_13_b);
        userGradeIcon.put("14", R.drawable.rank_14_b);
        userGradeIcon.put("15", R.drawable.rank_15_b);

        userGradeIcon.put("16", R.drawable.rank_16_b);
        userGradeIcon.put("17", R.drawable.rank_17_b);
        userGradeIcon.put("18", R.drawable.rank_18_b);
        userGradeIcon.put("19", R.drawable.rank_19_b);
        userGradeIcon.put("20", R.drawable.rank_20_b);

        userGradeIcon.put("21", R.drawable.rank_21_b);
        
        return userGradeIcon.get(userGrade)==null?userGradeIcon.get("1"):userGradeIcon.get(userGrade);
    }

}
