/*
 * Static entry point for a game SDK that keeps process-wide state in static fields and forwards
 * most calls to BasicAPI and APIInfo. init stores the activity, then runs the privacy consent
 * dialog. APIInfo and DeviceInfo are set up, and the caller is notified, only after consent is
 * given, or at once if consent was already recorded or either agreement URL is unset. login reads
 * the daily reward-video cap from the server config and refreshes today's video count in the
 * background. updateArchiveInfo saves online or to a local file, depending on two flags. The
 * lifecycle hooks report active-time events measured from sdkInitTime. setPrivacyUrl and
 * setUserAgreementUrl must run before init for the dialog to appear.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvivio.gsdk.Privacy.PrivacyDialog;
import com.valvivio.gsdk.Privacy.PrivacyPolicyDialog;
import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers in the process share one set of flags, counters and the
 * stored activity.
 */
public class LWSDK {
    private static String version = "4.3.4"; //SDK版本号
    /**
     * The value is taken when the class is first loaded, not when init runs. Integer division
     * truncates, so 5,999 ms becomes 5 s. onStop and onDestroy send it as enter_ts.
     */
    private static long sdkInitTime = System.currentTimeMillis() / 1000L;//java的System.currentTimeMillis ()返回以毫秒为单位的时间。但通常是 /1000 提取至秒
    private static String appKey = "";
    private static String umengAppID = "";
    private static String uid = "";
    /**
     * This is null until init runs. login's error dialog, local archive saving and onPause all
     * read it.
     */
    private static Activity gameActivity;//activity实例
    /**
     * Defaults to true. In this class it is only read and written through its getter and setter.
     */
    private static boolean auditStatus = true;
    /**
     * Set by the consent checkbox listener and checked by the enter button. Being static, it holds
     * whatever value the checkbox last produced.
     */
    private static boolean isAgreed = false;//隐私协议
    /**
     * If either agreement URL is left empty, createPrivacyView skips the dialog and reports
     * success at once.
     */
    private static String privacyUrl = "";
    private static String userAgreementUrl = "";
    /**
     * If this flag or the next one is true, updateArchiveInfo sends the save to the server instead
     * of writing the local file.
     */
    private static boolean isSaveArchiveOnline = false;
    private static boolean isForceSaveArchiveOnline = false;
    /**
     * Filled from the game_control entry during login. It stays 0 when the entry or its field is
     * missing, because optInt falls back to 0.
     */
    private static int maxDailyRewardVideo = 0;
    /**
     * Refreshed from the server by the no-argument setTodayVideoCount after login and by
     * inCreaseVideoCount after each increment.
     */
    private static int todayVideoCount = 0;

    //获取版本就是上面那个版本
    public static String getVersion() {
        return version;
    }

    /**
     * These host getters read straight from APIInfo on every call, with no caching here.
     */
    static public String getResourceHost() {
        return APIInfo.getResourceHost();
    }
    static public String getHost() {
        return APIInfo.getHost();
    }
    static public String getDebugHost() {
        return APIInfo.getDebugHost();
    }

    static public Activity getGameActivity() {
        return gameActivity;
    }

    //isDebug是APIInfo里面定义的，APIInfo是定义API，应该没什么说的
    static public boolean isDebug() {
        return APIInfo.isDebug();
    }

    //getChn即getChannel,同样在APIInfo里面
    static public String getChn() {
        return APIInfo.getChn();
    }

    public static boolean isAuditStatus() {
        return auditStatus;
    }
    public static void setAuditStatus(boolean auditStatus) {
        LWSDK.auditStatus = auditStatus;
    }

    public static String getumengAppID() {
        return umengAppID;
    }
    /**
     * Stores the value as given, without validation.
     */
    static public void setumengAppID(String appID) {
        umengAppID = appID;
    }

    public static String getUid() {
        return uid;
    }
    public static void setUid(String uid) {
        LWSDK.uid = uid;
    }

    /**
     * Must be set before init or showPrivacy; an empty value suppresses the consent dialog.
     */
    public static void setPrivacyUrl(String privacyUrl) {
        LWSDK.privacyUrl = privacyUrl;
    }

    public static void setUserAgreementUrl(String userAgreementUrl) {
        LWSDK.userAgreementUrl = userAgreementUrl;
    }

    public static boolean getIsSaveArchiveOnline() {
        return isSaveArchiveOnline;
    }
    public static void setIsSaveArchiveOnline(boolean is) {
        isSaveArchiveOnline = is;
    }

