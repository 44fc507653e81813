/*
 * Shows an activation-code screen inside the login dialog for a newly registered account; a valid
 * code leads to logging that account in and saving its details. The earlier screen passes the user
 * name, password and a fromwhere flag as fragment arguments. The host must call setValues before
 * any button is pressed. Pressing OK sends one GET request with the code, and only an HTTP 200
 * reply starts a second GET that logs in with the stored credentials. A successful login parses
 * the reply, writes several SharedPreferences files, reports through the callback and, when
 * fromwhere is 2, moves on to the bind fragment.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every network listener below hands its UI work to runOnUiThread, so toasts, dialogs and fragment
 * changes happen on the UI thread.
 */
public class LoginDialogActivateFragment extends Fragment {
    /**
     * Progress dialog for the activation request; it is dismissed on every outcome of that
     * request.
     */
    private CusProcessDialog cusProcessDialogConfirm;
    /**
     * Progress dialog for the follow-up login, shown only after the activation request returns
     * 200.
     */
    private CusProcessDialog cusProcessDialogLogin;
    /**
     * Read from the "fromwhere" argument; the value 2 sends a successful login on to the bind
     * fragment.
     */
    private int fromwhere;
    private EditText activateCode;
    /**
     * Credentials of the account being activated, taken from the arguments; they are reused for
     * the login request and stored encrypted with ZQSDK_3DesKey afterwards.
     */
    private String regUserName, regUserPwd;
    private Button activateBack;
    private Button activateOK;
    /**
     * The "passwordFile" preferences, which hold one entry per user name mapping to that user's
     * encrypted password.
     */
    private SharedPreferences sp;
    private SharedPreferences lastLoginInfo;
    private AccessTokenKeeper atk;
    /**
     * Assigned only through setValues; both button handlers call it, so setValues must run before
     * the user can tap.
     */
    private ElneraSDKInterface mCallback;
    /**
     * Not used here directly; it is handed on to the bind fragment through its setValues.
     */
    private Context mContext;
    /**
     * Static, so it is shared by every instance; when true, a successful login saves auto-login
     * data, otherwise that data is blanked.
     */
    private static boolean CBStatus = true;//标示>>自动登录的切换状态

    /**
     * The host must call this before showing the fragment; the callback receives each outcome
     * reported here and is passed on to the bind fragment.
     */
    public void setValues(Context context, ElneraSDKInterface callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 加载布局文件
        View view = inflater.inflate(MResource.getIdByName(LoginDialogActivateFragment.this.getActivity(), "layout", "login_dialog_activate_fragment"), null);

        // 获取参数
        Bundle bundle = getArguments();
        // getArguments must return a bundle; missing strings come back null, and a missing
        // fromwhere reads as 0 through getInt, which skips the bind step.
        regUserName = bundle.getString("regUserName");
        regUserPwd = bundle.getString("regUserPwd");
        fromwhere = bundle.getInt("fromwhere");

        // 初始化各个控件
        activateBack = (Button) view.findViewById(MResource.getIdByName(LoginDialogActivateFragment.this.getActivity(), "id", "activateBack"));
        activateOK = (Button) view.findViewById(MResource.getIdByName(LoginDialogActivateFragment.this.getActivity(), "id", "activateOK"));
        activateCode = (EditText) view.findViewById(MResource.getIdByName(LoginDialogActivateFragment.this.getActivity(), "id", "activateCode"));
        atk = new AccessTokenKeeper(LoginDialogActivateFragment.this.getActivity());
        cusProcessDialogConfirm = new CusProcessDialog(LoginDialogActivateFragment.this.getActivity(), "正在验证...", false);
        cusProcessDialogLogin = new CusProcessDialog(LoginDialogActivateFragment.this.getActivity(), "验证成功，正在登录...", false);
        // Both preference files are private to the app.
        sp = getActivity().getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
        lastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Activity.MODE_PRIVATE);

