/*
 * Connects a Unity game to a native game SDK, Firebase messaging and AIHelp customer support, all
 * from one Android activity. onCreate saves the activity and SDK manager in static fields and
 * initializes the SDK, Firebase and AIHelp. It also registers callbacks that send results back to
 * Unity through UnitySendMessage to the "SDKInterface" object. Unity calls the public methods by
 * name and passes comma-separated strings, which are split into fixed positions. Callbacks and
 * these methods share the static fields, so onCreate must run before any of them, and each
 * lifecycle override forwards its event to the SDK after calling the superclass.
 */
package com.meldetro.bleach;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.firebase.HWFirebaseCallback;
import com.torrora.android.sdk.firebase.HWFirebaseManager;
import com.torrora.android.sdk.model.QGUserHolder;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import org.json.JSONObject;

public class BleachActivity extends UnityPlayerActivity implements OnAIHelpInitializedCallback{
    /**
     * Set in onCreate. Callbacks and the static helper use it instead of an outer this.
     */
    private static BleachActivity activity;
    private static QuickGameManager sdkInstance;
    private static HWFirebaseManager firebaseManager;
    private static String channelId = "71004";
    private static String channelName = "hzmiga";
    private static String AppId = "YOUR_QUICKGAME_PRODUCT_CODE";
    /**
     * Holds the uid from the last successful login and stays empty until then. updateUserInfo
     * submits role info under this value.
     */
    private static String userid = "";
    /**
     * Holds the latest Firebase token. Both onGetToken and onNewToken overwrite it.
     */
    private static String firebaseToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so onCreate carries on with setup without
        // waiting for the user's answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 未获得读取手机状态权限时申请
            ActivityCompat.requestPermissions(this, permissions, REQUEST_READ_PHONE_STATE);

        }
        // These static assignments must come before any SDK call, because the callbacks and
        // checkAndCreateFile read activity and sdkInstance.
        activity = this;
        sdkInstance = QuickGameManager.getInstance();
        sdkInstance.onCreate(activity);
        firebaseManager = sdkInstance.getFirebaseManager(activity);
        FirebaseApp.initializeApp(this);//初始化firebase
        // The file is a marker in app-private storage. On the first launch the file is absent, so
        // the tracking event fires and the file is created. Later launches find the file and skip
        // the event.
        checkAndCreateFile(new File(getFilesDir(), "hzmiga").getPath());
        // The SDKCallback receives init, login, logout and subscription results for the lifetime
        // of the activity.
        sdkInstance.init(activity, AppId, new QuickGameManager.SDKCallback() {

            @Override
            public void onInitFinished(boolean isSuccess, String message) {
                if (isSuccess) {
                    Log.e("init","suc");
                } else {
                    Log.e("init","fail");
                }
            }

            @Override
            public void onLoginFinished(QGUserData userData, QGUserHolder userHolderData) {
                // Only state code 1 counts as success. Any other code sends nothing to Unity.
                if (userHolderData.getStateCode() == 1) {
                    sdkInstance.showFloatView(activity);
                    //登录成功
                    String uid = userData.getUid();
                    String token = userData.getToken();
                    userData.isGuest();
                    userData.getOpenType();
                    userid = uid;
                    // Builds seven comma-separated fields: AppId, channelId, uid, token, then
                    // three empty fields. For uid "42" and token "t" the tail is ",71004,42,t,,,".
                    // Unity reads the fields by position, so their order must not change.
                    StringBuffer msg = new StringBuffer();
                    msg
                            .append(AppId).append(",")
                            .append(channelId).append(",")
                            .append(uid).append(",")
                            .append(token).append(",")
                            .append(",")
                            .append(",")
                            .append("");
                    // A new user fires the same event id that the EnterGame branch of
                    // updateUserInfo sends.
                    if (userData.isNewUser())
                    {
                        sdkInstance.trackAdjustEvent("n1gwqh"); //进入游戏事件
                    }

                    UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "SDK登陆成功");
                    UnityPlayer.UnitySendMessage("SDKInterface", "onLoginSuccess", msg.toString());

                }
            }

            @Override
            public void onLogout() {
                Log.e("sdk", "退出成功");
                UnityPlayer.UnitySendMessage("SDKInterface", "onLogout","");
                // Clearing the AIHelp user on logout keeps support from showing the previous
                // player's data.
                AIHelpSupport.resetUserInfo();
            }

            @Override
            public void onGooglePlaySub(String goodsId, String orderId, boolean isAutoRenewing, boolean isAcknowledged) {

            }
        });
        // Both token callbacks store the token in firebaseToken and echo it to Unity's LuaLogError
        // handler, so the Unity side can see token refreshes.
        sdkInstance.setFirbMsgCallback(this,new HWFirebaseCallback() {
            @Override
            public void onGetToken(boolean isSuccess, String token) {
                if (isSuccess) {
                    firebaseToken = token;
                    Log.e("onGetToken","成功 token = " + firebaseToken);
                    UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "onGetToken 成功 token = " + firebaseToken);
                } else {
                    Log.e("onGetToken","失败");
                    UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "onGetToken 失败 ");
                }
            }

            @Override
            public void onNewToken(String token) {
                firebaseToken = token;
                Log.e("onNewToken"," token = " + firebaseToken);
                UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "onNewToken token = " + firebaseToken);
            }

            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {

            }
        });


        // The region must be added before init. The init result arrives in onAIHelpInitialized
        // through the callback registered two lines below.
        AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.IN);
        AIHelpSupport.init(activity, "YOUR_AIHELP_API_KEY","support.example","YOUR_AIHELP_APP_ID", "");
        AIHelpSupport.setOnAIHelpInitializedCallback(activity);

    }

    /**
     * 文件不存在时上报事件并创建该文件
     * @param fileName 文件路径
     */
    public static void checkAndCreateFile(String fileName) {
        // If createNewFile throws, the stack trace is printed after the event was already tracked.
        // The file is then still absent, so the next launch tracks the event again.
        File file = new File(fileName);
        if (!file.exists()) {
            sdkInstance.trackAdjustEvent("j3u63y");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAIHelpInitialized(boolean success, String errInfo) {

        Log.e("helpAI",success + "  " + errInfo);
    }

    public void OpenGameService(String platformId){
        // Opens AIHelp at the fixed entry "ZEG001", whatever platformId contains.
        AIHelpSupport.show("ZEG001");
    }


    public void callLogin(){
        UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "SDK登录");
        // The result arrives later in onLoginFinished, not as a return value.
        sdkInstance.login(activity);
    }

    public void cllLogout(){
        UnityPlayer.UnitySendMessage("SDKInterface","LuaLogError", "SDK登出");
        // Resets AIHelp here as well as in onLogout, so the reset happens even before the SDK
        // callback fires.
        sdkInstance.logout(activity);
        AIHelpSupport.resetUserInfo();
    }


    public String GetChannelID(){
            return channelId;
    }

    public String GetChannelName(){
        return channelName;
    }

    /**
     * Request code passed with the permission request in onCreate.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1;

    private static String[] permissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    public void callPay(String orderInfoMsg){
        // The limit of -1 keeps trailing empty fields, so a message ending in commas still yields
        // every position. The message needs at least 18 fields (indices 0–17), or an
        // ArrayIndexOutOfBoundsException is thrown.
        final String[] arr = orderInfoMsg.split(",", -1);
        String productId = arr[0];
        String productName = arr[1];
        String productDesc = arr[2];
        // getInstance uses the device's default locale, so grouping and decimal separators in
        // field 3 are read according to that locale.
        NumberFormat num = NumberFormat.getInstance();
        double parsedAmount = 0;
        try {
            // Field 3 is the price in minor units. If parsing fails, the stack trace is printed
            // and the amount stays 0.
            parsedAmount = num.parse(arr[3]).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Converts minor units to major units. For example, "499" becomes 4.99, and that value
        // goes to the order and the purchase event.
        final double amount = parsedAmount/100;
        String currency = arr[4];
        String serverName = arr[5];
        String roleId = arr[6];
        String roleName = arr[7];
        String gameCurrency = arr[8];
        String userAge = arr[9];
        String roleLevel = arr[10];
        String vip = arr[11];
        String serverCode = arr[12];
        String orderId = arr[13];
        String urlnotify = arr[14];
        String idnotify = arr[15];
        String unity02 = arr[16];
        String unity03 = arr[17];

        QGOrderInfo orderInfo = new QGOrderInfo();
        orderInfo.setOrderSubject(productName);
        orderInfo.setProductOrderId(orderId);
        orderInfo.setExtrasParams(userAge);
        orderInfo.setGoodsId(productId);
        orderInfo.setAmount(amount);
        orderInfo.setCallbackURL(urlnotify);
        // Field 8, not field 4, is the suggested currency. The same value is reported with the
        // purchase event on success.
        orderInfo.setSuggestCurrency(gameCurrency);
        orderInfo.setSkuType("inapp"); // 非订阅商品
        /**
         * 角色信息
         */
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setServerName(serverName);
        roleInfo.setVipLevel(vip);
        Log.e("游戏实际货币",gameCurrency);
        Log.e("订单号是==",orderId);
        Log.e("3333333335555555553",productName);
        Log.e("Unity","SDK订单参数：" + orderInfoMsg);
        // 发起支付
        int amountInCents = 0;
        try {
            // Parses the same field again as an integer, so "499" becomes 499 here. The value is
            // only logged.
            amountInCents = num.parse(arr[3]).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("amount",String.valueOf(amountInCents));
        // The outcome arrives in the callbacks. Only a success records a tracking event, using the
        // SDK's orderId, the major-unit amount and gameCurrency.
        sdkInstance.pay(this, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
            @Override
            public void onPaySuccess(String orderId, String msg, String goodsType, String subsInfo) {
                if (orderInfo.getPayType().equals("8")) {
                } else if (orderInfo.getPayType().equals("30")) {
                }
                sdkInstance.trackAdjustEvent("ehjj6g",orderId,amount,gameCurrency); //充值事件
                Log.e("111","SDK 成功");
            }

            @Override
            public void onPayFailed(String orderId, String code, String msg) {
                Log.e("111","SDK 失败");
                Log.e("失败消息",msg);


            }

            @Override
            public void onPayCancel(String orderId, String code, String msg) {
                Log.e("111","SDK 取消");
            }
        });



    }


    public void updateUserInfo(String roleInfos){
        Log.e("Unity","上传信息" + roleInfos);
        // Ten fields are read (indices 0–9). A shorter message throws before anything is
        // submitted. The local userid is the role id and hides the static login uid.
        final String[] arr = roleInfos.split(",", -1);
        String userid = arr[0];
        String name = arr[1];
        String serverid = arr[2];
        String servername = arr[3];
        String level = arr[4];
        String role_creatTime = arr[5];
        String vip =arr[6];
        String type = arr[7];
        String gem = arr[8];
        String guildName = arr[9];

        QGRoleInfo roleInfo = new QGRoleInfo();
        //角色信息字段
        roleInfo.setRoleId(userid);//游戏角色Id
        roleInfo.setRoleName(name);//游戏角色名称
        roleInfo.setRoleLevel(level);//游戏角色等级
        roleInfo.setServerId(serverid);//游戏服务器id
        roleInfo.setServerName(servername);//游戏服务器名称
        roleInfo.setVipLevel(vip);//游戏角色vip等级

        // this.userid resolves to the static login uid, not arr[0]. This submission happens for
        // every type, and the matching branch below submits the role info a second time without a
        // uid.
        sdkInstance.submitRoleInfo(this.userid,roleInfo);

        // Type names must match exactly, including case. An unknown type fires no tracking event
        // but is still submitted above and sent to AIHelp.
        if (type.equals("CreateRole")) //新增角色
        {
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息
            sdkInstance.trackAdjustEvent("o7ky85");//创建角色事件
        }
        else if (type.equals("EnterGame"))
        {
            sdkInstance.trackAdjustEvent("n1gwqh");//进入游戏事件
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息
        }
        else if (type.equals("FirstPay"))
        {
            sdkInstance.trackAdjustEvent("a767bg"); //首次充值事件
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息
        }
        else if (type.equals("OverNewbieTask"))
        {
            sdkInstance.trackAdjustEvent("okcw3e"); //引导完成事件
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息
        }
        else if (type.equals("HotWatchFront"))
        {
            sdkInstance.trackAdjustEvent("tt5x6a"); //热启动退到前台事件
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息

        } else if (type.equals("AfterHotWatch"))
        {
            sdkInstance.trackAdjustEvent("n6y9kz"); //热启动退到后台事件
            sdkInstance.submitRoleInfo(roleInfo); // 提交信息

        }



        // The JSON custom data carries all ten fields, with vip stored under "vipLv". The raw
        // comma string is also passed as the AIHelp user tags.
        Map<String, Object> map = new HashMap<>();
        map.put("userid",userid);
        map.put("name",name);
        map.put("serverid",serverid);
        map.put("servername",servername);
        map.put("level",level);
        map.put("role_creatTime",role_creatTime);
        map.put("vipLv",vip);
        map.put("guildName",guildName);
        map.put("gem",gem);
        map.put("type",type);
        String json = new JSONObject(map).toString();
        AIHelpSupport.updateUserInfo(new UserConfig.Builder().setUserId(userid).setUserName(name).setUserTags(roleInfos).setCustomData(json).build()); //上报用户信息给客服

    }



    // ------------------ 生命周期回调 ------------------------

    @Override
    protected void onStart() {
        // Each lifecycle override calls the superclass first so Unity's player handles the event,
        // then forwards it to the SDK with the stored activity.
        super.onStart();
        sdkInstance.onStart(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkInstance.onResume(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkInstance.onPause(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkInstance.onStop(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkInstance.onDestroy(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from screens started by the activity on to the SDK, for example its login
        // or payment flows.
        sdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    public void Test(String test){

    }

    /**
     * These getters return constants fixed in the build. Unity reads them by calling the methods
     * by name.
     */
    public String GetVersionString(){
        return "tr3233yaa7hsn5qgo788k0tjnp81qg4t";
    }

    public String GetPakString(){
        return "ys2cb5x6fu3w02bmu04wqk0nhwil43cf";
    }

    public String GetBuildVersionString(){
        return "rt098dh9ttakf1q0adl5l5lsb2914whm";
    }

    /**
     * Always returns true; no other mode is ever reported.
     */
    public boolean GetPakMode(){
        return true;
    }

    public String GetAppInfo(){
        return "AppInfo.txt";
    }




}
