/*
 * Stand-in for the push service's PushAgent (its service needs the push provider's servers):
 * keeps the aliases set on this device and answers setAlias / deleteAlias through the callback,
 * on the main thread, from that state.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the aliases set on this device in process memory, several per type, and posts every answer
 * to the callback on the main looper; Umeng's own setAlias replaces the type's earlier alias
 * instead.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Map<String, Set<String>> aliases = new HashMap<String, Set<String>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        started = true;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok;
        String message;
        synchronized (aliases) {
            if (!started || alias == null || alias.isEmpty() || type == null || type.isEmpty()) {
                ok = false;
                message = "alias or type is empty, or the push agent has not started";
            } else {
                Set<String> ofType = aliases.get(type);
                if (ofType == null) {
                    ofType = new HashSet<String>();
                    aliases.put(type, ofType);
                }
                ofType.add(alias);
                ok = true;
                message = "alias " + alias + " set for type " + type;
            }
        }
        answer(callBack, ok, message);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok;
        synchronized (aliases) {
            Set<String> ofType = aliases.get(type);
            ok = ofType != null && ofType.remove(alias);
        }
        answer(callBack, ok, ok ? "alias " + alias + " removed from type " + type
                : "alias " + alias + " is not set for type " + type);
    }

    private void answer(final UTrack.ICallBack callBack, final boolean ok, final String message) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(ok, message);
            }
        });
    }
}
