package com.belroto.utils.comm.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belroto.utils.comm.utils.AdvExecutor;
import com.belroto.utils.comm.utils.LogUtils;
import com.belroto.utils.comm.utils.SDCardUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 事故统计器
 */
public class ErrorReporter {

    /**
     * 日志上传到服务器
     *
     * @param context
     * @param ex
     * @param code
     */
    public static void report(Context context, Exception ex, String code) {
        //创建事故报告文件
        File crashFileDir = SDCardUtils.getDiskCacheDir(context, "CrashLogDir");
        if (!crashFileDir.exists()) {
            crashFileDir.mkdirs();
        }

        //事故报告文件格式转换
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(new Date(currentTime));
        File file = new File(crashFileDir, "crash" + str + ".log");
        try {
            //事故文件对应多个打印头，便于版本信息与异常日志信息一同写入到文件
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println("ExceptionTag:" + code);
            pw.println(str);
            writeDeviceInfo(context, pw);
            pw.println();
            if (ex != null) {
                ex.printStackTrace(pw);
            }
            pw.close();
            //事故信息上传
            ErrorUploader errorUploader = new ErrorUploader(file);
            AdvExecutor.getInstance().execute(errorUploader);
        } catch (Exception e) {
            LogUtils.e("dump crash info failed");
        }
    }

    /**
     * 提取机型，系统版本号等信息写入到事故日志文件中
     *
     * @param context
     */
    private static void writeDeviceInfo(Context context, PrintWriter pw) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

        pw.println("PackageName:" + context.getPackageName());
        pw.println("SDK_Version:" + "1.1.1");
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("NetWorkType:");
        pw.println(getNetworkType(context));

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("IMEI: ");

        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = manager.getDeviceId();
            pw.println(deviceId);
        } catch (Exception e) {
            pw.println("-1");
        }

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        if (Build.VERSION.SDK_INT >= 21) {
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS));
        } else {
            pw.println(Build.CPU_ABI);
        }
    }


    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "NoNet";
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return "Wifi";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (subType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                //4G
                return "4G";

            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                    || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                //3G
                return "3G";
            } else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                    || subType == TelephonyManager.NETWORK_TYPE_EDGE
                    || (subType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
                //2G
                return "2G";
            }
            return "type/" + nType;
        }
        return "";
    }

}
