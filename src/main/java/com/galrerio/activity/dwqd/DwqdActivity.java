/*
 * Runs a map-based check-in screen. It takes one location fix from the AMap client, sends the
 * position to the server through QdxxtjConnection, and enables a sign-in or sign-out button
 * depending on the reply. Two handlers split the replies: mhandler gets the answer to the position
 * request (tag "1"), which carries the allowed point, the radius and a state, and handler gets the
 * answer to the confirmed check-in (tag "2"). getDistance sets the static fwpd flag that mhandler
 * then reads. A TimeThread drives a once-a-second clock, and the clock label's text becomes the
 * submitted check-in time.
 */
package com.galrerio.activity.dwqd;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.gson.Gson;
import com.galrerio.R;
import com.galrerio.activity.ddsz.Qdxx_M;
import com.galrerio.activity.ddsz.QdxxtjConnection;
import com.galrerio.activity.ddsz.Xsxx_M;
import com.galrerio.base.CheckPermissionsActivity;
import com.galrerio.utils.AlertDialog1;
import com.galrerio.utils.SnackbarUtils;
import com.galrerio.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;


public class DwqdActivity extends CheckPermissionsActivity implements LocationSource, AMapLocationListener {

    /**
     * Shared by the request paths; each handler dismisses it when a reply arrives, and
     * startProgress replaces any dialog still open.
     */
    public CustomProgressDialog progressDialog = null;
    private AMap aMap;
    private MapView mapView;
    private Activity cont;
    private RadioGroup mGPSModeGroup;
    private TextView mLocationErrText;
    private Handler mhandler;
    private Handler handler;
    private Bundle bundle;
    private String qddd;
    private String jd;
    private String wd;
    private QdxxtjConnection qdyzconnection;
    private Qdxx_M qdxx_m = new Qdxx_M();
    private QdxxtjConnection connection;
    private Tjxx bean = new Tjxx();
    private String qdsj;
    private String qygwbh;