        // 返回按钮
        activateBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports a failed login, using whatever id, user name and token Users
                // currently holds, and then closes the login dialog.
                Users.setLoginResult(false);
                mCallback.loginFinish(Users.getLogin_Result(), Users
                        .getLogin_id(), Users.getLogin_userName(),
                        Users.getLogin_tocken());
                LoginDialogDefault.closeLoginDialog();
            }
        });

        // 请求激活
        activateOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String actCode = activateCode.getText().toString();
                // An empty field stops here with a toast; the text is not trimmed, so a code of
                // only spaces is sent as typed.
                if (actCode == null || "".equals(actCode)) {
                    Toast.makeText(LoginDialogActivateFragment.this.getActivity(), "请输入激活码", Toast.LENGTH_LONG).show();
                    return;
                }

                // Shown before the request is issued; every listener branch below dismisses it.
                cusProcessDialogConfirm.show();
                // The activation request carries the registered user name, the typed code and the
                // ElneraSDK advert info.
                HttpUtil.elneRa_DoGet(HttpUtil.phoneActivateCode(getActivity(), regUserName, actCode, ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {

                    @Override
                    public void onIOException(IOException e) {
                        // An IO failure and a ZQException are handled the same way: the
                        // verification dialog closes and a generic network-error toast appears.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cusProcessDialogConfirm.dismiss();
                                Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onError(ZQException e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cusProcessDialogConfirm.dismiss();
                                Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onComplete(final int networkStatus, final String response) {
                        ZqDebug.debug("==激活回调==", response);
                        ZqDebug.debug("networkStatus", networkStatus + "");

                        // Dismissed before the status is examined, so the verification dialog is
                        // closed whatever the reply.
                        cusProcessDialogConfirm.dismiss();
                        // Only status 200 counts as an accepted code; the login is then started
                        // from the UI thread, where the login progress dialog can be shown.
                        if (networkStatus == 200) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cusProcessDialogLogin.show();
                                    // Logs in with regUserName and regUserPwd from the arguments,
                                    // not with anything typed on this screen.
                                    HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(getActivity(), regUserName, regUserPwd, ElneraSDK.getAdvertInfo(getActivity())), new RequestListener() {

                                        @Override
                                        public void onIOException(IOException e) {
                                            // An IO failure in the login step only closes the
                                            // dialog, with no toast, unlike onError below.
                                            cusProcessDialogLogin.dismiss();
                                        }

                                        @Override
                                        public void onError(ZQException e) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cusProcessDialogLogin.dismiss();
                                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onComplete(int networkStatus,
                                                               final String response) {
                                            // The reply is parsed before the UI runnable is
                                            // posted; that runnable then reads the token, id, name
                                            // and result from Users for storage and for the
                                            // callback.
                                            if (networkStatus == 200) {
                                                HttpUtil.elneRa_AnalyticalLoginData(response, getActivity());
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        cusProcessDialogLogin.dismiss();
                                                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
                                                        // The dialog is closed before the data is saved and
                                                        // before any bind fragment is shown.
                                                        LoginDialogDefault.closeLoginDialog();

                                                        // 保存用户信息
                                                        SharedPreferences splastLoginInfo = getActivity().getSharedPreferences("lastLoginInfo", Activity.MODE_PRIVATE);
                                                        SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
                                                        // clear removes every earlier key, so lastLoginInfo
                                                        // afterwards holds only this account's name,
                                                        // encrypted password and a mark of false.
                                                        lastEditor.clear();
                                                        lastEditor.putString("name", regUserName);
                                                        lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                                        lastEditor.putBoolean("mark", false);
                                                        lastEditor.commit();

                                                        // The entry is added or overwritten for this user
                                                        // name only; other accounts saved in passwordFile
                                                        // remain.
                                                        sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();

                                                        // 将自动登录信息和autologin的选择状态信息存入到xml文件
                                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("autoLoginInfo", Activity.MODE_PRIVATE);
                                                        // When true, autoLoginInfo receives state true, the
                                                        // name, the encrypted password and the current
                                                        // token.
                                                        if (CBStatus) {
                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                            editor.putBoolean("state", true);
                                                            editor.putString("name", regUserName);
                                                            editor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                                            editor.putString("token", Users.getLogin_tocken());
                                                            editor.commit();
                                                        } else {
                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                            editor.putBoolean("state", false);
                                                            // The keys are blanked to empty strings rather than
                                                            // removed, so readers find them present but empty
                                                            // with state false.
                                                            editor.putString("name", "");
                                                            editor.putString("password", "");
                                                            editor.putString("token", "");
                                                            editor.commit();
                                                        }

                                                        // 保存登录日志
                                                        SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo", Activity.MODE_PRIVATE);
                                                        // SimpleDateFormat prints '%', '2' and '0' as
                                                        // literal text, so the pattern yields the date, then
                                                        // "%20", then the time, then a space and the weekday
                                                        // name.
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
                                                        // The first 21 characters are the 10 date characters
                                                        // plus 3 for "%20" plus 8 for the time, which drops
                                                        // the weekday; decoding then turns "%20" into a
                                                        // space and gives a 19-character "yyyy-MM-dd
                                                        // HH:mm:ss" string.
                                                        String encodedTime = dateFormat.format(new Date()).substring(0, 21);
                                                        String time;
                                                        try {
                                                            time = URLDecoder.decode(encodedTime, "UTF-8");
                                                            ZqDebug.debug("==time=Decode==", time);
                                                        } catch (Exception e) {
                                                            time = "error";
                                                            e.printStackTrace();
                                                        }
                                                        SharedPreferences.Editor editor = spLoginInfo.edit();
                                                        // loginInfo maps each user name to its latest login
                                                        // time, replacing any earlier time for that name.
                                                        editor.putString(regUserName, time);
                                                        editor.commit();

                                                        //保存用户头像，昵称信息
                                                        SharedPreferences UserInfo = getActivity().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
                                                        SharedPreferences.Editor UserInfoEditor = UserInfo.edit();
                                                        // UserInfo is cleared and refilled with the user
                                                        // name as nickname and an empty head picture.
                                                        UserInfoEditor.clear();
                                                        UserInfoEditor.putString("nickname", regUserName);
                                                        UserInfoEditor.putString("headpic", "");
                                                        UserInfoEditor.commit();

                                                        // 激活码激活完后跳转到绑定页面
                                                        if (fromwhere == 2) {
                                                            // Created inside the UI runnable, so the Handler
                                                            // posts to the main looper; because of the 10 ms
                                                            // delay the loginFinish call below runs before the
                                                            // bind fragment appears.
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    cusProcessDialogLogin.dismiss();
                                                                    // 账号绑定跳转
                                                                    LoginDialogBindFragment fragment = new LoginDialogBindFragment();
                                                                    fragment.setValues(mContext, mCallback);
                                                                    Bundle data = new Bundle();
                                                                    // The bind fragment receives the account name and
                                                                    // the token from this login as its arguments.
                                                                    data.putString("account", regUserName);
                                                                    data.putString("token", Users.getLogin_tocken());
                                                                    fragment.setArguments(data);
                                                                    LoginDialogDefault.showFragment("bindFragment", fragment);
                                                                }
                                                            }, 10);
                                                        }

                                                        // Called for every successful login, whether or not
                                                        // the bind step follows.
                                                        mCallback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(), Users.getLogin_userName(), Users.getLogin_tocken());
                                                    }
                                                });
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        cusProcessDialogLogin.dismiss();
                                                        // A non-200 login reply closes the dialog and shows
                                                        // the message HttpUtil.getHttpErrorMsg builds from
                                                        // the response body.
                                                        Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });

                        } else if (networkStatus == 401) {
                            // Status 401 means the server rejected the code, so the user can
                            // correct it and try again on this screen.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cusProcessDialogConfirm.dismiss();
                                    Toast.makeText(getActivity(), "激活码错误，请核实后重试", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            // Any other status closes the dialog and shows the server-derived
                            // error message from getHttpErrorMsg.
                            cusProcessDialogConfirm.dismiss();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }
                });

            }
        });
        return view;
    }
}
