/*
 * Checks a server for a newer app build, downloads it and hands it to the installer. getUpDateInfo
 * fetches and parses appUpdate.txt into an UpdateInfo stored in updateInfo, which isNeedUpdate
 * then compares with the installed version code, so getUpDateInfo must run first. downLoadFile
 * streams the package on a background thread into app.apk, advancing the progress dialog. On
 * success, down posts back through the handler to close the dialog and call update, which installs
 * the file.
 */
package com.galrerio.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.galrerio.base.BaseApplication;
import com.galrerio.utils.PackageUtils;
import com.galrerio.utils.Validate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateInfoService {
    private static final String TAG="UpdateInfoService";
    Context context;
    UpdateInfo updateInfo;
    FileProgressDialog progressDialog;
    Handler handler;
    public UpdateInfoService(Context context){
        this.context=context;
    }

    /**
     * Makes blocking network calls on the calling thread, so call it off Android's main thread.
     * Read failures are only printed, which leaves an empty body and returns an UpdateInfo with
     * its default values.
     */
    public UpdateInfo getUpDateInfo() throws Exception {
        String path= GetServerUrl.getUrl()+"appUpdate.txt";

        Log.e(TAG, "path===========================");
        Log.e(TAG, "path==========================="+path);
        StringBuffer sb=new StringBuffer();
        BufferedReader reader=null;
        try {
            URL url=new URL(path);
            HttpURLConnection conn=(HttpURLConnection) url.openConnection();
            reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String strLine;
            // Lines are joined with no separator, so the whole response is parsed as one string.
            while((strLine=reader.readLine()) != null) {
                BaseApplication.$Log("getUpDateInfo: line============"+strLine,"e");
                sb.append(strLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(reader != null){
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String respMesg =sb.toString();
        UpdateInfo info=new UpdateInfo();
        if(Validate.noNull(respMesg)&&respMesg.contains("&")){
            info.setCode(Integer.parseInt(respMesg.split("&")[1]));
            info.setVersion(respMesg.split("&")[2]);
            String description=respMesg.split("&")[3].replaceAll(";", "\n");
            info.setDescription(description);
            String url_use=respMesg.split("&")[4];
            info.setUrl(url_use);
            boolean isUpdate = false;
            String updateReg = "true";
            // The update flag is set only when the text after the first "?" is exactly "true".
            // With no "?", indexOf gives -1 and the whole URL is compared instead.
            String isupdate=url_use.substring(url_use.indexOf("?")+1,url_use.length());
            if (updateReg.equals(isupdate)){
                isUpdate = true;
            }
            info.setUpdate(isUpdate);
            DecimalFormat df = new DecimalFormat("#.00");
            // A separate GET to the package URL is made only to read its Content-Length for the
            // size.
            HttpClient client = new  DefaultHttpClient();
            HttpGet get = new HttpGet(url_use);
            try {
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                long length = entity.getContentLength();
                double m=1024*1024;
                // Bytes are divided by 1048576 and rounded to two decimals; for example, 5767168
                // bytes gives 5.5.
                info.setSize(Double.valueOf(df.format( (int)length/m)));

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        this.updateInfo=info;
        return info;
    }

    /**
     * 判断是否需要更新
     * @return
     */
    public  boolean isNeedUpdate(){
        // Stays 1 if the package lookup fails, so the comparison still runs against version code
        // 1.
        int now_code = 1;
        String now_version;
        String new_version=updateInfo.getVersion();
        int new_code=updateInfo.getCode();
        try {
            PackageManager packageManager=context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

                now_code=packageInfo.versionCode;
                now_version = packageInfo.versionName;
                BaseApplication.$Log("isNeedUpdate:context.packageInfo.versionCode()=== " +packageInfo.versionCode, "e");
                BaseApplication.$Log("isNeedUpdate:context.packageInfo.name=== " +packageInfo.versionName, "e");
                BaseApplication.$Log("isNeedUpdate:now_version=== " +now_code, "e");
                BaseApplication.$Log("isNeedUpdate:new_version=== " +new_code, "e");
                BaseApplication.$Log("isNeedUpdate:now_version=== " +now_version, "e");
                BaseApplication.$Log("isNeedUpdate:new_version=== " +new_version, "e");


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only version codes decide, and version names are just logged. For example, installed 11
        // with server 12 returns true, while 12 with 12 returns false.
        if(checkup(now_code,new_code)){
            BaseApplication.$Log("isNeedUpdate: 只有当当前版本小于最新版本时才更新！", "e");
            return true;
        }else{
            return false;
        }
    }

    /**
     * 判断当前版本是否小于最新版本
     * @param now_version
     * @param new_version
     * @return
     */
    private boolean checkup(int now_version, int new_version) {
        if(now_version<new_version){
            return true;
        }else{
            return false;
        }
    }
    /**
     * 功能：下载文件
     * @param url
     * @param pDialog
     */

    public void downLoadFile(final String url, FileProgressDialog pDialog, android.os.Handler h){
        // Stored in fields so that down, called later from the worker thread, can reach the dialog
        // and the handler.
        progressDialog= pDialog;
        this.handler = h;
        new Thread(){
            @Override
            public void run() {
                HttpClient client = new  DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Progress is counted in bytes, so the dialog's maximum and its progress use
                    // the same unit.
                    int length = (int) entity.getContentLength();
                    progressDialog.setMax(length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Always this one name at the external storage root, so each download
                        // overwrites the last, and update reads from the same path.
                        File file = new File(Environment.getExternalStorageDirectory(), "app.apk");
                        BaseApplication.$Log("run: downLoadFile====111===============", "e");
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[512];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            BaseApplication.$Log("run: downLoadFile====process===============" + process, "e");
                            progressDialog.setProgress(process);
                        }

                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Reached only when no exception occurred; on failure the dialog stays open
                    // and nothing is installed.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public void down(){
        // Posting runs the dialog dismissal and the install on the handler's thread rather than on
        // the download thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
                update();
            }
        });
    }
    public void update(){
        File apkfile = new File(Environment.getExternalStorageDirectory(),"app.apk");
        // Does nothing if the file is absent; otherwise it passes the file's absolute path to
        // PackageUtils.install.
        if (apkfile.exists()) {
            PackageUtils.install(context, apkfile.getAbsolutePath());
        }
    }

}
