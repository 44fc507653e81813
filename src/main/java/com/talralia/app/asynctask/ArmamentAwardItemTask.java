/*
 * Fetches the items tied to one armament entry and shows them in a PopupArmamentAwardItems window.
 * onPreExecute shows a loading dialog, doInBackground posts the username and armamentId to the
 * "armamentRace/armamentItemsList" action, and onPostExecute closes the dialog and then either
 * shows a toast or turns the response's "list" array into maps for the popup. awardUsername is
 * never sent to the server; it only goes to the popup.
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
import com.talralia.app.view.PopupArmamentAwardItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmamentAwardItemTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private CustomProgressDialog customProgressDialog;
    private String username;
    private String armamentId;
    private View parent;
    /**
     * Filled only on a success response; each map holds item_id, counts, item_name, silver_coin,
     * exp, grade and item_icon as strings.
     */
    private List<Map<String, String>> armamentRaceAwardList;
    private String awardUsername;

    /**
     * A key absent from the map leaves its field null, which doInBackground then sends as the text
     * "null".
     */
    public ArmamentAwardItemTask(Context context, View parent, Map<String, String> map) {
        this.context = context;
        this.parent = parent;
        this.username = map.get("username");
        this.armamentId = map.get("armamentId");
        this.awardUsername = map.get("awardUsername");
    }

    public ArmamentAwardItemTask(Context context, View parent, String username, String armamentId, String awardUsername) {
        this.context = context;
        this.parent = parent;
        this.username = username;
        this.armamentId = armamentId;
        this.awardUsername = awardUsername;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress(context);
    }

    //doInBackground方法内部执行后台任务,不可在此方法内修改UI
    @Override
    protected String doInBackground(Void... params) {
        // JSONObject.quote escapes quotes and backslashes so a value cannot break the hand-built
        // body; String.valueOf turns a null field into "null", giving e.g.
        // {"username":"null","armamentId":"7"}.
        String info = "{" +
                "\"username\":" + JSONObject.quote(String.valueOf(username)) + "," +
                "\"armamentId\":" + JSONObject.quote(String.valueOf(armamentId)) +
                "}";
        return HttpUtils.getActionResult(context, "armamentRace/armamentItemsList", info);
    }

    /**
     * The dialog is dismissed before any branch so it closes whatever the outcome.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dismissProgress();
        Log.i("x","增派雇佣军操作："+result);
        if(result!=null && !"".equals(result)){
            // "503" and "555" are matched as whole result strings before any parsing, so they
            // never reach the JSON parser.
            if("503".equals(result)){
                ViewUtil.showToast(context,R.string.connect_time_out);
            }else if("555".equals(result)){
                ViewUtil.showToast(context,R.string.data_get_fail);
            }else{
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // getString throws JSONException when "error" or "msg" is missing, which jumps
                    // to the catch and shows the user nothing.
                    String errorCode = jsonResult.getString("error");
                    String msgInfo = jsonResult.getString("msg");
                    // Only an error value of "1" counts as success; any other value, e.g. "0",
                    // shows the server's msg as a toast.
                    if("1".equals(errorCode)){
                        JSONArray jsonArray = jsonResult.getJSONArray("list");
                        armamentRaceAwardList = new ArrayList<Map<String, String>>();
                        // An empty array still opens the popup with an empty list, but one entry
                        // lacking any of the seven keys aborts the loop through the catch and no
                        // popup appears.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject arrayResult = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("item_id",arrayResult.getString("item_id"));
                            map.put("counts",arrayResult.getString("counts"));
                            map.put("item_name",arrayResult.getString("item_name"));
                            map.put("silver_coin",arrayResult.getString("silver_coin"));
                            map.put("exp",arrayResult.getString("exp"));
                            map.put("grade",arrayResult.getString("grade"));
                            map.put("item_icon",arrayResult.getString("item_icon"));
                            armamentRaceAwardList.add(map);
                        }
                        PopupArmamentAwardItems armamentAwardItems =
                                new PopupArmamentAwardItems(context,armamentRaceAwardList,parent,awardUsername);
                        armamentAwardItems.showWindow();
                    }else{
                        ViewUtil.showToast(context,msgInfo);
                    }
                } catch (JSONException e) {
                    Log.i("x","增派雇佣军操作："+e.getMessage());
                    e.printStackTrace();
                }
            }
        }else{
            //若网络出现异常，显示
            ViewUtil.showToast(context,R.string.server_no_response);
        }
    }

    /**
     * 显示progressDialog
     */
    public void showProgress(Context context){
        // The dialog is built lazily and reused until dismissProgress clears the field.
        if(customProgressDialog==null){
            customProgressDialog = CustomProgressDialog.createDialog(context);
            customProgressDialog.setMessage("正在加载中...");
        }
        customProgressDialog.show();
    }

    /**
     * 关闭progressDialog
     */
    public void dismissProgress(){
        if(customProgressDialog!=null){
            customProgressDialog.dismiss();
            // Nulling the field makes a second dismissProgress call do nothing and lets a later
            // showProgress build a fresh dialog.
            customProgressDialog=null;
        }
    }
}