    /**
     * Static result of the last getDistance call: true when the distance is at most the allowed
     * radius. Being static it is shared by every instance; mhandler reads it right after qdjljs
     * sets it.
     */
    public static boolean fwpd = true;
    private RelativeLayout qd_btn;
    /**
     * While true the check-in button ignores taps; it is set after a successful check-in, when the
     * position is out of range, and by case-3 replies with state 0 to 3.
     */
    private Boolean sfqd = false;
    /**
     * Loop condition of TimeThread; clearing it stops the clock after at most one more tick.
     */
    private boolean canChangeTime = false;
    private TextView dqsj_tv;
    /**
     * Today's date as yyyy-MM-dd, set once in init and sent as qdrq in both requests, so it does
     * not change if the screen stays open past midnight.
     */
    private String dqrq = "";
    /**
     * WGS-84 equatorial radius in metres, so getDistance yields metres.
     */
    private static final float EARTH_RADIUS = 6378137;
    private Xsxx_M xxbean = new Xsxx_M();
    /**
     * State code from the last mhandler reply; startConn sends it back with the check-in.
     */
    private String state = "";
    private String userId = null;
    private double qdjd;
    private double qdwd;
    private String url;
    private Button btn;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.qd_text)
    TextView qdText;
    @BindView(R.id.btn2)
    Button wdqd_btn;
    /**
     * Allowed radius from the reply, compared in metres against the result of getDistance.
     */
    private double qdfw;

    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qd_main);
        ButterKnife.bind(this);
        // Both extras are read once; url is the endpoint for both requests and userId goes into
        // each body.
        url = getIntent().getStringExtra("url");
        userId = getIntent().getStringExtra("userId");

        title.setText("定位签到");
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs this bundle here and each lifecycle call forwarded below (onResume,
        // onPause, onSaveInstanceState, onDestroy).
        mapView.onCreate(savedInstanceState);
        cont = DwqdActivity.this;
        init();
    }

    /**
     * Device longitude and latitude of the latest fix as floats; they stay 0 until
     * onLocationChanged runs, which happens before startConnone sends the request whose reply uses
     * them.
     */
    private float fjd;
    private float fwd;

    /**
     * 初始化
     */
    private void init() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dqrq = format.format(new Date());
        // Guard so the location source and style are set up once per map.
        if (aMap == null) {
            aMap = mapView.getMap();
            // setUpMap registers this activity as location source; enabling the location layer
            // there is what makes AMap call activate.
            setUpMap();
        }
        mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);

        dqsj_tv = (TextView) findViewById(R.id.dqsj);
        qd_btn = (RelativeLayout) findViewById(R.id.qd_btn);
        qd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sfqd) {
                    final AlertDialog1 builder = new AlertDialog1(cont).builder().setTitle("提示");
                    builder.setMsg("确定签到吗？");
                    builder.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The submitted time is whatever the clock label shows at
                            // confirmation, i.e. the last TimeThread tick, not a fresh reading.
                            qdsj = dqsj_tv.getText().toString();
                            // Built anew for each confirmation. Message what 1 and 4 show a
                            // warning and 3 a danger snackbar; 2 is success and carries an Xsxx_M
                            // in msg.obj. Every case takes its text from "msg" in the data bundle.
                            handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (progressDialog != null) progressDialog.dismiss();
                                    bundle = msg.getData();

                                    String info = bundle.getString("msg");
                                    switch (msg.what) {
                                        case 1:
                                            SnackbarUtils.Long(dqsj_tv, info).warning().show();
                                            break;
                                        case 2:
                                            xxbean = (Xsxx_M) msg.obj;
                                            SnackbarUtils.Long(dqsj_tv, info).confirm().show();
                                            // Stopping the clock here lets the returned time
                                            // written below stay on the label.
                                            canChangeTime = false;
                                            sfqd = true;
                                            qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                                            // The 1100 ms delay is longer than TimeThread's 1000
                                            // ms sleep, so a tick already under way is delivered
                                            // first and cannot overwrite the returned time.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    qdText.setText("已签到");
                                                    dqsj_tv.setText(xxbean.getTime());
                                                }
                                            }, 1100);
                                            break;
                                        case 3:
                                            SnackbarUtils.Long(dqsj_tv, info).danger().show();
                                            break;
                                        case 4:
                                            SnackbarUtils.Long(dqsj_tv, info).warning().show();
                                            break;
                                    }
                                }
                            };
                            // startConn reads qdsj, jd, wd, qddd and state, so it relies on the
                            // values set here and by the earlier location fix and reply.
                            startConn();
                        }
                    });
                    builder.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    builder.show();
                }
            }
        });
        // Handles the reply to the position request from startConnone; case 2 carries the allowed
        // point and radius and decides whether the button is enabled.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressDialog != null) progressDialog.dismiss();
                bundle = msg.getData();
                String info = bundle.getString("msg");
                switch (msg.what) {
                    case 1:
                        SnackbarUtils.Long(dqsj_tv, info).warning().show();
                        break;
                    case 2:
                        xxbean = (Xsxx_M) msg.obj;
                        state = xxbean.getState();
                        // The reply's qdjd, qdwd and qdfw must be numeric strings;
                        // Double.parseDouble throws on null or non-numeric text.
                        qdjd = Double.parseDouble(xxbean.getQdjd());

                        qdwd = Double.parseDouble(xxbean.getQdwd());
                        qdfw = Double.parseDouble(xxbean.getQdfw());
                        // Sets fwpd from the distance between the reply's point and the current
                        // fix; the branches below read fwpd, not a return value.
                        qdjljs(qdjd, qdwd, qdfw);
                        if (xxbean.isSuccess()) {
                            // State "2" enables the 签 到 button only when fwpd is true; state "3"
                            // enables 签 退 with no range check. Both start the clock, and isSuccess
                            // must be true for either.
                            if ("2".equals(state)) {
                                canChangeTime = true;
                                new TimeThread().start();
                                if (!fwpd) {
                                    sfqd = true;
                                    qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                                    qdText.setText("签 到");
                                    SnackbarUtils.Long(dqsj_tv, "当前地点不在签到范围内").danger().show();
                                } else {
                                    sfqd = false;
                                    qd_btn.setBackgroundResource(R.drawable.qd_btn);
                                    qdText.setText("签 到");
                                    SnackbarUtils.Long(dqsj_tv, info).confirm().show();
                                }
                            } else if ("3".equals(state)) {
                                canChangeTime = true;
                                new TimeThread().start();
                                sfqd = false;
                                qd_btn.setBackgroundResource(R.drawable.qd_btn);
                                qdText.setText("签 退");
                                SnackbarUtils.Long(dqsj_tv, info).confirm().show();
                            }
                        }
                        break;
                    case 3:
                        // Every branch disables the button and shows xxbean's time, differing only
                        // in the label; state and time come from the xxbean stored by an earlier
                        // reply.
                        state = xxbean.getState();
                        if ("0".equals(state)) {
                            dqsj_tv.setText(xxbean.getTime());
                            sfqd = true;
                            qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                            qdText.setText("已签到");
                        } else if ("1".equals(state)) {
                            dqsj_tv.setText(xxbean.getTime());
                            sfqd = true;
                            qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                            qdText.setText("已签退");
                        } else if ("2".equals(state)) {
                            dqsj_tv.setText(xxbean.getTime());
                            sfqd = true;
                            qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                            qdText.setText("签 到");
                        } else if ("3".equals(state)) {
                            dqsj_tv.setText(xxbean.getTime());
                            sfqd = true;
                            qd_btn.setBackgroundResource(R.drawable.qd_btn_no);
                            qdText.setText("签 退");
                        }
                        SnackbarUtils.Long(dqsj_tv, info).danger().show();
                        break;
                    case 4:
                        SnackbarUtils.Long(dqsj_tv, info).danger().show();
                        break;
                }
            }
        };
    }

    /**
     * Compares the reply's longitude and latitude (qdjd, qdwd) with the device fix (fjd, fwd);
     * only the side effect on fwpd is used.
     */
    private void qdjljs(double qdjd, double qdwd, double qdfw) {
        getDistance(qdjd, qdwd, fjd, fwd, qdfw);
    }

    /**
     * Haversine distance; each point is passed longitude first, then latitude. Example: two points
     * on the equator 0.001° of latitude apart give a ≈ 1.745e-5 rad, and multiplying by the radius
     * gives about 111 m.
     */
    public static boolean getDistance(double longitude1, double latitude1, double longitude2,
                                      double latitude2, double qdfw) {
        double Lat1 = DwqdActivity.rad(latitude1);// 纬度
        double Lat2 = DwqdActivity.rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差
        double b = DwqdActivity.rad(longitude1) - DwqdActivity.rad(longitude2);//经度之差
        //计算两点距离的公式
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        //弧长乘地球半径（半径为米）
        s = s * EARTH_RADIUS;
        //精确距离的数值
        s = Math.round(s * 10000) / 10000;
        // A distance exactly equal to qdfw counts as in range; with qdfw 100 and s about 111, fwpd
        // becomes false.
        if (s > qdfw) {
            fwpd = false;
        } else {
            fwpd = true;
        }
        return fwpd;
    }

    /**
     * Degrees to radians, e.g. 180 gives π.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Builds the position request: the current HH:mm:ss, today's date, the user id and the fix as
     * strings, turned into JSON by Gson and tagged "1" with mhandler as reply target. No progress
     * dialog is shown for it.
     */
    private void startConnone() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        bean.setUserId(userId);
        bean.setQdrq(dqrq);
        bean.setQdsj(str);
        bean.setJd(jd);
        bean.setWd(wd);
        String _json = new Gson().toJson(bean);
        qdyzconnection = new QdxxtjConnection(_json, mhandler, url, "1");
    }

    /**
     * Builds the check-in request from Qdxx_M, tagged "2" with handler as reply target; handler
     * must exist before this call, as the confirm listener ensures.
     */
    private void startConn() {
        startProgress();
        qdxx_m.setUserId(userId);
        qdxx_m.setQddd(qddd);
        qdxx_m.setQdsj(qdsj);
        qdxx_m.setQdrq(dqrq);
        qdxx_m.setJd(jd);
        qdxx_m.setWd(wd);
        qdxx_m.setState(state);
        String _json = new Gson().toJson(qdxx_m);
        connection = new QdxxtjConnection(_json, handler, url , "2");
    }

    /**
     * Outside touches are ignored, and the key listener returns true, so every key is consumed and
     * only Back closes the dialog.
     */
    private void startProgress() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = CustomProgressDialog.createDialog(cont);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();// 可以用“返回键”取消
                }
                return true;
            }
        });
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
    }


    @OnClick(R.id.btn2)
    public void onClick() {
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this as LocationSource routes AMap's activate and deactivate calls to the
        // methods below.
        aMap.setLocationSource(this);// 设置定位监听
        // Zoom 19 is set before any fix; onLocationChanged only moves the centre, keeping this
        // zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        setupLocationStyle();
    }

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Alpha 10 of 255 leaves the accuracy circle almost transparent.
     */
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client; activate builds a new one only when
        // mlocationClient is null.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the TimeThread, which otherwise ticks on after the screen is gone.
        canChangeTime = false;
        mapView.onDestroy();
        // mlocationClient is null after onPause's deactivate, so this check avoids destroying it
        // twice.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate are ignored because mListener is null then.
        if (mListener != null && amapLocation != null) {
            // AMap reports a good fix with error code 0.
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mLocationErrText.setVisibility(View.GONE);
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude())));
                // These values feed both requests: jd, wd and qddd as strings for the JSON, fjd
                // and fwd for the distance check.
                qddd = amapLocation.getAddress();
                wd = amapLocation.getLatitude() + "";
                jd = amapLocation.getLongitude() + "";
                fjd = (float) amapLocation.getLongitude();
                fwd = (float) amapLocation.getLatitude();
                // Only the first good fix is used; stopping here keeps later fixes from sending
                // more position requests.
                if (null != mlocationClient) {
                    mlocationClient.stopLocation();
                }
                // Sent after fjd and fwd are set, so mhandler's distance check uses this fix.
                startConnone();

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mLocationErrText.setText(errText);
            }
        }
    }

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {


        mListener = listener;
        // A client is built only when none exists, so a repeat activate just swaps the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);

            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            // Asks for the most recent fix in a single-shot request.
            mLocationOption.setOnceLocationLatest(true);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore late callbacks, and nulling the
        // client lets activate build a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts a tick to mHandler every second. The do-while sends at least one tick even if
     * canChangeTime is already false, and the flag is checked only after each sleep. An interrupt
     * skips that tick and the loop goes on.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;  //消息(一个整型值)
                    mHandler.sendMessage(msg);// 每隔1秒发送一个msg给mHandler
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (canChangeTime);// 当canChangeTime = true 时循环执行
        }
    }

    /**
     * Created during construction on the main thread, so ticks sent from TimeThread update the
     * label there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    // This label is also the source of qdsj in the check-in request.
                    dqsj_tv.setText(str); //更新时间
                    break;

            }
        }
    };
}
