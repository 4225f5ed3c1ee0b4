/*
 * Sends HTTP requests through the OkHttpUtils wrapper and hands each decrypted reply to a subclass
 * through process. post puts the payload, action and a millisecond timestamp into a JSON object,
 * AES-encrypts it and sends it as one form field; get sends a plain GET but still decrypts the
 * reply. Failures other than a closed socket reach the caller's Handler as a message with what set
 * to 1. The miwen and get fields are shared by every call on the same instance.
 */
package com.galrerio.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkHttpUtil extends Thread {
    private String TAG = "OkHttpUtil";
    /**
     * Last ciphertext built by post; if encryption throws, the previous value, null on first use,
     * is sent.
     */
    private String miwen = null;
    /**
     * Last decrypted, trimmed reply; if decryption throws, process receives whatever this held
     * before.
     */
    private String get = null;
    /**
     * The same key and IV encrypt requests and decrypt replies in both post and get.
     */
    String cKey="YOUR_AES_KEY_16B";
    String cIv="YOUR_AES_IV_16BY";

    /**
     * okhttp发送Post请求
     *
     */
    public void post(String path, String action, String data, final Object tag, final Handler handler) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", data);
        map.put("action", action);
        // The millisecond timestamp makes the plaintext, and so the ciphertext, differ between
        // requests with identical data and action.
        map.put("t", System.currentTimeMillis());
        String jsons = new Gson().toJson(map);
        try {
            miwen = AES.Encrypt(jsons,cKey,cIv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(path)
                .addParams("cyphertext", miwen)
                .tag(tag)
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Reads the whole body as a string, which arrives as the response argument
                        // of onResponse.
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors whose text contains "Socket closed" are dropped without a
                        // message; every other failure reaches the handler.
                        if (!e.toString().contains("Socket closed")) {
                            Message mesg = new Message();
                            Bundle bundle = new Bundle();
                            mesg.what = 1;
                            // obj carries the real exception text, while the bundle's msg entry
                            // always holds a fixed timeout text.
                            mesg.obj = e.getMessage();
                            bundle.putString("msg", "服务器连接超时！");
                            mesg.setData(bundle);
                            handler.sendMessage(mesg);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        //解密得到Json字符串
                        try {
                            get = AES.Decrypt(response.toString(),cKey,cIv);
                            get = get.trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even when decryption fails, with the previous or null value of
                        // get.
                        process(get);
                    }

                });

    }

    /**
     * okhttp发送Get请求
     *
     */
    public void get(String url, final Object tag, final Handler handler) {
        OkHttpUtils.get().url(url)
                .tag(tag)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        // Same filtering as in post, but obj is left unset, so the handler gets
                        // only the bundle's msg.
                        if (!e.toString().contains("Socket closed")) {
                            Message mesg = new Message();
                            Bundle bundle = new Bundle();
                            mesg.what = 1;
                            bundle.putString("msg", "服务器连接超时！");
                            mesg.setData(bundle);
                            handler.sendMessage(mesg);
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                        //解密得到Json字符串
                        try {
                            // A GET reply is decrypted exactly like a POST reply, so a plain-text
                            // body makes Decrypt throw.
                            get = AES.Decrypt(response.toString(),cKey,cIv);
                            get = get.trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        process(get);
                    }

                });

    }

    /**
     * Receives each decrypted reply; the value may be null or stale when decryption failed.
     */
    public abstract void process(String out);


}
