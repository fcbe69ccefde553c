package com.belroto.utils.comm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belroto.utils.comm.PM;
import com.belroto.utils.comm.utils.crash.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本检测，等给出是否更新，url和md5给出任务到PluginDownloader
 */
public class VersionChecker implements Runnable {
    private Context context;
    private Map<String, String> params;

    public VersionChecker(Context context, String sdkVersion, String pluginVersion) {
        this.context = context;
        Map<String, String> app_info = null;
        try {
            app_info = getAppVersionInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mediaid = PM.getInstance().getMediaId();
        Map<String, String> extraParams = PM.getInstance().getExtraParam();
        JSONObject jo = null;
        if (extraParams != null) {
            jo = new JSONObject(extraParams);
        }
        String extraParam = (jo != null) ? jo.toString() : "{}";

        String appVersionName = app_info.get("appVersionName");

        params = new HashMap<>();
        params.put("sdkVersion", sdkVersion);
        params.put("pluginVersion", pluginVersion);
        params.put("packageName", context.getPackageName());
        params.put("appVersionName",
                TextUtils.isEmpty(appVersionName) ? "-1" : appVersionName);
        params.put("appVersionCode", app_info.get("appVersionCode"));
        params.put("mediaId",
                TextUtils.isEmpty(mediaid) ? "00000000000000000000" : mediaid);
        params.put("extraParam", extraParam);
    }

    /**
     * Execute task
     */
    @Override
    public void run() {
        try {
            URL url = new URL("http://sdk-server.example/yd3/sdkupdate");
            HttpURLConnection myURLConnection = (HttpURLConnection) url.openConnection();
            myURLConnection.setDoInput(true);
            myURLConnection.setDoOutput(true);
            myURLConnection.setConnectTimeout(1000 * 15);

            myURLConnection.setRequestMethod("POST");
            myURLConnection.setUseCaches(false);
            myURLConnection.setInstanceFollowRedirects(false);
            myURLConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            myURLConnection.connect();

            DataOutputStream out = new DataOutputStream(
                    myURLConnection.getOutputStream());
            JSONObject jsonObject = new JSONObject(params);
            out.writeBytes(jsonObject.toString());
            out.flush();
            out.close();

            int resultCode = myURLConnection.getResponseCode();

            if (HttpURLConnection.HTTP_OK == resultCode) {
                InputStream is = myURLConnection.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    bos.write(bytes, 0, len);
                }

                String resultJson = new String(bos.toByteArray());
                JSONObject jsonObject1 = new JSONObject(resultJson);
                String ret = jsonObject1.optString("ret");
                String isUpdate = jsonObject1.optString("isUpdate");
                if ("0".equalsIgnoreCase(ret) && "1".equalsIgnoreCase(isUpdate)) {
                    String pluginVersion = jsonObject1.optString("pluginVersion");
                    String downloadUrl = jsonObject1.optString("downloadUrl");
                    String md5 = jsonObject1.optString("md5");

                    PluginDownloader pluginDownloader = new PluginDownloader(context, downloadUrl, pluginVersion,
                            md5);

                    AdvExecutor.getInstance().execute(pluginDownloader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(context, e, "Check version");
        }
    }

    private Map<String, String> getAppVersionInfo(Context context) throws PackageManager.NameNotFoundException {
        Map<String, String> version_info = new HashMap<>();

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
        String appVersionCode = packageInfo.versionName;
        int intVersionCode = packageInfo.versionCode;
        version_info.put("appVersionName", appVersionCode);
        version_info.put("appVersionCode", String.valueOf(intVersionCode));
        return version_info;
    }
}
