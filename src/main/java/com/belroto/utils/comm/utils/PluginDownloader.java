package com.belroto.utils.comm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belroto.utils.comm.PM;
import com.belroto.utils.comm.utils.crash.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Plugin downloader.
 * Threaded callback accesses remote server if needed.
 */
public class PluginDownloader implements Runnable {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private Context context;
    private String downloadUrl;
    private String pluginVersion;
    private String md5;

    /**
     * constructor
     *
     * @param context       Context
     * @param downloadUrl   download url
     * @param pluginVersion plugin version
     * @param md5           MD5 verification string
     */
    public PluginDownloader(Context context, String downloadUrl, String pluginVersion, String md5) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.pluginVersion = pluginVersion;
        this.md5 = md5;
    }

    /**
     * 线程实现
     */
    @Override
    public void run() {
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection myURLConnection = (HttpURLConnection) url.openConnection();
            myURLConnection.setDoInput(true);
            myURLConnection.setConnectTimeout(1000 * 15);
            myURLConnection.setReadTimeout(1000 * 15);
            int resultCode = myURLConnection.getResponseCode();

            if (resultCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = myURLConnection.getInputStream();
                File pluginDirParent = new File(context.getDir("dex_jar", Context.MODE_PRIVATE),
                        pluginVersion);

                if (!pluginDirParent.exists()) {
                    pluginDirParent.mkdirs();
                }

                File pluginJar = new File(pluginDirParent, "sdk_plugin_" + pluginVersion + ".jar");

                if (!pluginJar.exists()) {
                    pluginJar.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(pluginJar);
                byte[] buffer = new byte[1024];

                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int len;

                while ((len = inputStream.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                    fileOutputStream.write(buffer, 0, len);
                }

                inputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();

                byte[] md5Bytes = messageDigest.digest();
                String md5String = toHex(md5Bytes);

                if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(md5String)) {
                    PM.deleteFile(pluginDirParent);
                    pluginDirParent.delete();
                    ErrorReporter.report(context, null, "Plugin validate failed，plugin version:" + pluginVersion);
                } else {
                    File unzipDir = new File(pluginJar.getParentFile(), "unzip");
                    unzipDir.mkdirs();
                    PM.unZip(pluginJar, unzipDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(context, e, "Download Exception");
        }
    }

    /**
     * 转换md5的字节数组到字符串
     *
     * @param bytes 要被转换的字节数组
     * @return 转换后的字符串
     */
    public static String toHex(byte[] bytes) {
        int size = bytes.length;
        StringBuilder strBuild = new StringBuilder(size * 2);
        for (int i = 0; i < bytes.length; i++) {
            strBuild.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            strBuild.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return strBuild.toString();
    }
}
