/*
 * Runs the phone-number registration page of the login dialog. The user enters a phone number and
 * requests an SMS code, which starts a 60-second countdown on the code button. The user then
 * submits the number, code, password and an optional extension code. A parsed registration
 * response goes to updateUi, which on success waits five seconds and logs in with the same
 * credentials. A successful login writes the credentials to several SharedPreferences files,
 * reports through the static callback and closes the dialog. Network callbacks touch views only
 * after switching to the UI thread through runOnUiThread or the dialog's UI handler.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.CusProcessDialog;
import com.elnera.sdk.util.ExtendCodeUtil;
import com.elnera.sdk.util.RegisterCheck;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginDialogPhoneFragment extends Fragment {
    private Button userTab;
    private TextView phoneProtocol;
    private CheckBox phoneCheckbox;
    private Button phoneGetCode;
    private Button phoneBack;
    private Button phoneOK;

    private EditText phoneNumber;
    private EditText phoneVerify;
    private EditText phonePassword;
    private EditText phoneExtendCode;

    /**
     * Copied from the input fields when a button is clicked and read later by asynchronous
     * callbacks, so a second click before those callbacks run replaces the values they use.
     */
    private String regUserName;
    private String regUserPwd;
    private String regPhoneYZM;

    /**
     * Android re-creates fragments through a public no-argument constructor, so dependencies
     * arrive through setValues instead of constructor arguments.
     */
    public LoginDialogPhoneFragment(){

    }
    /**
     * Static, so every instance of this fragment shares one context and one callback; both are
     * handed on to the user, default and activate fragments when the page changes.
     */
    private static Context mContext;

    private static ElneraSDKInterface mCallback;

    /**
     * Must run before the page is used, because tab switches and a successful login read
     * mCallback; with static fields, the last call wins for all instances.
     */
    public void setValues(Context context,ElneraSDKInterface callback){
        mContext=context;
        mCallback=callback;
    }

    /**
     * Nothing in this class reassigns it, so after a login the branch that stores name, encrypted
     * password and token for auto-login is the one taken.
     */
    private static boolean CBStatus=true;

    /**
     * Holds the last user name, the encrypted password and the boolean "mark"; mark decides
     * whether credentials are written to the SD card, and every login path here sets it to false.
     */
    private SharedPreferences lastLoginInfo;

    private Context context;
    /**
     * Maps each user name to its 3DES-encrypted password; a failed login removes that user's entry
     * again.
     */
    private SharedPreferences sp;//密码文件
    private AccessTokenKeeper atk;


    /**
     * Locks the get-code button for 60 seconds after a request; one instance is created per view.
     */
    private TimeCount mTimer;
    /**
     * Registration and login each get their own non-cancelable progress dialog, so the login
     * dialog can open as the registration one closes.
     */
    private CusProcessDialog cusProcessDialogReg;
    private CusProcessDialog cusProcessDialogLogin;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // Layouts and ids are looked up by resource name at runtime through MResource rather than
        // through generated R constants.
        View view=inflater.inflate(MResource.getIdByName(getActivity(),"layout","login_dialog_phone_fragment"),null);
        context =this.getActivity();
        userTab=(Button)view.findViewById(MResource.getIdByName(getActivity(),"id","userTab"));
        phoneProtocol=(TextView)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneProtocol"));
        // Wraps the label's existing text in an underline tag so it reads as a link.
        phoneProtocol.setText(Html.fromHtml("<u>"+phoneProtocol.getText().toString()+"</u>"));
        phoneCheckbox=(CheckBox)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneCheckbox"));
        phoneGetCode=(Button)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneGetCode"));
        phoneBack=(Button)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneBack"));
        phoneOK=(Button)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneOK"));

        phoneNumber=(EditText)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneNumber"));
        phoneVerify=(EditText)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneVerify"));
        phonePassword=(EditText)view.findViewById(MResource.getIdByName(getActivity(),"id","phonePassword"));
        phoneExtendCode=(EditText)view.findViewById(MResource.getIdByName(getActivity(),"id","phoneExtendCode"));
        //init accesstoken
        atk=new AccessTokenKeeper(this.getActivity());
        cusProcessDialogReg=new CusProcessDialog(this.getActivity(),"注册中...",false);
        cusProcessDialogLogin =new CusProcessDialog(this.getActivity(),"登录中...",false);
        lastLoginInfo =this.getActivity().getSharedPreferences("lastLoginInfo",Context.MODE_PRIVATE);
        sp=this.getActivity().getSharedPreferences("passwordFile",Context.MODE_PRIVATE);

        // 60000 ms total with a tick every 1000 ms; onTick shows the whole seconds left, starting
        // near 60 and dropping by one each second.
        mTimer=new TimeCount(60000,1000);

        phoneGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regUserName = phoneNumber.getText().toString();
                // A code is requested only for a number that passes the mobile-number check;
                // otherwise only a toast is shown.
                if(RegisterCheck.isMobileNO(regUserName)){

                    HttpUtil.elneRa_DoGet(
                            HttpUtil.elneRa_GetPhoneValidateCodeURL(getActivity(),regUserName,ElneraSDK.getAdvertInfo(getActivity())),new RequestListener() {
                        @Override
                        public void onIOException(IOException e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onError(ZQException e) {
                            // The response can arrive after the fragment is detached, when
                            // getActivity returns null; returning early avoids a crash on the null
                            // activity.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onComplete(final int status, final String response) {
                            ZqDebug.debug("==验证码状态==", status + "");
                            ZqDebug.debug("==获取验证码==", response);
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 200 means the code was sent; 417 clears the stored access
                                    // token and asks the user to log in again; any other status
                                    // shows the server's error message.
                                    if (status == 200) {
                                        Toast toast = Toast.makeText(getActivity(), "验证码已发送至手机", Toast.LENGTH_SHORT);
                                        toast.setMargin(0, 0.5f);
                                        toast.show();
                                    }else if(status==417){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                atk.cleanAccessToken();
                                                Toast.makeText(getActivity(),HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆",Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        Toast toast = Toast.makeText(getActivity(),
                                                HttpUtil.getHttpErrorMsg(response),
                                                Toast.LENGTH_SHORT);
                                        toast.setMargin(0, 0.5f);
                                        toast.show();
                                    }
                                }
                            });
                        }
                    });
                    // The countdown starts as soon as the request is sent, whatever its result, so
                    // the button stays locked for the full minute even if sending fails.
                    mTimer.start();
                }else{
                    Toast toast=Toast.makeText(getActivity(),
                            "请输入正确的手机号码",
                            Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                }
            }
        });
        phoneOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regUserName=phoneNumber.getText().toString();
                regPhoneYZM=phoneVerify.getText().toString();

                regUserPwd=phonePassword.getText().toString();

                // An extension code that passes ExtendCodeUtil.isLegal is converted to a number
                // and sent as passid; an empty or illegal code sends 0.
                String extenCode=phoneExtendCode.getText().toString();
                ExtendCodeUtil.isLegal(extenCode);
                long passid=0;
                if(ExtendCodeUtil.isLegal(extenCode)){
                    passid=ExtendCodeUtil.toBase10String(extenCode);
                }
                // Checks run in a fixed order: phone number, non-empty code, password rule, then
                // the agreement checkbox; the first failure shows its toast and nothing is sent.
                if (RegisterCheck.isMobileNO(regUserName)) {
                    if(regPhoneYZM != null
                            && !regPhoneYZM.equals("")){
                        if (RegisterCheck.isPwdUseful(regUserPwd)) {
                            if(phoneCheckbox.isChecked()){
                                getActivity().getSharedPreferences("networkInitInfo",Context.MODE_PRIVATE);
                                // Passed unchanged into the registration URL together with the
                                // number, password, code, advertising info and passid.
                                String type="1";

                                // Shown before the request; each failure path below dismisses it
                                // on the UI thread, and a status of 200 in updateUi replaces it
                                // with the login dialog.
                                cusProcessDialogReg.show();
                                String url = HttpUtil.elneRa_GetRegisterURL(getActivity(),
                                        regUserName, regUserPwd,
                                        type, regPhoneYZM,ElneraSDK.getAdvertInfo(getActivity()),passid);

                                HttpUtil.elneRa_DoGet(url, new RequestListener() {
                                    @Override
                                    public void onIOException(IOException e) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cusProcessDialogReg.dismiss();
                                                Toast.makeText(getActivity(),
                                                        "网络异常，请检查网络后重试",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(ZQException e) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cusProcessDialogReg.dismiss();
                                                Toast.makeText(getActivity(),
                                                        "网络异常，请检查网络后重试",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete(final int statusCode, final String response) {
                                        ZqDebug.debug("phone regiest", statusCode + "," + response);
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // A null result from parsing the registration data counts
                                        // as failure, whatever the HTTP status: the registration
                                        // flag is cleared and the server's message shown.
                                        // Otherwise updateUi decides by status code.
                                        if (HttpUtil.elneRa_AnalyticalRegData(getActivity(), response) == null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    cusProcessDialogReg.dismiss();
                                                    ElneraSDK.reg_Result=false;
                                                    Toast toast = Toast.makeText(
                                                            getActivity(),
                                                            HttpUtil.getHttpErrorMsg(response),
                                                            Toast.LENGTH_LONG);
                                                    toast.setMargin(0, 0.5f);
                                                    toast.show();
                                                }
                                            });
                                        } else {
                                            updateUi(statusCode, response, getActivity());
                                        }
                                    }
                                });
                            }else{
                                Toast toast=Toast.makeText(getActivity(),
                                        "请勾选用户使用协议才能注册",
                                        Toast.LENGTH_SHORT);
                                toast.setMargin(0, 0.5f);
                                toast.show();
                            }
                        } else {
                            Toast toast=Toast.makeText(getActivity(),
                                    "密码由6-32位字母,数字,下划线组成，字母区分大小写",
                                    Toast.LENGTH_SHORT);
                            toast.setMargin(0, 0.5f);
                            toast.show();
                        }
                    }else{
                        Toast toast=Toast.makeText(getActivity(),
                                "验证码不能为空",
                                Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.5f);
                        toast.show();
                    }
                } else {
                    Toast toast=Toast.makeText(getActivity(),
                            "请输入正确的手机号码",
                            Toast.LENGTH_SHORT);
                    toast.setMargin(0, 0.5f);
                    toast.show();
                }
            }
        });


        // Opens the user agreement in a web view. Every method of the passed callback is empty, so
        // closing that page sends nothing back to the game.
        phoneProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElneraSDK.openUrl(getActivity(),"http://m.sdkvendor.example/protocol.html",new ElneraSDKInterface() {
                    @Override
                    public void webviewFinish() {

                    }

                    @Override
                    public void versionReqFinish() {

                    }

                    @Override
                    public void payFinish() {

                    }

                    @Override
                    public void loginOutFinish() {

                    }

                    @Override
                    public void loginFinish(Boolean result, String passId,
                                            String name, String token) {

                    }

                    @Override
                    public void exitGameFinish() {
                    }

                    @Override
                    public void exitGameCancel() {

                    }

                    @Override
                    public void backToGame() {

                    }

                    @Override
                    public void animationFinish() {

                    }

                });
            }
        });


        // Switches the dialog to the user-name login page, handing on the shared context and
        // callback.
        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialogUserFragment user=new LoginDialogUserFragment();
                user.setValues(mContext,mCallback);
                LoginDialogDefault.showFragment("userFragment",user);
            }
        });



        // Returns to the dialog's default page with the same shared context and callback.
        phoneBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialogDefaultFrament ldf=new LoginDialogDefaultFrament();
                ldf.setValues(mContext, mCallback);
                LoginDialogDefault.showFragment("defaultFragment",ldf);
            }
        });
        return view;
    }

    /**
     * Handles a parsed registration response on the dialog's UI handler. On status 200 it records
     * the new credentials in Users, shows the login dialog and, five seconds later, sends a login
     * request with the same name and password. Its branches then either finish the login, ask the
     * user to log in again, move to the activation page or show the server's error. Any other
     * registration status clears the registration flag and shows the server's message.
     */
    private void updateUi(final int status, final String response,final Context context) {
        ZqDebug.debug("======updateUi_sttus", status + "");
        ZqDebug.debug("======updateUi_response", response);
        // Kept in a final local because getActivity can return null once the fragment is detached;
        // the delayed login and its callbacks use ac instead.
        final Activity ac=this.getActivity();
        final LoginDialogDefault activity = (LoginDialogDefault) getActivity();
        LoginDialogDefault.getUiThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ZqDebug.debug("status", status+"");
                if(status==200){
                    cusProcessDialogReg.dismiss();
                    ElneraSDK.reg_Result=true;
                    // Users receives the new name and password before login, so other code reading
                    // Users sees the just-registered account.
                    Users.setReg_Username(regUserName);
                    Users.setReg_Password(regUserPwd);

                    cusProcessDialogLogin.show();

                    // The Handler is created inside a runnable posted to the UI handler, so the
                    // delayed login request starts from that thread after 5000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The login response branches on status: 200 completes the login, 417
                            // invalidates the session, 406 leads to account activation, and
                            // anything else is an error.
                            HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(ac,regUserName,regUserPwd,ElneraSDK.getAdvertInfo(ac)), new RequestListener() {
                                @Override
                                public void onIOException(IOException e) {
                                    // A network failure during login only closes the progress
                                    // dialog; no message is shown.
                                    cusProcessDialogLogin.dismiss();
                                }

                                @Override
                                public void onError(ZQException e) {
                                    ac.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            cusProcessDialogLogin.dismiss();
                                            Toast.makeText(context,"网络异常，请检查网络后重试", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                                @Override
                                public void onComplete(int statusCode, final String response) {
                                    ZqDebug.debug("==登录网络回调==",response);
                                    ZqDebug.debug("networkStatus", statusCode+"");
                                    if(statusCode==200){

                                        // Set to "001" before the response is parsed.
                                        LoginDialogDefault.thirdType="001";
                                        // The response is parsed before the UI runnable is queued;
                                        // that runnable then reads the login id, user name and
                                        // token from Users for the callback and the auto-login
                                        // record.
                                        HttpUtil.elneRa_AnalyticalLoginData(response, ac);
                                        ac.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                //保存认证结果到状态管理器
                                                Users.setLoginResult(true);
                                                //登录成功后，保存之前判断是否已经启动存储卡写
                                                boolean SDCard=lastLoginInfo.getBoolean("mark",true);
                                                if(SDCard) {
                                                    SDCardUtil.writeFile(regUserName, regUserPwd);
                                                }
                                                //登录成功后保存用户密码信息，用户名作为键存储密码
                                                sp.edit().putString(regUserName, ZQSDK_3DesKey.DES3_encrypt(regUserPwd)).commit();
                                                //获取本地记录状态值
                                                SharedPreferences sharedPreferences = LoginDialogPhoneFragment.this.getActivity().getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
                                                // The autoLoginInfo file stores the state flag,
                                                // name, encrypted password and token; the else
                                                // branch blanks all four and sets the state to
                                                // false.
                                                if (CBStatus) {
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putBoolean("state", true);
                                                    editor.putString("name", regUserName);
                                                    editor.putString("password",ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                                    editor.putString("token", Users.getLogin_tocken());
                                                    editor.commit();
                                                } else {
                                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                                    editor.putBoolean("state", false);
                                                    editor.putString("name", "");
                                                    editor.putString("password", "");
                                                    editor.putString("token", "");
                                                    editor.commit();
                                                }
                                                //发送广告数据接口
                                                ElneraSDK.adverManager(context, "login");


                                                SharedPreferences spLoginInfo = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
                                                // '%', '2' and '0' are not pattern letters, so the
                                                // literal "%20" sits between date and time.
                                                // substring(0,21) keeps the 10-character date, the 3
                                                // characters of "%20" and the 8-character time,
                                                // which drops the weekday; URL decoding then turns
                                                // "%20" into a space.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
                                                String encodedTime = dateFormat.format(new Date()).substring(0,21);
                                                String time="";
                                                try {
                                                    time= URLDecoder.decode(encodedTime,"UTF-8");
                                                    ZqDebug.debug("==time=Decode==",time);
                                                } catch (Exception e) {
                                                    // If decoding throws, the literal "error" is stored
                                                    // as the time instead.
                                                    time="error";
                                                    e.printStackTrace();
                                                }
                                                SharedPreferences.Editor loginEditor = spLoginInfo.edit();
                                                // The loginInfo file maps each user name to its last
                                                // login time.
                                                loginEditor.putString(regUserName,time);
                                                loginEditor.commit();
                                                //保存历史用户登陆信息（SharedPreferences）登陆成后修改自动登陆信息，保存之前修改flag为false
                                                SharedPreferences.Editor lastEditor = lastLoginInfo.edit();
                                                lastEditor.putString("name", regUserName);
                                                lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                                lastEditor.putBoolean("mark", false);
                                                lastEditor.commit();
                                                //回调给登陆方法
                                                Toast.makeText(getActivity(),"登录成功",Toast.LENGTH_LONG).show();
                                                // The callback receives the result, id, name and
                                                // token from Users, which the parsed response and
                                                // the setLoginResult call above filled in.
                                                mCallback.loginFinish(Users.getLogin_Result(),Users.getLogin_id(),Users.getLogin_userName(),Users.getLogin_tocken());

                                                // Closing the dialog comes last, after every
                                                // preference write and the callback have run.
                                                LoginDialogDefault.closeLoginDialog();
                                            }
                                        });
                                    }else if(statusCode==417){
                                        ac.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 417: the access token is cleared, the login result
                                                // set to false and the stored password for this name
                                                // removed, so it cannot be used for a later
                                                // automatic login.
                                                atk.cleanAccessToken();
                                                cusProcessDialogLogin.dismiss();
                                                Users.setLoginResult(false);
                                                sp.edit().remove(regUserName).commit();
                                                Toast.makeText(context, HttpUtil.getHttpErrorMsg(response)+"，请退出重新登陆",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }else if(statusCode==406){
                                        // 406: the credentials are saved as the last login, and
                                        // the activation page opens with the name, the plain
                                        // password and fromwhere 1 in its arguments.
                                        ac.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                //保存用户名和密码
                                                SharedPreferences.Editor lastEditor = lastLoginInfo.edit();
                                                lastEditor.putString("name", regUserName);
                                                lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(regUserPwd));
                                                lastEditor.putBoolean("mark", false);
                                                lastEditor.commit();
                                                cusProcessDialogLogin.dismiss();
                                                LoginDialogActivateFragment laf=new LoginDialogActivateFragment();
                                                Bundle bundle=new Bundle();
                                                bundle.putString("regUserName", regUserName);
                                                bundle.putString("regUserPwd", regUserPwd);
                                                bundle.putInt("fromwhere", 1);
                                                laf.setArguments(bundle);
                                                laf.setValues(mContext, mCallback);
                                                LoginDialogDefault.showFragment("activateFragment",laf);
                                            }
                                        });

                                    }else{
                                        // Any other status removes the stored password for this
                                        // name and shows the server's error text.
                                        ac.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                cusProcessDialogLogin.dismiss();
                                                sp.edit().remove(regUserName).commit();
                                                Toast.makeText(context, HttpUtil.getHttpErrorMsg(response),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });
                            // Called right after the login request is sent, inside the delayed
                            // runnable, so the register report does not wait for the login result.
                            ElneraSDK.adverManager(context,"register");
                        }
                    }, 5000);//1000为1秒,五秒后执行登录操作
                }else{
                    // A non-200 registration status clears the flag before the error toast is
                    // queued.
                    ElneraSDK.reg_Result=false;
                    ac.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cusProcessDialogReg.dismiss();
                            Toast.makeText(context,HttpUtil.getHttpErrorMsg(response), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });

    }

    /**
     * Picks the focused drawable when enabled and the plain one when not. It is applied only when
     * the name lookup gives a positive id, and any exception is printed and swallowed so the
     * countdown carries on.
     */
    private void showButtonEnable(Button btn,boolean isEnable){
        try {
            int drawid=-1;
            if (isEnable) {
                drawid = MResource.getIdByName(getActivity(),"drawable", "login_dialog_btn_focus");
            } else {
                drawid = MResource.getIdByName(getActivity(),"drawable", "login_dialog_btn");
            }
            if (drawid > 0) {
                btn.setBackgroundResource(drawid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the get-code button during the lockout. Each tick disables the button and shows the
     * whole seconds left; finishing restores the enabled look, the original label and
     * clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            showButtonEnable(phoneGetCode, true);
            phoneGetCode.setText("获取验证码");
            phoneGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            showButtonEnable(phoneGetCode, false);
            phoneGetCode.setClickable(false);
            // Integer division drops the fraction, so for example 59999 ms left shows as "59秒".
            phoneGetCode.setText( millisUntilFinished / 1000 + "秒");
        }
    }
}
