/*
 * Loads one user's game items and shows them in a PopupUserGameItems window. onPreExecute shows a
 * loading dialog, doInBackground posts only the username to the "items/userGameItems" action, and
 * onPostExecute closes the dialog and handles the response string. Special result strings and
 * non-success codes become toasts. On success each "list" entry becomes a map of item_id, counts,
 * item_name, grade and item_icon that is handed to the popup.
 */
package com.talralia.app.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.talralia.app.activity.R;
import com.talralia.app.utils.HttpUtils;
import com.talralia.app.utils.ViewUtil;
import com.talralia.app.view.CustomProgressDialog;
import com.talralia.app.view.PopupUserGameItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGameItemsTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private CustomProgressDialog customProgressDialog;
    private View parent;
    /**
     * Replaced by a new list on each success response and passed straight to the popup.
     */
    private List<Map<String, String>> userGameItemList;
    private String username;

    /**
     * Only the "username" key is read from the map; a missing key leaves username null, sent as
     * "null".
     */
    public UserGameItemsTask(Context context, View parent, Map<String, String> map) {
        this.context = context;
        this.parent = parent;
        this.username = map.get("username");
    }

    public UserGameItemsTask(Context context, View parent, String username) {
        this.context = context;
        this.parent = parent;
        this.username = username;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress(context);
    }

    //doInBackground方法内部执行后台任务,不可在此方法内修改UI
    @Override
    protected String doInBackground(Void... params) {
        // The body holds a single field, e.g. {"username":"ann"}, with the value escaped by
        // JSONObject.quote.
        String info = "{" +
                "\"username\":" + JSONObject.quote(String.valueOf(username)) +
                "}";
        // The raw response string is returned unchanged for onPostExecute to interpret.
        return HttpUtils.getActionResult(context, "items/userGameItems", info);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissProgress();
        Log.i("x", "增派雇佣军操作：" + result);
        if (result != null && !"".equals(result)) {
            // The result is compared with "503" and "555" as exact strings, so a JSON body is
            // never mistaken for them.
            if ("503".equals(result)) {
                ViewUtil.showToast(context, R.string.connect_time_out);
            } else if ("555".equals(result)) {
                ViewUtil.showToast(context, R.string.data_get_fail);
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // A response without "error" or "msg" throws here and lands in the catch, so
                    // no toast or popup appears.
                    String errorCode = jsonResult.getString("error");
                    String msgInfo = jsonResult.getString("msg");
                    if ("1".equals(errorCode)) {
                        JSONArray jsonArray = jsonResult.getJSONArray("list");
                        userGameItemList = new ArrayList<Map<String, String>>();
                        // Zero entries still open an empty popup; one entry lacking any of the
                        // five keys stops the loop and shows nothing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrayResult = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("item_id", arrayResult.getString("item_id"));
                            map.put("counts", arrayResult.getString("counts"));
                            map.put("item_name", arrayResult.getString("item_name"));
                            map.put("grade", arrayResult.getString("grade"));
                            map.put("item_icon", arrayResult.getString("item_icon"));
                            userGameItemList.add(map);
                        }
                        PopupUserGameItems popupUserGameItems =
                                new PopupUserGameItems(context, userGameItemList, parent);
                        popupUserGameItems.showWindow();
                    } else {
                        ViewUtil.showToast(context, msgInfo);
                    }
                } catch (JSONException e) {
                    Log.i("x", "增派雇佣军操作：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            //若网络出现异常，显示
            ViewUtil.showToast(context, R.string.server_no_response);
        }
    }

    /**
     * 显示progressDialog
     */
    public void showProgress(Context context) {
        // The dialog is created once and kept until dismissProgress clears the field.
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog.createDialog(context);
            customProgressDialog.setMessage("正在加载中...");
        }
        customProgressDialog.show();
    }

    /**
     * 关闭progressDialog
     */
    public void dismissProgress() {
        // The null check lets dismissProgress run safely when no dialog was ever shown.
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }
}
