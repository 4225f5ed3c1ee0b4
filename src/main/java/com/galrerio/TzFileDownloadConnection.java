/*
 * Runs one file download on its own thread and reports the outcome to the given Handler: what 17
 * with the path as obj when FileDownload.DownLoad returns true, otherwise what 255 with a fixed
 * failure text.
 */
package com.galrerio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldario.chooseFile.FileDownload;

public class TzFileDownloadConnection extends Thread {
	private String path;
	private String fileName;
	Handler mhandler;
	private boolean succsess = false;
	private Message message;
	private boolean nostop = true;
	public TzFileDownloadConnection(String path, String filename, Handler mhandler) {
		this.path = path;
		this.fileName = filename;
		this.mhandler = mhandler;
	}

	/**
	 * The flag is read once, at the start of run, so cancelling only skips the download if it
	 * happens before that check.
	 */
	public void cancel() {
		nostop = false;
	}

	@Override
	public void run() {
		if (nostop) {
			System.out.println("fileName====" + fileName + "  path====" + path);
			Log.e("ContentValues", "run: ========路径=========" + path );
			succsess = FileDownload.DownLoad(fileName, path);
			message = new Message();
			if (succsess) {
				message.what=17;
				message.obj = path;
				mhandler.sendMessage(message);
			} else {
				message.what = 255;
				message.obj = "下载失败";
				mhandler.sendMessage(message);
			}
		}

	}

}
