/*
 * Sends one request on a thread with its own looper, choosing the action from lx, and reports the
 * result to the caller's handler under the bundle key "msg". Replies reach mhandler: what 1 is
 * passed on as raw text, and what 2 goes to process, which parses it into Xsxx_M. The caller gets
 * what 1 for raw text or a failed connection or parameter, 2 with the parsed object in obj, 4 when
 * the server reports failure and 3 when parsing fails.
 */
package com.galrerio.activity.ddsz;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrerio.utils.OkHttpUtil;
import com.galrerio.utils.Validate;

import java.lang.reflect.Type;
import java.util.List;

public class QdxxtjConnection extends OkHttpUtil{

	private static final String TAG = "QdxxtjConnection";

	private Bundle bundle;
	private Handler mhandler;
	private Message mesg;
	private String data = null;
	private Handler handler;
	private String _rev;
	private boolean flag = false;
	private String msg = null;
	private Xsxx_M info;
	private static List<XsxxItem_M> itemlist = null;
	private String url, lx;

	public QdxxtjConnection(String data, Handler _handler, String url,
			String lx) {
		this.data = data;
		this.handler = _handler;
		this._rev = null;
		this.info = null;
		this.url = url;
		this.lx = lx;
		// start() comes last so that data, url, lx and handler are already set before run() reads
		// them.
		this.start();
	}

	/**
	 * Looper.prepare must come before the Handler is built, since Handler() binds to this thread's
	 * Looper; loop() then blocks so replies posted to mhandler run here, until the reply or the
	 * error has been handed on.
	 */
	public void run() {
		Looper.prepare();
		bundle = new Bundle();
		// A single Message and Bundle serve the request, filled on whichever path ends it.
		mesg = new Message();
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					_rev = msg.obj.toString();
					mesg.what = 1;
					if (Validate.noNull(_rev + "")) {
						bundle.putString("msg", _rev);
					} else {
						bundle.putString("msg", "建立连接失败！");
					}
					mesg.setData(bundle);
					handler.sendMessage(mesg);
					getLooper().quit();
					break;
				case 2:
					if (Validate.noNull(msg.obj + "")) {
						_rev = msg.obj.toString();
						process(_rev);
					} else {
						mesg.what = 1;
						bundle.putString("msg", "服务器传参异常！");
						mesg.setData(bundle);
						handler.sendMessage(mesg);
					}
					break;
				default:
					break;
				}
			}
		};
		String _path = url;
		String _action = null;
		// Only lx "1", "2" or "3" picks an action; any other value leaves _action null.
		if ("1".equals(lx)) {
			_action = "qdztcx";
		} else if ("2".equals(lx)) {
			_action = "qdtj";
		} else if ("3".equals(lx)) {
			_action = "ddsz";
		}
		Log.e(TAG, "run: "+_path+"?action="+_action+"&key="+data);
		 post(_path, _action, data, android.R.attr.tag, mhandler);
		Looper.loop();

	}

	public void process(String data) {
		Log.e(TAG, "_rev====" + data);
		try {
			info = new Xsxx_M();
			Type listType = new TypeToken<Xsxx_M>() {
			}.getType();
			Gson gson = new Gson();
			// Gson returns null for empty input, so isSuccess then throws and the catch reports
			// what 3.
			info = gson.fromJson(data, listType);
			flag = info.isSuccess();
			msg = info.getMsg();
			if (flag) {
				mesg.what = 2;
				mesg.obj = info;
				bundle.putString("msg", msg);
				mesg.setData(bundle);
				handler.sendMessage(mesg);
			} else {
				mesg.what = 4;
				bundle.putString("msg", msg);
				mesg.setData(bundle);
				handler.sendMessage(mesg);
			}
		} catch (Exception e) {
			mesg.what = 3;
			bundle.putString("msg", "数据格式异常！");
			mesg.setData(bundle);
			handler.sendMessage(mesg);
		}
		// The reply is handed on, so this request's thread may end.
		mhandler.getLooper().quit();
	}

}
