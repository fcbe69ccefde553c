package com.belroto.utils.comm.utils.crash;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传错误日志file到服务端
 */
public class ErrorUploader implements Runnable {
    private File file;

    public ErrorUploader(File file) {
        this.file = file;
    }

    @Override
    public void run() {

        String upload_url = "http://sdk-server.example/yd3/sdkError";
        File upload_file = file;
        // 数据分隔线
        String boundary = UUID.randomUUID().toString();
        try {
            URL url = new URL(upload_url);
            HttpURLConnection myURLConnection = (HttpURLConnection) url.openConnection();
            myURLConnection.setReadTimeout(10 * 1000); // 读取最长时间
            myURLConnection.setConnectTimeout(10 * 1000); // 连接最长时间
            myURLConnection.setDoInput(true); // 允许输入
            myURLConnection.setDoOutput(true); // 允许输出
            myURLConnection.setUseCaches(false); // 不允许使用缓存
            myURLConnection.setRequestMethod("POST");
            myURLConnection.setRequestProperty("Charset", "utf-8");
            myURLConnection.setRequestProperty("connection", "keep-alive");
            myURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            if (upload_file != null) {
                /**
                 * 当文件不为空，把文件包装并且上传
                 */
                OutputStream outputStream = myURLConnection.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("--").append(boundary).append("\r\n");
                stringBuffer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + upload_file.getName() + "\"\r\n");
                stringBuffer.append("Content-Type: application/octet-stream; charset=utf-8" + "\r\n");
                stringBuffer.append("\r\n");

                dataOutputStream.write(stringBuffer.toString().getBytes());

                FileInputStream fileInputStream = new FileInputStream(upload_file);

                byte[] buffer = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buffer)) != -1) {
                    dataOutputStream.write(buffer, 0, len);
                }
                fileInputStream.close();
                dataOutputStream.write("\r\n".getBytes());

                // boundary结尾
                dataOutputStream.write(("--" + boundary + "--" + "\r\n").getBytes());
                dataOutputStream.flush();

                // 处理响应
                int code = myURLConnection.getResponseCode();
                Log.e("Upload_Log", "exception report code:" + code);
                if (HttpURLConnection.HTTP_OK == code) {
                    //响应成功 删除本地缓存日志文件
                    upload_file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
