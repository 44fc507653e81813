/*
 * Loads the items recorded for one transfer and shows them in a PopupUserGameItems window. The
 * loading dialog opens before the request and closes when the result arrives. The request body
 * carries the username and transferId and goes to the "items/itemsTransferLog" action.
 * onPostExecute either shows a toast for a failure string or a non-success error code, or builds a
 * list of item maps for the popup.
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

public class TransferGameItemsTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private CustomProgressDialog customProgressDialog;
    private String username;
    private String transferId;
    private View parent;
    private List<Map<String, String>> userGameItemList;

    /**
     * Fields come from the map's "username" and "transferId" keys; a missing key leaves the field
     * null.
     */
    public TransferGameItemsTask(Context context, View parent, Map<String, String> map) {
        this.context = context;
        this.parent = parent;
        this.username = map.get("username");
        this.transferId = map.get("transferId");
    }

    public TransferGameItemsTask(Context context, View parent, String username, String transferId) {
        this.context = context;
        this.parent = parent;
        this.username = username;
        this.transferId = transferId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress(context);
    }

    //doInBackground方法内部执行后台任务,不可在此方法内修改UI
    @Override
    protected String doInBackground(Void... params) {
        // A null field is sent as the quoted text "null", e.g.
        // {"username":"ann","transferId":"null"}.
        String info = "{" +
                "\"username\":" + JSONObject.quote(String.valueOf(username)) + "," +
                "\"transferId\":" + JSONObject.quote(String.valueOf(transferId)) +
                "}";
        return HttpUtils.getActionResult(context, "items/itemsTransferLog", info);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Closing the dialog first means it goes away on every path below, including a parse
        // failure.
        dismissProgress();
        Log.i("x", "增派雇佣军操作：" + result);
        // A null or empty result skips all parsing and shows the server-no-response toast.
        if (result != null && !"".equals(result)) {
            if ("503".equals(result)) {
                ViewUtil.showToast(context, R.string.connect_time_out);
            } else if ("555".equals(result)) {
                ViewUtil.showToast(context, R.string.data_get_fail);
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String errorCode = jsonResult.getString("error");
                    String msgInfo = jsonResult.getString("msg");
                    // Any error value other than "1" shows the msg text from the response instead
                    // of the popup.
                    if ("1".equals(errorCode)) {
                        JSONArray jsonArray = jsonResult.getJSONArray("list");
                        userGameItemList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrayResult = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            // The server's "itemId" is stored under "item_id", so the popup gets
                            // the same key names as the lists built by UserGameItemsTask.
                            map.put("item_id", arrayResult.getString("itemId"));
                            map.put("counts", arrayResult.getString("counts"));
                            map.put("item_name", arrayResult.getString("item_name"));
                            map.put("grade", arrayResult.getString("grade"));
                            map.put("item_icon", arrayResult.getString("item_icon"));
                            userGameItemList.add(map);
                        }
                        PopupUserGameItems popupUserGameItems =
                                new PopupUserGameItems(context, userGameItemList, parent, 1);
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
        // Creating the dialog only when the field is null reuses the same dialog for repeated
        // calls until it is dismissed.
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
        if (customProgressDialog != null) {
            customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }
}