    public static boolean getIsForceSaveArchiveOnline() {
        return isForceSaveArchiveOnline;
    }
    public static void setIsForceSaveArchiveOnline(boolean is) {
        isForceSaveArchiveOnline = is;
    }

    public static int getMaxDailyRewardVideo() {
        return maxDailyRewardVideo;
    }
    public static void setMaxDailyRewardVideo(int times) {
        maxDailyRewardVideo = times;
    }

    public static int getTodayVideoCount() {
        return todayVideoCount;
    }
    /**
     * Plain local setter; the no-argument overload further down fetches the value from the server
     * instead.
     */
    public static void setTodayVideoCount(int number) { todayVideoCount = number; }

    /**
     * 获取广告跳过完成状态
     */
    static public int getSkipAd() {
        return BasicAPI.getSkipAd();
    }
    public static void checkAndroidUpdate(final IAPICallListener callListener) {
        BasicAPI.checkAndroidUpdate(callListener);
    }
    //显示隐私协议
    public static void showPrivacy(final Activity activity, final IAPICallListener callListener) {
        // A pure alias: it has the same behaviour and the same skip conditions as
        // createPrivacyView.
        createPrivacyView(activity, callListener);//开启隐私政策
    }

    /**
     * Shows the consent dialog, builds two clickable links inside its text, and resolves
     * callListener only when the user accepts with the checkbox ticked. Declining exits the
     * process.
     */
    public static void createPrivacyView(final Activity activity, final IAPICallListener callListener) {
        if (activity == null)
            return;
        // The "data_cache" preference file holds the isShowPrivacy flag. That flag is written on
        // acceptance, so the dialog is not shown again while app data survives.
        final SharedPreferences sp = activity.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
        // In this skip case the callback runs synchronously, before createPrivacyView returns.
        if (sp.getBoolean("isShowPrivacy", false) || privacyUrl.isEmpty() || userAgreementUrl.isEmpty()) {
            //这里的意思是显示了隐私授权协议or没有读取到隐私协议地址or没有读取到用户服务协议地址
            callListener.onSuccess(null);//已同意过隐私协议则不再弹出
            return;
        }
        final PrivacyDialog dialog = new PrivacyDialog(activity);
        TextView textView = dialog.findViewById(R.id.tv_privacy_btn);
        TextView exit = dialog.findViewById(R.id.btn_exit);
        TextView enter = dialog.findViewById(R.id.btn_enter);
        //这里是通过CheckBox来读取隐私授权状态的
        CheckBox agreeCheckbox = dialog.findViewById(R.id.agree_checkbox);
        // Copies the checkbox state into the static isAgreed, which the enter button reads later.
        agreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreed = isChecked;
            }
        });
        dialog.show();
        String privacyText = activity.getResources().getString(R.string.sdk_privacy_look);
        String privacyKey = activity.getResources().getString(R.string.sdk_privacy_tips_key);
        // The key string must occur inside sdk_privacy_look, because its index is used directly as
        // the span start.
        int privacyStart = privacyText.indexOf(privacyKey);
        final SpannableString privacySpannable = new SpannableString(privacyText);//构建可点击文本（这里是要展示隐私政策内容了）
        // The three spans cover the same range. For example, a key of length 14 found at index 5
        // colours, resizes and links characters 5 to 18.
        privacySpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue)),
                privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The second argument true makes 14 a size in dip rather than in pixels.
        privacySpannable.setSpan(new AbsoluteSizeSpan(14, true),
                privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//14和colorblue都是和字体有关
        // The empty updateDrawState keeps ClickableSpan from applying its default link colour and
        // underline, so the blue ForegroundColorSpan stays visible.
        privacySpannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }
            @Override
            public void onClick(View widget) {
                showPrivacyPolicy(activity, privacyUrl);
            }
        }, privacyStart, privacyStart + privacyKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        String userAgreementKey = activity.getResources().getString(R.string.sdk_userAgreement_tips_key);//引入用户协议字段
        // The user agreement key is searched in the same privacyText, so it must appear there too.
        int userAgreementStart = privacyText.indexOf(userAgreementKey);
        // The EXCLUSIVE flags only matter when text is inserted at a span edge, and this text is
        // never edited after it is built.
        privacySpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorBlue)),
                userAgreementStart, userAgreementStart + userAgreementKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(new AbsoluteSizeSpan(14, true),
                userAgreementStart, userAgreementStart + userAgreementKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
            }
            @Override
            public void onClick(View widget) {
                showPrivacyPolicy(activity, userAgreementUrl);
            }
        }, userAgreementStart, userAgreementStart + userAgreementKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpans; a transparent highlight
        // hides the tap highlight.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(privacySpannable);
        // The dialog is set to 90% of the display width; for example, a 1080 px wide display gives
        // 972 px.
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = (int) (d.getWidth() * 0.9);//处理屏幕尺寸，调取d就好赋予属性
        dialog.getWindow().setAttributes(attr);
        // Leaving kills the process, so callListener is never called on this path.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Process.killProcess(android.os.Process.myPid());//如果不同意隐私政策，那么就退出APP
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unticked, a toast is shown and the dialog stays open.
                if (!isAgreed) {
                    Toast.makeText(activity, "请查看并同意隐私政策才能进入游戏哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                // The caller is notified first; the acceptance flag is then written with apply,
                // which saves asynchronously.
                callListener.onSuccess(null);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isShowPrivacy", true);//记录已同意隐私政策
                edit.apply();
            }
        });
    }

    /**
     * 隐私政策弹窗
     */
    public static void showPrivacyPolicy(final Activity mainActivity, final String url) {
        // runOnUiThread runs the block immediately when called from the UI thread, as happens when
        // a link is clicked, and posts it otherwise.
        mainActivity.runOnUiThread(new Runnable() {//在UI线程中创建弹窗
            @Override
            public void run(){
                final PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(mainActivity);
                FrameLayout web_view_container = dialog.findViewById(R.id.web_view_container);
                Button btn_close_privacy_policy = dialog.findViewById(R.id.btn_close);
                dialog.show();
                //以下为隐私政策弹窗，包了一层WebView，通过web来开启阅读的页面
                final WebView webView = new WebView(mainActivity.getApplicationContext());//创建了一个WebView来加载内容，
                webView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));//在面板的容器里插入WebView
                // Setting a plain WebViewClient keeps page navigations inside this WebView instead
                // of handing them to another app.
                webView.setWebViewClient(new WebViewClient());//就是开启了网页内容读取器
                web_view_container.addView(webView);
                webView.loadUrl(url);//加载具体内容
                //关闭网页
                btn_close_privacy_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing the dialog and destroying the WebView together release the
                        // page once the dialog closes.
                        dialog.dismiss();
                        webView.destroy();
                    }
                });
                // For example, on a 1080×1920 display the dialog becomes 864×1536.
                Display d = mainActivity.getWindowManager().getDefaultDisplay();//弹窗宽高取屏幕的80%
                WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
                attr.width = (int) (d.getWidth() * 0.8);
                attr.height = (int) (d.getHeight() * 0.8);
                dialog.getWindow().setAttributes(attr);
            }
        });
    }

    /**
     * 查询客户端IP
     */
    public static void getClientIp(final IAPICallListener callListener) {
        // These network helpers pass the listener straight to BasicAPI.
        BasicAPI.getClientIp(callListener);
    }

    /**
     * 查询客户端IP和地区
     */
    public static void getClientIPAndRegion(final IAPICallListener callListener) {
        BasicAPI.getClientIPAndRegion(callListener);
    }
    /**
     * 获取服务器时间
     */
    public static void getServeTime(final IAPICallListener callListener) {
        BasicAPI.getServeTime(callListener);
    }

    /**
     * 初始化SDK参数
     *
     * @param params       初始化需要的参数
     * @param act          初始化activity
     * @param callListener 回调
     */
    static public void init(final InitParam params, final Activity act, final IAPICallListener callListener) {
        // The activity is stored before consent, so getGameActivity returns it even while the
        // dialog is open.
        gameActivity = act;

        // APIInfo and DeviceInfo are set up only once consent resolves, and callListener only ever
        // receives onSuccess from this method.
        showPrivacy(act, new IAPICallListener() {//首先开启隐私授权
            @Override
            public void onSuccess(APIResponse response) {
                APIInfo.init(params, act);
                DeviceInfo.init(act);
                callListener.onSuccess(null);
            }
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public static void login(final IAPICallListener callListener) {
        // Wraps BasicAPI.login: on success it applies the server config before passing the
        // response on; on failure it filters one specific code.
        BasicAPI.login(new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                // Starts an asynchronous fetch of today's video count. It is not awaited, so the
                // count may still be stale when callListener.onSuccess runs.
                setTodayVideoCount();
                //服务端获取到是的游戏配置信息
                JSONObject dataJson = response.data.optJSONObject("conf");
                if (dataJson != null) {
                    JSONArray array = dataJson.optJSONArray("game_conf");
                    if (array != null) {
                        // The loop does not break, so if several game_control entries are present
                        // the last one wins.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject keyJson = array.optJSONObject(i);
                            if (keyJson == null){
                                continue;
                            }
                            String key = keyJson.optString("key");
                            if ("game_control".equals(key)){
                                JSONObject value = keyJson.optJSONObject("value");
                                if (value != null) {
                                    int times = value.optInt("max_daily_reward_video");
                                    Log.i("LWSDK","maxDailyRewardVideo:"+times);
                                    setMaxDailyRewardVideo(times);
                                }
                            }
                        }
                    }
                }
                callListener.onSuccess(response);
            }
            @Override
            public void onFail(int code, String msg) {
                //错误码10017: 弹窗只提供退出按钮
                if (code == 10017) {
                    Log.e("LWSDK", "code:"+code+",msg:"+msg);
                    AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage(msg);
                    //退出游戏
                    builder.setPositiveButton("退出", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    //点击屏幕在弹窗不消失
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // Any other failure code is passed through unchanged.
                    callListener.onFail(code, msg);
                }
            }
        });
    }


    /**
     * 获取指定key的每日统计次数
     */
    public static void getDailyCount(String key, final IAPICallListener callListener) {
        // The counters and reports below are thin pass-throughs to BasicAPI with the same
        // arguments.
        BasicAPI.getDailyCount(key,callListener);
    }

    /**
     * 增加自增指定key的每日统计次数
     */
    public static void incrDailyCount(String key, final IAPICallListener callListener) {
        BasicAPI.incrDailyCount(key,callListener);
    }

    /**
     * 上报进入关卡事件
     */
    public static void reportEnterStage(int stage, final IAPICallListener callListener) {
        BasicAPI.reportEnterStage(stage, callListener);
    }

    /**
     * 上报关卡结束事件
     *
     * @param stage         关卡id
     * @param consum_time   消耗时间
     * @param result        关卡结果
     * @param score         分数
     */
    public static void reportEndStage(int stage, int consum_time, int result, int score, int reward, final IAPICallListener callListener) {
        BasicAPI.reportEndStage(stage, consum_time, result, score, reward, callListener);
    }

    /**
     * 上报新手引导步骤
     */
    public static void reportUserGuide(int step, final IAPICallListener callListener) {
        BasicAPI.reportUserGuide(step, callListener);
    }

    /**
     * 上报跳过新手引导的步骤
     */
    public static void reportSkipGuide(int step, final IAPICallListener callListener) {
        BasicAPI.reportSkipGuide(step, callListener);
    }

    /**
     * 上报自定义事件数据
     * @param event 自定义时统计事件
     */
    public static void reportEvent(final StatEventParam event, final IAPICallListener callListener) {
        BasicAPI.reportEvent(event, callListener);
    }

    /**
     * 上报自定义事件数据-批量上报
     */
    public static void reportEvent(final StatEventParam[] event, final IAPICallListener callListener){
        BasicAPI.reportEvent(event, callListener);
    }

    /**
     * 校验APK签名
     */
    public static void verifyApkSign(final IAPICallListener callListener) {
        BasicAPI.verifyApkSign(callListener);
    }

    /**
     * Chooses between a server save and a local file. The local file user.json holds {"archive":
     * data, "version": revision}.
     */
    public static void updateArchiveInfo(JSONObject data, int revision, boolean ignoreRevision, final IAPICallListener callListener) {
        if (isForceSaveArchiveOnline || isSaveArchiveOnline) {
            Log.i("LWSDK", "线上存档");
            BasicAPI.updateArchiveInfo(data, revision, ignoreRevision, callListener);
        }else {
            Log.i("LWSDK", "本地存档");
            JSONObject archive = new JSONObject();
            try {
                archive.put("archive", data);
                archive.put("version", revision);
                // With no stored activity, the local branch writes nothing and no callback fires.
                if (gameActivity != null) {
                    // MODE_PRIVATE: each save replaces the whole file instead of appending.
                    FileOutputStream out = gameActivity.openFileOutput("user.json", Context.MODE_PRIVATE);
                    OutputStreamWriter writer = new OutputStreamWriter(out);
                    try {
                        writer.write(archive.toString());
                        writer.flush();
                        // flush pushes the writer's buffer into the stream, and sync then forces
                        // the bytes to storage before success is reported.
                        out.getFD().sync();
                    } finally {
                        // Closing the writer also closes the underlying FileOutputStream.
                        writer.close();
                    }
                    // Success is reported with code 0 and the same archive object that was
                    // written.
                    callListener.onSuccess(new APIResponse(0, null, archive));
                }
            } catch (Exception e){
                e.printStackTrace();
                // Any exception, whether from building the JSON or from I/O, is reported as code
                // 99.
                callListener.onFail(99, "未知错误");
            }
        }
    }

    /**
     * 新增播放上报
     */
    public static void inCreaseVideoCount(){
        // The server increments the counter and returns the new total. For example, {"count":3}
        // sets todayVideoCount to 3, while a missing count reads as -1 and leaves the local value
        // unchanged.
        BasicAPI.userDailyCountIncr("todayVideoCount",new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                JSONObject dataJson = response.data;
                int saveTimes = dataJson.optInt("count", -1);
                Log.i("LWSDK","播放数量:"+saveTimes);
                if (saveTimes != -1){
                    LWSDK.setTodayVideoCount(saveTimes);
                }
            }
            @Override
            public void onFail(int code, String msg) { }});
    }


    /**
     * Fetches the stored counter. For example, {"keys_count":{"todayVideoCount":2}} gives 2. A
     * missing keys_count, a missing field, or a failed request all reset the count to 0.
     */
    public static void setTodayVideoCount(){
        BasicAPI.userDailyCountBatchGet(new String[] {"todayVideoCount"},new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                JSONObject dataJson = response.data;
                int saveTimes = 0;
                JSONObject data = dataJson.optJSONObject("keys_count");
                if (data != null) {
                    saveTimes =  data.optInt("todayVideoCount");
                    Log.i("LWSDK","saveTimes:"+saveTimes);
                }else {
                    Log.i("LWSDK","没有存储");
                }
                LWSDK.setTodayVideoCount(saveTimes);
            }
            @Override
            public void onFail(int code, String msg) {
                LWSDK.setTodayVideoCount(0);
            }
        });
    }
    /**
     * 暂停SDK
     */
    static public void onPause() {
        // Saves the login session through the activity stored by init.
        APIInfo.saveLoginSession(gameActivity);
    }

    /**
     * 销毁SDK
     */
    static public void onDestroy() {
        // Reports an "exit" event under ACTIVE_TIME with enter_ts set to the class-load time and
        // leave_ts set to the current time. For example, values of 100 and 160 span 60 seconds.
        StatEventParam statEventParam = new StatEventParam();
        statEventParam.action = "exit";
        statEventParam.timestamp = System.currentTimeMillis()/1000L;

        statEventParam.ext = new JSONObject();
        try {
            statEventParam.ext.put("enter_ts", sdkInitTime);
            statEventParam.ext.put("leave_ts", statEventParam.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BasicAPI.reportEvent(statEventParam, "ACTIVE_TIME",new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {}
            @Override
            public void onFail(int code, String msg) {
                Log.e("LWSDK", statEventParam.action+" report err: " + msg);
            }
        });
    }

    /**
     * 恢复SDK
     */
    static public void onResume() {

    }

    /**
     * 游戏停止
     */
    static public void onStop() {
        // Unlike onDestroy, this report is skipped when there is no login token, whether it is
        // null or empty.
        if (APIInfo.getToken() == null || APIInfo.getToken().isEmpty()) {
            Log.e("LWSDK", "token 为空，不进行上报");
            return;
        }

        /*****************游戏生命周期************/
        StatEventParam statEventParam = new StatEventParam();
        // The same payload as onDestroy, except the action marks entry into the background.
        statEventParam.action = "enter_bg";
        statEventParam.timestamp = System.currentTimeMillis()/1000L;

        statEventParam.ext = new JSONObject();
        try {
            statEventParam.ext.put("enter_ts", sdkInitTime);
            statEventParam.ext.put("leave_ts", statEventParam.timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BasicAPI.reportEvent(statEventParam, "ACTIVE_TIME",new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) { }
            @Override
            public void onFail(int code, String msg) {
                Log.e("LWSDK", statEventParam.action+" report err: " + msg);
            }
        });
    }
}
