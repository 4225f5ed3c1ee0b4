/*
 * Gives every subclass screen one start-up order: register with BaseActivityManager, hand the
 * extras to initParms, set the layout from initLayout, then run doBusiness and initQtData.
 * onDestroy undoes the registration, so the manager does not keep screens that have already been
 * destroyed.
 */
package com.galrerio.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

/**
 * Base of the app's screens: extras go to initParms, initLayout gives the content view, then
 * doBusiness and initQtData run. The back key goes to widgetOnKey first.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Resolves to the simple name of the runtime subclass, not BaseActivity.
     */
    protected String TAG = getClass().getSimpleName();
    protected BaseActivity cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cont = this;
        BaseActivityManager.getAppManager().addActivity(this);
        Bundle extras = getIntent().getExtras();
        // Subclasses never see a null bundle; with no extras they get an empty one.
        initParms(extras == null ? new Bundle() : extras);
        // Views exist only from here on, so initParms cannot look them up while doBusiness can.
        setContentView(initLayout());
        doBusiness(this);
        initQtData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to widgetOnKey; returning true consumes it, and false
        // passes it on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && widgetOnKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        BaseActivityManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public abstract int initLayout();

    public abstract void initParms(Bundle parms);

    public abstract void doBusiness(android.content.Context mContext);

    public abstract void widgetHandle(Message msg);

    public abstract void initQtData();

    public abstract boolean widgetOnKey(int keyCode, KeyEvent keyEvent);

    public abstract void _onEventMainThread(AppEvent event);
}
