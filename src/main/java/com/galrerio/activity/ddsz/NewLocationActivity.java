/*
 * Lets the user pick a place on an AMap map and submit it with a radius. The centre of the map is
 * the chosen point: a location fix, each camera stop or a tapped search result sets mLatitude and
 * mLongitude, and each camera stop reverse-geocodes the centre into addressStr and redraws the
 * centre marker. A keyword search over POIs fills list page by page, with pageNum and list shared
 * between search and onPoiSearched. Confirming the place asks for a radius, builds a Qdxx_M from
 * userId, coordinates, radius and address, and passes its JSON with handler and url to
 * QdxxtjConnection; handler dismisses the progress dialog and shows the reply text.
 */
package com.galrerio.activity.ddsz;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.galrerio.R;
import com.galrerio.utils.AlertDialog1;
import com.galrerio.utils.SnackbarUtils;
import com.galrerio.utils.Validate;
import com.galrerio.view.CustomProgressDialog;
import com.galrerio.view.SwipyRefreshLayout;

import java.util.ArrayList;

/**
 * The activity is itself the callback for location updates, POI search, camera moves, reverse
 * geocoding, the marker's info window and pull-to-refresh, so all results land back in its fields.
 */
public class NewLocationActivity extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener, LocationSource, AMapLocationListener,
        PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,GeocodeSearch.OnGeocodeSearchListener, AMap.InfoWindowAdapter {
    private TextView new_location_title,new_location_noaddressinfo;
    private LinearLayout new_location_return_layout;
    private RelativeLayout new_location_recycle_layout,new_location_set_layout;
    private FrameLayout new_location_maplaysout;
    private EditText new_location_search_edt;
    private ImageView searchImg;
    private SwipyRefreshLayout new_location_address_refresh;
    private RecyclerView new_location_recycle;

    private MapView mMapView = null;
    private ArrayList<PoiItem> list;
    private AMap aMap;

    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private GeocodeSearch mGeocoderSearch;
    private AddressListAdapter addressListAdapter;
    /**
     * Last reverse-geocoded address; shown in the info window and sent as qddd, and empty until
     * the first geocode result with a non-zero code arrives.
     */
    private String addressStr = "";
    private Marker newmCenterMarker;
    /**
     * Page requested by search, starting at 1; onPoiSearched replaces list on page 1 and appends
     * on any later page.
     */
    private int pageNum = 1;

    private CustomProgressDialog progressDialog = null;

    private Handler handler;

    /**
     * Holds whichever of a location fix, a camera stop or a tapped result came last; these are the
     * coordinates that get submitted.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * Taken from the first successful fix and passed as the city of each POI query; it stays null
     * until then.
     */
    private String cityCode;
    private String dwbj_edt = null;
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private String userId = null;
    private String url="http://192.168.10.20:8086/NEWOA/appLogin";
    private static final String TAG = "NewLocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: "+System.currentTimeMillis() );
        setContentView(R.layout.activity_new_location);
        url=getIntent().getStringExtra("url");
        userId=getIntent().getStringExtra("userId");
        if (Validate.isNull(url)){
            url="http://192.168.10.20:8086/NEWOA/appLogin";
        }
        mMapView = (MapView) findViewById(R.id.new_location_map);
        // The MapView gets the activity's lifecycle forwarded here and in onResume, onPause,
        // onSaveInstanceState and onDestroy below, so the map follows the screen's state.
        mMapView.onCreate(savedInstanceState);
        initMap();
        initViews();
    }

    public void initMap() {
        // The guard makes the map style, location source and camera setup run once; the info
        // window adapter and geocoder below are set on every call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
            myLocationStyle.strokeColor(STROKE_COLOR);
            myLocationStyle.strokeWidth(0f);
            myLocationStyle.radiusFillColor(FILL_COLOR);
            myLocationStyle.myLocationType(1);
            aMap.setMyLocationStyle(myLocationStyle);
            // With this activity as location source, enabling the location layer makes the map
            // call activate, which starts the location client.
            aMap.setLocationSource(this);//设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//不显示定位按钮
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            // Each camera stop then drives a reverse geocode through onCameraChangeFinish.
            aMap.setOnCameraChangeListener(this);
        }
        aMap.setInfoWindowAdapter(this);
        // The geocoder must exist before the first camera stop, since onCameraChangeFinish uses it
        // without a null check.
        mGeocoderSearch = new GeocodeSearch(this);
        mGeocoderSearch.setOnGeocodeSearchListener(this);
    }


    public void initViews() {
        new_location_title= (TextView) findViewById(R.id.new_location_title);
        new_location_noaddressinfo= (TextView) findViewById(R.id.new_location_noaddressinfo);
        new_location_return_layout= (LinearLayout) findViewById(R.id.new_location_return_layout);
        new_location_recycle_layout= (RelativeLayout) findViewById(R.id.new_location_recycle_layout);
        new_location_set_layout= (RelativeLayout) findViewById(R.id.new_location_set_layout);
        new_location_maplaysout= (FrameLayout) findViewById(R.id.new_location_maplaysout);
        new_location_search_edt= (EditText) findViewById(R.id.new_location_search_edt);
        searchImg= (ImageView) findViewById(R.id.new_location_search_image);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon works as a toggle: while the box is hidden it shows the box,
                // hides the title and set button and opens the keyboard; once visible, a tap
                // closes the keyboard and runs a fresh search.
                if(new_location_search_edt.getVisibility()==View.VISIBLE){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        new_location_search_edt.clearFocus();
                    }
                    // Clearing list and going back to page 1 makes onPoiSearched replace the
                    // results instead of appending to the previous query's.
                    list.clear();
                    pageNum=1;
                    search();
                }else {
                    new_location_search_edt.setVisibility(View.VISIBLE);
                    new_location_set_layout.setVisibility(View.GONE);
                    new_location_title.setVisibility(View.GONE);

                    new_location_search_edt.setFocusable(true);
                    new_location_search_edt.setFocusableInTouchMode(true);
                    new_location_search_edt.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(new_location_search_edt, InputMethodManager.SHOW_FORCED);
                    }
                }



            }
        });
        new_location_address_refresh= (SwipyRefreshLayout) findViewById(R.id.new_location_address_refresh);
        new_location_address_refresh.setOnRefreshListener(this);
        new_location_recycle= (RecyclerView) findViewById(R.id.new_location_recycle);
        new_location_recycle.setLayoutManager(new LinearLayoutManager(this));
        list=new ArrayList<>();
        addressListAdapter = new AddressListAdapter(this, list);
        new_location_recycle.setAdapter(addressListAdapter);
        addressListAdapter.setOnAddressItemClickListener(new AddressListAdapter.OnAddressItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped result's coordinates become the chosen point; the camera is first
                // centred on it at zoom 20 and then set to zoom 17 around the same centre, and
                // that camera stop reverse-geocodes the point into addressStr and the marker.
                mLongitude=list.get(position).getLatLonPoint().getLongitude();
                mLatitude=list.get(position).getLatLonPoint().getLatitude();

                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(list.get(position).
                        getLatLonPoint().getLatitude(),
                        list.get(position).getLatLonPoint().getLongitude()),20));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

                // Leaves search mode: list hidden, search text cleared and map, title and set
                // button shown again, the same reset as the return button and the back key.
                new_location_recycle_layout.setVisibility(View.GONE);

                new_location_search_edt.setVisibility(View.INVISIBLE);
                new_location_search_edt.setText("");

                new_location_maplaysout.setVisibility(View.VISIBLE);
                new_location_title.setVisibility(View.VISIBLE);
                new_location_set_layout.setVisibility(View.VISIBLE);
            }
        });
        new_location_return_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search box shows, the return button only leaves search mode; otherwise
                // it closes the screen.
                if(new_location_search_edt.getVisibility()==View.VISIBLE){
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        new_location_search_edt.clearFocus();
                    }

                    new_location_recycle_layout.setVisibility(View.GONE);

                    new_location_search_edt.setVisibility(View.INVISIBLE);
                    new_location_search_edt.setText("");

                    new_location_maplaysout.setVisibility(View.VISIBLE);
                    new_location_title.setVisibility(View.VISIBLE);
                    new_location_set_layout.setVisibility(View.VISIBLE);
                }else {
                    finish();
                }

            }
        });
        // Created on the main thread in onCreate, so messages are handled there; any message
        // closes the progress dialog and shows the "msg" string from its data in a Snackbar.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                SnackbarUtils.Long(new_location_title,msg.getData().getString("msg")).confirm().show();
            }
        };
        new_location_set_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the user to confirm the current centre and type a radius in metres before
                // anything is sent.
                final AlertDialog1 builder = new AlertDialog1(NewLocationActivity.this).builder();
                builder.setMsg("确认设置当前地点吗？");
                builder.setTitle("提示");
                builder.setEdt("请输入签到半径(米)");
                builder.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        dwbj_edt=builder.getEdt();
                        // Empty or not a plain number (such as ".") asks for the radius again.
                        if(Validate.isNull(dwbj_edt) || !dwbj_edt.trim().matches("\\d+(\\.\\d*)?|\\.\\d+")){
                            // Nothing is sent in this case; the dialog is already closed, so the
                            // user has to tap the set button again.
                            Toast.makeText(NewLocationActivity.this, "请输入定位半径(米)", Toast.LENGTH_SHORT).show();
                        }else{
                            startProgress();
                            // The regex passed, so parsing succeeds: "12." gives 12.0 and ".5"
                            // gives 0.5, and parseDouble itself ignores the surrounding spaces the
                            // check trimmed away.
                            Double dwbj=Double.parseDouble(dwbj_edt);
                            Log.e("dwbj", "===" +dwbj );
                            // Coordinates go in as strings made by concatenating the doubles, e.g.
                            // 116.397 becomes "116.397", while the radius stays a Double in the
                            // JSON that Gson produces.
                            Qdxx_M qdxx_m=new Qdxx_M();
                            qdxx_m.setUserId(userId);
                            qdxx_m.setJd(""+mLongitude);
                            qdxx_m.setWd(""+mLatitude);
                            qdxx_m.setDwbj(dwbj);
                            qdxx_m.setQddd(addressStr);
                            String _json = new Gson().toJson(qdxx_m);
                            // The connection object is not kept; the progress dialog stays up
                            // until handler receives a message or the user presses back.
                            new QdxxtjConnection(_json,handler,url,"3");
                        }

                    }
                });
                builder.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 表示进度
     */
    private void startProgress() {

        // Dismissing the earlier dialog first means at most one progress dialog is showing at a
        // time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // The listener returns true for every key, so the dialog consumes all keys; back
                // closes it and touches outside do not.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    progressDialog.dismiss();
                }
                return true;
            }
        });

        progressDialog.setMessage("请稍后...");
        progressDialog.show();

    }


    public void search() {
        // The typed text is the keyword, the type is empty and cityCode limits the city; up to 20
        // items per page are requested, and results arrive asynchronously in onPoiSearched.
        PoiSearch.Query query = new PoiSearch.Query(new_location_search_edt.getText().toString(), "", cityCode);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The client is null if activate never ran or deactivate already destroyed it.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }




    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Fixes are ignored once the map has deactivated the source; a failed fix is only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                mLongitude = amapLocation.getLongitude();
                mLatitude = amapLocation.getLatitude();
                cityCode=amapLocation.getCityCode();
                if (mlocationClient != null) {
                    // Stopping after the first good fix, together with setOnceLocationLatest,
                    // means cityCode and the start coordinates come from a single fix.
                    mlocationClient.stopLocation();
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this after the location layer is enabled; a client is built only when none
        // exists, and deactivate nulls it so the next activate builds a new one.
        mListener = listener;
        System.err.println("lllllllllll-----l");
        System.err.println("lllllllllll+++++l");
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing mListener first makes onLocationChanged drop any fix that still arrives.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {
        // A null result leaves the list and the layouts as they were; the refresh indicator stops
        // either way.
        new_location_address_refresh.setRefreshing(false);
        // On page 1 the results replace list; on later pages they are appended, e.g. pageNum 2
        // adds the next 20 after the first 20, and the screen switches from the map to the result
        // list.
        if (poiResult != null && poiResult.getQuery() != null) {
            ArrayList<PoiItem> poiItems = poiResult.getPois();
            if (pageNum == 1) {
                list.clear();
            }
            list.addAll(poiItems);
            addressListAdapter.notifyDataSetChanged();

            new_location_maplaysout.setVisibility(View.GONE);
            new_location_recycle_layout.setVisibility(View.VISIBLE);
        }
        // The empty hint depends on the whole list, so a later page with no results still shows
        // the items already loaded.
        if(list.size()>0){
            new_location_noaddressinfo.setVisibility(View.GONE);
        }else {
            new_location_noaddressinfo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The camera target becomes the chosen point, and the address around it is looked up
        // within 200 metres.
        LatLonPoint mCurrentPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        mLatitude=cameraPosition.target.latitude;
        mLongitude=cameraPosition.target.longitude;
        RegeocodeQuery query = new RegeocodeQuery(mCurrentPoint, 200, GeocodeSearch.AMAP);
        mGeocoderSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // addressStr changes only when rCode is non-zero; with rCode 0 the marker is redrawn with
        // the previous address.
        if (rCode != 0) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                addressStr=regeocodeResult.getRegeocodeAddress().getFormatAddress();
            } else {
                addressStr="地址信息不详！";
            }
        }
        MarkerOptions newmMarkerOptions = new MarkerOptions();
        newmMarkerOptions.draggable(false);// 设置Marker不可拖动
        newmMarkerOptions
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tips_nearby));
        newmMarkerOptions.snippet(addressStr);

        // The marker of the previous camera stop is taken off, so one marks the centre.
        if (newmCenterMarker != null) {
            newmCenterMarker.remove();
        }
        newmCenterMarker = aMap.addMarker(newmMarkerOptions);
        newmCenterMarker.setPositionByPixels(mMapView.getWidth() >> 1,
                mMapView.getHeight() >> 1);
        newmCenterMarker.showInfoWindow();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on each call and always shows addressStr, whichever marker is
        // passed in.
        View mContents = getLayoutInflater().inflate(R.layout.address_info_contents, null);

        TextView address_info_contents_snippet = ((TextView) mContents.findViewById(R.id.address_info_contents_snippet));
        address_info_contents_snippet.setText(addressStr);
        return mContents;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    //OnKey的处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the return button: it leaves search mode while the box
        // shows and otherwise finishes; every key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if(new_location_search_edt.getVisibility()==View.VISIBLE){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    new_location_search_edt.clearFocus();
                }

                new_location_recycle_layout.setVisibility(View.GONE);

                new_location_search_edt.setVisibility(View.INVISIBLE);
                new_location_search_edt.setText("");

                new_location_maplaysout.setVisibility(View.VISIBLE);
                new_location_title.setVisibility(View.VISIBLE);
                new_location_set_layout.setVisibility(View.VISIBLE);
            }else {
                finish();
            }

        }
        return false;
    }

    @Override
    public void onRefresh(final int index) {
        // The pull direction index is ignored; a refresh always restarts at page 1.
        dataOption(0);
    }

    @Override
    public void onLoad(final int index) {
        // Loading more asks for the next page, which onPoiSearched appends to list.
        dataOption(1);
    }

    private void dataOption(int from) {
        // 0 resets to page 1 and 1 advances one page, e.g. 1 to 2; any other value keeps pageNum
        // and reruns the same page.
        switch (from) {
            case 0:
                pageNum=1;
                break;
            case 1:
                pageNum++;
                break;
            default:
                break;
        }
        search();
    }
}
