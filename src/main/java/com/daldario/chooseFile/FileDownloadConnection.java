/*
 * Runs one download on a background thread through FileDownload.DownLoad and reports the outcome
 * to the given Handler: what 17 with a success text, or 255 with a failure text. cancel clears
 * nostop, which run checks only once at its start, so it stops only a download that has not yet
 * begun.
 */
package com.daldario.chooseFile;

import android.os.Handler;
import android.os.Message;

public class FileDownloadConnection extends Thread{
    private String path,fileName=null;
    private boolean succsess=false;
    private boolean nostop=true;
    Handler mhandler;
    private Message message;

    public FileDownloadConnection(String path,String fileName,Handler handle)
    {
        this.path=path;
        this.fileName=fileName;
        this.mhandler=handle;

    }
    public void cancel()
    {
        nostop=false;
    }

    @Override
    public void run() {
        if(nostop)
        {
            System.out.println("fileName====" + fileName + "  path====" + path);
            succsess = FileDownload.DownLoad(fileName, path);
            message = new Message();
            if (succsess) {
                message.what = 17;
                message.obj = "下载成功,附件已下载到根目录Mydownload文件夹下";
                mhandler.sendMessage(message);

            } else {
                message.what = 255;
                message.obj = "下载失败";
                mhandler.sendMessage(message);
            }

        }
    }

}
