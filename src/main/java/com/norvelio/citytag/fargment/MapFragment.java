/*
 * Shows where the selected tag device was last seen, on either an AMap view or a Google map view,
 * chosen by whether Lang.getSystemLanguage() returns 1. Lifecycle and activity callbacks lead into
 * reGetData or getData, which posts to "/D/Gd", decrypts and parses the points, sorts them newest
 * first and draws up to four markers before fitting the camera. Reverse-geocoded addresses run on
 * a single-thread executor and reach the host through mActivity.updataDev. With no server points,
 * or in nearby mode, the phone's own position is used instead, from the AMap client callbacks or
 * from a "locationAction" broadcast. The flags isHaveGps, isLocation and isInitMap and the marker
 * and point lists are shared state that every path reads and resets. The host must be a
 * SearchActivity attached before onViewCreated, since almost every method dereferences mActivity.
 */
package com.norvelio.citytag.fargment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.DES3;
import com.aldaria.library.base.util.Lang;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.ISView;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.GPSBean;
import com.norvelio.citytag.bean.GPSBeans;
import com.norvelio.citytag.bean.GoogleDataBean;
import com.norvelio.citytag.bean.GpsDataBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.util.DateUtils;
import com.norvelio.citytag.util.GDUtils;
import com.norvelio.citytag.util.GetVersionUtil;
import com.norvelio.citytag.util.GlobalHandlerUtil;
import com.norvelio.citytag.util.LocationSvc;
import com.norvelio.citytag.util.PermissionUtils;
import com.norvelio.citytag.util.version.DialogUtil;
import com.norvelio.citytag.weiget.MyMapGoogleView;
import com.norvelio.citytag.weiget.MyMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of both map SDKs so the fragment receives every callback
 * itself. The AMap listeners are registered in setUpMap, the AMap LocationSource through
 * initGdLocation, and the Google listeners in onMapReady.
 */
public class MapFragment extends Fragment implements GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnMarkerDragListener,AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        AMapLocationListener ,
        OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener, LocationSource,View.OnClickListener {
    /**
     * AMap view, shown while isChina() is true. Its lifecycle is forwarded from onResume, onPause,
     * onSaveInstanceState and onDestroy.
     */
    MyMapView GDmap;
    /**
     * Google map view, shown while isChina() is false. It gets onCreate and onResume only once,
     * inside initGoogle.
     */
    MyMapGoogleView mapGoogle;
    /**
     * Filled lazily from GDmap.getMap(). initMap, initGDlocationStyle and addMark each fetch it
     * again if it is still null.
     */
    private AMap aMap;
    String tagName;
    String addName;
    /**
     * Zero-based tag type. tagImgByid adds 1 before choosing an icon.
     */
    int tagId = 0;
    /**
     * Drawable id that getMyView puts on every marker icon. It must be recomputed with tagImgByid
     * whenever tagId changes, or new markers keep the old picture.
     */
    int resTagImg;
    /**
     * One-shot AMap client created in initLoc each time initGdLocation runs, and destroyed in
     * onDestroy.
     */
    AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Separate AMap client owned by the LocationSource pair: activate creates it when it is null,
     * and deactivate destroys it and nulls it.
     */
    private AMapLocationClient mlocationClient;
    private GeocodeSearch geocoderSearch;
    /**
     * locationLatlng is the phone fix from onLocationChanged. latlng holds the newest server point
     * after GDUtils.convert.
     */
    private LatLng locationLatlng, latlng;
    private String city;
    /**
     * Set in onRegeocodeSearched to the formatted address plus the "附近" suffix.
     */
    String addressName;
    private SearchActivity mActivity;
    /**
     * Kept so initMap can call onCreate on whichever map view it creates later, outside
     * onViewCreated.
     */
    Bundle savedInstanceState;
    private com.google.android.gms.maps.model.LatLng locationTagLat;
    Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Runs the reverse-geocoding lookups off the UI thread, one at a time. It is shut down in
     * onDestroy.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private float mapZoom = 10;//地图缩放显示界面
    /**
     * True once the server has returned at least one point. While it is true, the location
     * callbacks only recenter the camera and do not replace the markers.
     */
    private boolean isHaveGps = false;

    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener mGoogleListener;
    /**
     * Listener handed in by AMap through activate. onLocationChanged does nothing while it is
     * null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Polling task posted on GlobalHandlerUtil. Every reschedule removes the pending copy first,
     * so at most one is queued.
     */
    Runnable runnable = () -> getData();
    /**
     * Guards initMap("") so each data cycle creates the map views only once. onViewCreated,
     * onResume and onChangeMap reset it to false to force another pass.
     */
    private boolean isInitMap = false;
    Marker markerGaode;
    /**
     * AMap points added by addMark. moveMapCenter fits the camera around them.
     */
    List<LatLng> listLatlng = new ArrayList<>();
    private com.amap.api.maps.model.MarkerOptions markerOption;
    private MarkerOptions markerGoogleOption;

    /**
     * Points for Google camera bounds. getData adds to this list directly, while addGoogleMark
     * does not.
     */
    List<com.google.android.gms.maps.model.LatLng> listGoogleLatlng = new ArrayList<>();
    /**
     * Points that arrive before mGoogleMap is ready. onMapReady draws them once the map exists.
     */
    List<GoogleDataBean> googleDataBeans = new ArrayList<>();
    /**
     * AMap markers in the order they were added. Index 0 carries the info window and is the
     * reference point for the 50 m filter in addMark.
     */
    List<Marker> markers = new ArrayList<>();
    List<com.google.android.gms.maps.model.Marker> markersGoogle = new ArrayList<>();

    /**
     * Set true by the first phone fix from either the AMap callback or the broadcast receiver.
     * From then on, the camera bounds also take in the phone position.
     */
    boolean isLocation = false;
    //---refresh
    ImageView btn_refresh_assets;
    //旋转动画
    Animation mAnimationRotate;
    /**
     * Lets onResume do its load only the first time. Later returns to view are handled by
     * onHiddenChanged.
     */
    boolean isResume = false;
    private static final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";
    private static final String GOOGLE_PACKAGE_NAME = "com.google.android.apps.maps";
    private static final String BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap";
    com.google.android.gms.maps.model.Marker markerGoogle;
    private GoogleMap mGoogleMap;
    /**
     * Request code passed to PermissionUtils when fine location is not yet granted.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private String markerName = "";
    Dialog mChooseMapDialog;
    /**
     * Static, so every instance shares it. initPackageManager appends to it, and lookups only use
     * contains(), so a name listed twice gives the same answer.
     */
    private static List<String> mPackageNames = new ArrayList<>();
    private PackageManager mPackageManager;
    public static final String LOCATION = "location";
    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private LocationBroadcastReceiver locationBroadcastReceiver = new LocationBroadcastReceiver();

    /**
     * Only inflates the layout and finds the two map views. Neither view has its onCreate called
     * until initMap runs.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map,container,false);
        GDmap = v.findViewById(R.id.map);
        mapGoogle = v.findViewById(R.id.mapGoogle);
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity is set only when the host is a SearchActivity. Every other method relies on
        // that host type.
        if (context instanceof SearchActivity) {
            mActivity = (SearchActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host here and removing the queued runnable stops polling. getData also
        // checks for a null host in case a run is already underway.
        mActivity = null;
        GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //高德隐私合规接口
        AMapLocationClient.updatePrivacyShow(mActivity, true, true);
        AMapLocationClient.updatePrivacyAgree(mActivity, true);
        ServiceSettings.updatePrivacyShow(mActivity, true, true);
        ServiceSettings.updatePrivacyAgree(mActivity, true);
        this.savedInstanceState = savedInstanceState;
        isInitMap = false;
        // The tag type comes from the activity. The tag name is read only when allData is not
        // empty, because getDeviceBean needs a selection.
        tagId = mActivity.tagType;
        if (mActivity.allData.size() > 0) {
            tagName = mActivity.getDeviceBean().getTagName();
        }
        resTagImg = tagImgByid();

        btn_refresh_assets = view.findViewById(R.id.btn_refresh_assets);
        btn_refresh_assets.setOnClickListener(this);
        getRefreshAnim();

        // The GeocodeSearch constructor can throw AMapException. In that case geocoderSearch stays
        // null for getAddress.
        try {
            geocoderSearch = new GeocodeSearch(mActivity);
            geocoderSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        // "locationAction" is the only action LocationBroadcastReceiver acts on. Its extras carry
        // a platform Location under the key "location".
        IntentFilter filter = new IntentFilter();
        filter.addAction("locationAction");
        mActivity.registerReceiver(locationBroadcastReceiver, filter);

        initPackageManager();
        lisenterClick();
    }
    private void getRefreshAnim() {
        // Turns the refresh button around its own centre, 0 to 360 degrees. Each turn takes 2000
        // ms, and it repeats until stopRefresh calls clearAnimation.
        mAnimationRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimationRotate.setRepeatCount(Animation.INFINITE);// 动画重复的次数
        mAnimationRotate.setDuration(2000);// 动画持续时间
    }

    /**
     * Picks the map SDK by isChina(). The AMap branch builds the map only when aMap is still null.
     * The Google branch hands off to initGoogle, which returns at once if mGoogleMap already
     * exists.
     */
    private void initMap(String id) {
        if (isChina()) {
            if (aMap == null) {
                L.d("amap !=null ");
                // The AMap MapView must receive onCreate with the saved state before getMap
                // returns a usable map.
                GDmap.onCreate(savedInstanceState);// 此方法必须重写
                aMap = GDmap.getMap();
                setUpMap();
            } else {
                L.d("aMap !=null ");
            }
        } else {
            L.e("initGoogle ");
            initGoogle(savedInstanceState);
        }
    }

    /**
     * Creates the Google map view and resumes it at once, because the fragment's own onResume only
     * forwards to GDmap. If Play services reports anything but SUCCESS, an error dialog is shown
     * and mGoogleMap stays null, so addGoogleMark returns early. On success, onMapReady arrives
     * later, asynchronously.
     */
    private void initGoogle(Bundle savedInstanceState) {
        if (mGoogleMap != null) {
            L.e("mGoogleMap !=null");
            return;
        }
        L.e("mGoogleMap init");
        mapGoogle.onCreate(savedInstanceState);
        mapGoogle.onResume();

        try {
            MapsInitializer.initialize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        L.d("谷歌服务:" + statusCode);
        if (statusCode != ConnectionResult.SUCCESS) {
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(statusCode, mActivity, 0);
            dlg.show();
        } else {
            mapGoogle.getMapAsync(this);
        }
    }

    /**
     * Maps tagId + 1 to a marker drawable. For example, tagId 2 gives type 3 and the car icon.
     * Type 1, and any value outside 2 to 18, keeps the bicycle default.
     */
    private int tagImgByid() {
        //type = 0 标签分类，code+1=type
        int type = tagId + 1;
        int resId = R.mipmap.bicycle;
        switch (type) {
            case 2://摩托车
                resId = R.mipmap.motorbike;
                break;
            case 3://轿车
                resId = R.mipmap.car;
                break;
            case 4://背包
                resId = R.mipmap.backpack;
                break;
            case 5://钱包
                resId = R.mipmap.wallet;
                break;
            case 6://手提包
                resId = R.mipmap.handbag;
                break;
            case 7://相机
                resId = R.mipmap.camera;
                break;
            case 8://行李箱
                resId = R.mipmap.trunk;
                break;
            case 9://钥匙
                resId = R.mipmap.key;
                break;
            case 10://宠物
                resId = R.mipmap.pet;
                break;
            case 11:
                resId = R.mipmap.perla;
                break;
            case 12:
                resId = R.mipmap.tommy;
                break;
            case 13://爸爸
                resId = R.mipmap.papa;
                break;
            case 14://妈妈
                resId = R.mipmap.mama;
                break;
            case 15://DHL快递
                resId = R.mipmap.dhl;
                break;
            case 16://联邦快递/国际
                resId = R.mipmap.fedex;
                break;
            case 17://联合包裹/物流
                resId = R.mipmap.ups;
                break;
            case 18://顺丰快
                resId = R.mipmap.sf;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Registers this fragment for the AMap marker, load and info window callbacks. With the
     * adapter set, AMap asks getInfoWindow for each window's view.
     */
    private void setUpMap() {
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
    }

    /**
     * Registers three activity callbacks. Rename only updates the label; focus change and map
     * change reload the tag type, icon and name before calling reGetData.
     */
    private void lisenterClick() {
        mActivity.setReNameLisenter(new SearchActivity.ReNameLisenter() {
            @Override
            public void reName(String tagName, boolean isReName) {
                if (isReName) {
                    setTagName(tagName);
                }
            }
        });

        mActivity.setOnFoucChangeIndexLisenter(new SearchActivity.OnFoucChangeIndexLisenter() {
            @Override
            public void onFouceIndex(int i) {
                // The new type, icon and name all come from the activity's current device bean, so
                // the reload draws with the newly focused tag.
                tagId = mActivity.getDeviceBean().getType();
                resTagImg = tagImgByid();
                tagName = mActivity.getDeviceBean().getTagName();
                reGetData();
            }
        });
        mActivity.setOnChangMap(new SearchActivity.OnChangMap() {
            @Override
            public void onChangeMap(int index, DeviceListBean bean) {
                // Only index 1 reloads. isInitMap is reset so the next drawing pass runs initMap
                // again. A null bean stops polling and asks the user to add a tag.
                if (index == 1) {//请求地图
                    isInitMap = false;
                    if (bean == null) {
                        L.d("onChangeMap null");
                        //没有数据，停止runnable
                        GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
                        CTDialogControl.dissmissLoadingDialog();
                        ToastUtil.show(mActivity, getString(R.string.please_new_tag));
                    } else {
                        L.d("onChangeMap2");
                        GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
                        tagId = bean.getType();
                        resTagImg = tagImgByid();
                        tagName = bean.getTagName();
                        reGetData();
                    }
                }
            }

        });
    }
    /**
     * Redraws the phone's own position as a single index-0 marker, then fits the camera and saves
     * a reverse-geocoded address. The snippet is the up_location text in nearby mode, otherwise
     * the current time. Callers reach it only once isLocation is true, so the stored phone
     * position is available.
     */
    private void updateLocation() {
        if (isChina()) {
            if (mActivity.getDeviceBean().isAround()) {//播放停止 更新附近
                addMark(locationLatlng, tagName, getString(R.string.up_location), 0);
            } else {//更新最新位置
                addMark(locationLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
            }
            moveMapCenter();
            // "autonavi" tells the AMap reverse geocoder the point is already in its own
            // coordinate system, which holds because locationLatlng came from the AMap client.
            getAddress(locationLatlng, "autonavi", DateUtils.UnixToDate(System.currentTimeMillis()));//查找地址
        } else {
            if (mActivity.getDeviceBean().isAround()) {//播放停止 更新附近
                addGoogleMark(locationGoogleLatlng, tagName, getString(R.string.up_location), 0);
            } else {//更新最新位置
                addGoogleMark(locationGoogleLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
            }
            moveGoogleMapCenter();
            saveAddress(mActivity.getmAddress(),locationGoogleLatlng.latitude,locationGoogleLatlng.longitude,DateUtils.UnixToDate(System.currentTimeMillis()));
        }
    }

    /**
     * Clears the previous points first, so markers from an earlier tag do not mix in. In isArrow
     * mode with a known phone fix, it just redraws the phone. Otherwise it shows loading, starts
     * location if there is no fix yet, and schedules getData one second later.
     */
    private void reGetData() {
        clear();//边播边走，需要清除上一次的点
        isHaveGps = false;
        if (mActivity.isArrow()) {  //在附近  播放  停止
            L.d("在附近" + isLocation);
            if (isLocation) {
                clear();
                updateLocation();
            } else {
                CTDialogControl.showLoadingProgressDialog(mActivity, "");
                startLocation();
                sendDelayGetData();
            }
        } else {//播放不变
            L.d("不在附近" + isLocation);
            CTDialogControl.showLoadingProgressDialog(mActivity, "");
            if (!isLocation) {
                startLocation();
            }
            sendDelayGetData();
        }
    }
    /**
     * Removing before posting keeps a single pending fetch, even when reGetData fires several
     * times in a row.
     */
    private void sendDelayGetData() {
        GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
        GlobalHandlerUtil.postDelayed(runnable, 1 * 1000L);
    }
    /**
     * 初始化定位蓝点样式类myLocationStyle.s
     */
    private void  initGDlocationStyle() {
        // Stroke is alpha 180 (mostly opaque). Fill is alpha 10, nearly transparent, so the
        // accuracy circle does not hide markers.
        int strokeColor = Color.argb(180, 3, 145, 255);// 定位蓝点描边颜色
        int fillColor = Color.argb(10, 0, 0, 180);
        // 定位蓝点样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        // 自定义精度范围的边框颜色
        myLocationStyle.strokeColor(strokeColor);
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(3);
        // 自定义 精度范围的填充颜色
        myLocationStyle.radiusFillColor(fillColor);
        // Follow mode without recentering, so the camera stays where moveMapCenter placed it
        // around the markers.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        if (aMap == null) {
            aMap = GDmap.getMap();
        }
        aMap.setMyLocationStyle(myLocationStyle);

    }
    /**
     * Order matters. The style is applied first, then setLocationSource(this) registers the
     * source. setMyLocationEnabled(true) makes AMap call activate, and initLoc starts a second
     * one-shot client. Both clients report to onLocationChanged.
     */
    private void initGdLocation() {
        Log.d("MapFragment", "initGdLocation");
        //设置定位蓝点
        initGDlocationStyle();
        //这个方法是定位图层的代理，SDK会把定位的结果同坐标通过locationSource这个类的activate()方法通知使用者。
        aMap.setLocationSource(this);
        //这个方法是设置“我的位置”按钮图标,如果这个设置为false,就不会显示“定位”按钮了
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //这个方法用于控制是否显示“我的位置”图层,如果这个属性设置为false，那么定位蓝点和”定位“按钮都不会显示。
        aMap.setMyLocationEnabled(true);
        //定位蓝点
        initLoc();
    }
    /**
     * 初始化定位
     */
    private void initLoc() {
        if (mActivity == null) {
            return;
        }
        //初始化定位
        try {
            mLocationClient = new AMapLocationClient(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocationClient != null) {
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息（默认返回地址信息）
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次,默认为false
            mLocationOption.setOnceLocation(true);
            //设置是否强制刷新WIFI，默认为强制刷新
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置,默认为false，不允许模拟位置
            mLocationOption.setMockEnable(false);
            // The interval has no effect on a single fix, since setOnceLocation(true) is set
            // above.
            mLocationOption.setInterval(2000);
            String language = BaseApplication.getApplication().getCountry();
            // The geocoding language is ZH only when the app's country string equals "ZH",
            // ignoring case. Every other value selects EN.
            if (language.equalsIgnoreCase("ZH")) {
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
            } else {
                mLocationOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.EN);
            }
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            L.d("mLocationClient startLocation");
            mLocationClient.startLocation();
        } else {
            L.d("mLocationClient is null");
        }
    }

    /**
     * Empties both point lists and removes the markers from both maps. googleDataBeans is left as
     * is; getData clears it separately.
     */
    private void clear() {
        listLatlng.clear();
        clearMarker();
        listGoogleLatlng.clear();
        clearGoogleMarker();
    }

    /**
     * Fetches the tag's recent GPS points and draws them, or falls back to phone location when
     * there are none. Each outcome stops the refresh spinner except the branch with no host.
     */
    private void getData() {
        // With no host, it skips the network and tries again in three minutes.
        if (mActivity == null) {
            //不请求网络，再次轮询
            CTDialogControl.dissmissLoadingDialog();
            GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
            GlobalHandlerUtil.postDelayed(runnable, 3 * 60 * 1000L);
            return;
        } else if (!mActivity.isHaveData()) {

            CTDialogControl.dissmissLoadingDialog();
            ToastUtil.show(mActivity, getString(R.string.please_choose));
            stopRefresh();
            return;
        }
        // Captured before the request so onError can tell which base address failed.
        String baseIp = mActivity.presenter.getBaseIp();
        String addr = mActivity.getmAddress();
        HashMap<String, String> params = new HashMap<>();
        // A random UUID with the hyphens removed: 32 hex characters identifying this request.
        params.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        params.put("sn", mActivity.getDeviceBean().getDevSn());
        params.put("unique", mActivity.getDeviceBean().getUnque());
        params.put("sver", "1.0");//string	软件版本
        params.put("cver", GetVersionUtil.getVersionName(mActivity));//string	应用版本
        params.put("type", "1");//string	数据包类型
        params.put("time", DateUtils.getTimes());//string	数据包时间
        params.put("fwcver", "1.0.0");//string	固件版本号

        mActivity.presenter.postFrom1("/D/Gd", params, GpsDataBean.class, new ISView<GpsDataBean>() {
            @Override
            public void onSuccess(GpsDataBean result) {
                stopRefresh();
                CTDialogControl.dissmissLoadingDialog();
                //没有数据，停止runnable
                GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
                // In nearby mode, server points are ignored and the phone's position is shown
                // instead.
                if (mActivity.isArrow()) {//在附近不用请求网络播放
                    isHaveGps = false;//没有后台的GPS数据播放了
                    clear();
                    startLocation();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response carries its own key next to the cipher text. The library's
                        // DES3 ECB decode yields JSON that Gson maps to GPSBeans.
                        String key = result.getKey();
                        String cipherText = result.getData();
                        L.d("key=" + key);
                        try {
                            String plainText = DES3.des3DecodeECB(key, cipherText);
                            L.d("data=" + plainText);
                            Gson gson = new Gson();
                            GPSBeans gpsBean = gson.fromJson(plainText, GPSBeans.class);
                            List<GPSBean> data = gpsBean.getData();

                            // A missing or empty point list is treated like nearby mode: markers
                            // are cleared and phone location starts.
                            if (data == null || (data != null && data.size() == 0)) {
                                L.d("没有数据启动安卓定位");
                                isHaveGps = false;//没有后台的GPS数据播放了
                                clear();
                                startLocation();
                                return;
                            }

                            isHaveGps = true;
                            //-----边播边走----按照时间戳排序
                            Collections.sort(data, new Comparator<GPSBean>() {
                                @Override
                                public int compare(GPSBean o1, GPSBean o2) {
                                    return Long.compare(o2.getTimestamp(), o1.getTimestamp());
                                }
                            });

                            L.d("data getLatitude=" + data.get(0).getLatitude());
                            L.d("data getLongitude=" + data.get(0).getLongitude());
                            L.d("data time=" + data.get(0).getTimestamp());
                            L.d("data time=" + DateUtils.UnixToDate(data.get(0).getTimestamp()));

                            latlng = new LatLng(data.get(0).getLatitude(), data.get(0).getLongitude());
                            // Mode 1 of GDUtils.convert is applied to AMap points. The Google
                            // branch below uses the raw coordinates.
                            latlng = GDUtils.convert(mActivity, latlng, 1);
                            L.d("data getLatitude2=" + latlng.latitude);
                            L.d("data getLongitude2=" + latlng.longitude);
                            clear();
                            googleDataBeans.clear();
                            // Geocoding runs on the executor, then drawing returns to the UI
                            // thread. The saved address is always for the newest point: an AMap
                            // lookup tagged "gps" when isChina(), otherwise the platform Geocoder
                            // with addr captured when the request started.
                            mExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    L.d("更新成功 位置lat=" + data.get(0).getLatitude() + ",long=" + data.get(0).getLongitude());
                                    if (isChina()) {//保存逆地理
                                        getAddress(new LatLng(data.get(0).getLatitude(), data.get(0).getLongitude()), "gps", DateUtils.UnixToDate(data.get(0).getTimestamp()));//查找地址
                                    } else {
                                        saveAddress(addr, data.get(0).getLatitude(), data.get(0).getLongitude(), DateUtils.UnixToDate(data.get(0).getTimestamp()));
                                    }
                                    // An array so the inner Runnable can flip it. The first point
                                    // switches map visibility and starts the matching location
                                    // source, exactly once per batch.
                                    final boolean[] isFirstPoint = {true};
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isInitMap) {//是否初始化了地图
                                                isInitMap = true;
                                                L.e("mExecutorService");
                                                initMap("");
                                            }
                                            for (int i = 0; i < data.size(); i++) {
                                                // The loop returns once i reaches 4, so at most four
                                                // points (indexes 0 to 3) are drawn.
                                                if (i > 3) {
                                                    return;
                                                } else if (isChina("")) {//国内
                                                    if (isFirstPoint[0]) {//初始化高德
                                                        L.d("google-国内");
                                                        isFirstPoint[0] = false;

                                                        if (GDmap != null) {
                                                            GDmap.setVisibility(View.VISIBLE);
                                                        }
                                                        if (mapGoogle != null) {
                                                            mapGoogle.setVisibility(View.GONE);
                                                        }

                                                        initGdLocation();
                                                    }

                                                    addMark(GDUtils.convert(mActivity, new LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()),  1), tagName, DateUtils.UnixToDate(gpsBean.getData().get(i).getTimestamp()), i);
                                                    // The camera is fitted once, after the third marker.
                                                    // With fewer than three points, this loop moves no
                                                    // camera.
                                                    if (i == 2) {
                                                        moveMapCenter();
                                                    }
                                                } else {//国外
                                                    if (isFirstPoint[0]) {
                                                        isFirstPoint[0] = false;

                                                        if (GDmap != null) {
                                                            GDmap.setVisibility(View.GONE);
                                                        }
                                                        if (mapGoogle != null) {
                                                            mapGoogle.setVisibility(View.VISIBLE);
                                                        }
                                                        L.d("google-国外");
                                                        startAndroidLocation(2);//定位谷歌地图
                                                    }
                                                    listGoogleLatlng.add(new com.google.android.gms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()));
                                                    // The Google map may not be ready yet. Points are
                                                    // then buffered with their time in googleDataBeans,
                                                    // and onMapReady draws them.
                                                    if (mGoogleMap == null) {
                                                        L.d("mGoogleMap is null");
                                                        GoogleDataBean bean = new GoogleDataBean();
                                                        bean.setLatLng(new com.google.android.gms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()));
                                                        bean.setTime(DateUtils.UnixToDate(gpsBean.getData().get(i).getTimestamp()));
                                                        googleDataBeans.add(bean);
                                                    } else {
                                                        L.d("mGoogleMap != null");
                                                        addGoogleMark(new com.google.android.gms.maps.model.LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()), tagName, DateUtils.UnixToDate(gpsBean.getData().get(i).getTimestamp()), i);
                                                        if (i == 2) {
                                                            moveGoogleMapCenter();
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // A decryption or parse failure only stops the spinner. The loading
                            // dialog was already dismissed at the start of onSuccess.
                            stopRefresh();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(JSONObject object) {
                stopRefresh();
                String msg = "";
                try {
                    int language = Lang.getSystemLanguage();
                    switch (language) {
                        case 1://中文简体
                            msg = object.optString("msg", object.toString());
                            break;
                        case 2://中文繁体
                            msg = object.optString("msg_tc", object.toString());
                            break;
                        case 3://西班牙语
                            msg = object.optString("msg_es", object.toString());
                            break;
                        case 4://日语
                            msg = object.optString("msg_jp", object.toString());
                            break;
                        default://其他
                            msg = object.optString("msg_en", object.toString());
                            break;
                    }
                    // getString throws JSONException when "code" is absent, which skips the 1015
                    // handling but still shows the toast. For 1015, a bean with binding "1" for
                    // the current address goes to updataCurrBean.
                    String errCode = object.getString("code");
                    if (errCode.equals("1015")) {
                        DeviceListBean deviceListBean = new DeviceListBean();
                        deviceListBean.setBinding("1");
                        deviceListBean.setDevAddress(mActivity.mAddress);
                        mActivity.updataCurrBean(deviceListBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CTDialogControl.dissmissLoadingDialog();
                ToastUtil.show(mActivity, msg);
            }

            @Override
            public void onError(String err) {
                // A network error against the primary base address switches the presenter to the
                // backup address, stores it under "LAST_IP", and calls getData again. An error on
                // any other address ends with a toast.
                if (baseIp.equals("http://api.primary.example")) {
                    mActivity.presenter.setIp("http://cdn.backup.example");
                    SharedPreferenceUtils.putKey(mActivity, "LAST_IP", "http://cdn.backup.example");
                    L.d("请求失败 map 切换ip=", "http://cdn.backup.example");
                    getData();
                } else {
                    stopRefresh();
                    CTDialogControl.dissmissLoadingDialog();
                    ToastUtil.show(mActivity, "Server exception");
                }
            }
        });
    }

    /**
     * Returns true when the bean has no saved location name. Otherwise it draws the saved location
     * as a single marker and returns false.
     */
    private boolean isGoLocation(final DeviceListBean listBean) {
        if (TextUtils.isEmpty(listBean.getLocationName())) {
            return true;
        }
        initMap();
        if (isChina()) {
            addMark(new LatLng(listBean.getLat(), listBean.getLon()), listBean.getTagName(), listBean.getLocationTime(), 0);
            moveMapCenter();
        } else {
            addGoogleMark(new com.google.android.gms.maps.model.LatLng(listBean.getLat(), listBean.getLon()), listBean.getTagName(), listBean.getLocationTime(), 0);
            moveGoogleMapCenter();
        }
        return false;
    }
    /**
     * Runs the once-per-cycle map creation, then shows the view that matches isChina() and hides
     * the other.
     */
    private void initMap() {
        if (!isInitMap) {
            isInitMap = true;
            L.e("初始化地图");
            initMap("");
        }
        if(GDmap!=null){
            GDmap.setVisibility(isChina() ? View.VISIBLE : View.GONE);
        }
        if (mapGoogle != null) {
            mapGoogle.setVisibility(isChina() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Makes sure the map exists and the right view is visible, then starts a phone fix: AMap
     * location when isChina(), otherwise the platform service for the Google map.
     */
    private void startLocation() {
        if (isChina()) {//国内地图定位
            L.d("语言中文，启动高德定位");

            if (!isInitMap) {
                isInitMap = true;
                L.e("初始化地图");
                initMap("");
            }
            if(GDmap!=null){
                GDmap.setVisibility(View.VISIBLE);
            }
            if (mapGoogle != null) {
                mapGoogle.setVisibility(View.GONE);
            }
            initGdLocation();
        } else {//国外定位
            if (!isInitMap) {
                isInitMap = true;
                L.e("初始化地图");
                initMap("");
            }
            if(GDmap!=null){
                GDmap.setVisibility(View.GONE);
            }
            if (mapGoogle != null) {
                mapGoogle.setVisibility(View.VISIBLE);
            }
            L.d("语言英文，启动原生定位");
            startAndroidLocation(2);//定位谷歌地图
        }
    }
    private boolean isChina() {
        // True only when Lang.getSystemLanguage() returns 1, the value the onFail switch labels
        // simplified Chinese. It picks the map SDK from the language, not from where the device
        // is.
        return Lang.getSystemLanguage() == 1;
    }
    private boolean isChina(String mac) {
        // Same result as isChina(); the argument is not read.
        return Lang.getSystemLanguage() == 1;
    }
    /**
     * Reverse-geocodes with the platform Geocoder and stores the first result through updataDev.
     * The result is dropped when the device address changed since the request began. IOException
     * ends the task quietly.
     */
    private void saveAddress(final String addr,final double latitude, final double longitude, final String date) {
        if (!TextUtils.equals(addr, mActivity.getmAddress())) {
            L.d("saveAddress exception mac="+addr+",add = "+mActivity.mAddress);
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                Geocoder gc = new Geocoder(mActivity);
                List<Address> ads = null;
                try {
                    ads = gc.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    return;
                }
                if (ads != null && ads.size() > 0) {
                    // Only index 0 is used, and at most one result was requested.
                    for (int i = 0; i < ads.size(); i++) {
                        Address ad = ads.get(i);
                        if (i == 0) {//保存数据库
                            DeviceListBean listBean = new DeviceListBean();
                            listBean.setLat(latitude);
                            listBean.setLon(longitude);
                            // Uses the street name when there is one, otherwise the feature name.
                            addName = TextUtils.isEmpty(ad.getThoroughfare()) ? ad.getFeatureName() : ad.getThoroughfare();
                            listBean.setLocationName(addName);
                            listBean.setLocationTime(date);
                            listBean.setDevAddress(mActivity.mAddress);
                            L.d("ad.getThoroughfare="+ad.getThoroughfare());
                            L.d("ad.getThoroughfare="+ad.getFeatureName());
                            mActivity.updataDev(listBean);
                        }
                    }
                }
            }
        });
    }
    /**
     * Calls the platform Geocoder synchronously on the calling thread. It concatenates the country
     * names of the results, caches them in city, and returns "" with no host or on IOException.
     */
    public String getCounty(double lat, double lon) {
        if(mActivity==null){
            return "";
        }
        String county = "";
        Geocoder gc = new Geocoder(mActivity.getApplicationContext());

        List<Address> ads = null;
        try {
            ads = gc.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            return county;
        }
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                Address ad = ads.get(i);
                String cc = ad.getCountryName();//获取国家name cn en
                county += cc;
            }
        }
        L.d("getAddress city ="+county);
        city = county;
        return county;
    }

    /**
     * Runs AMap's blocking reverse geocode on the executor with a 200 m radius. type tells the SDK
     * which coordinate system the point uses: "autonavi" for AMap fixes, "gps" for raw server
     * points. The formatted address is stored through updataDev.
     */
    private void getAddress(final LatLng latlng, final String type, final String time) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200, type);
                    RegeocodeAddress resultAddress = geocoderSearch.getFromLocation(query);
                    DeviceListBean listBean = new DeviceListBean();
                    listBean.setLat(latlng.latitude);
                    addName = resultAddress.getFormatAddress();
                    listBean.setLon(latlng.longitude);
                    listBean.setLocationName(addName);
                    listBean.setLocationTime(time);
                    // Tags the record with the device bean's address, whereas saveAddress uses
                    // mActivity.mAddress.
                    listBean.setDevAddress(mActivity.getDeviceBean().getDevAddress());
                    mActivity.updataDev(listBean);
                    L.d("逆定理 name=" + addName);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * synchronized so calls from different threads do not interleave list updates. Once there are
     * at least two markers, a new point within 50 m of the first marker is skipped and not added
     * to listLatlng. For example, with two markers, a point 30 m from marker 0 is dropped, while
     * one 80 m away is drawn.
     */
    private synchronized void addMark( LatLng latlng, String tagName, String time, int i) {
        L.d("addMark i=" + i+",size="+markers.size());
        if (markers.size() > 1) {
            if (latlng != null) {
                Marker marker = markers.get(0);
                float distance = AMapUtils.calculateLineDistance(marker.getPosition(), latlng);
                if (distance < 50.0) {//50米内不显示
                    return;
                }
            }

        }

        listLatlng.add(latlng);
        markerOption = new com.amap.api.maps.model.MarkerOptions();
        markerOption.position(latlng);

        // The title holds the index, and the snippet holds the time that the info window shows.
        markerOption.title(i + "").snippet(time);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(1)));
        if (aMap == null) {
            aMap = GDmap.getMap();
        }
        markerGaode = aMap.addMarker(markerOption);
        markers.add(markerGaode);
        L.d("addMark i=" + i+",show="+markers.size());
        // Only the index-0 marker opens its info window on creation.
        if (i == 0) {
            markers.get(0).showInfoWindow();
        }
    }

    /**
     * Returns without drawing while the Google map is not ready. There is no distance filter, and
     * callers record bounds points in listGoogleLatlng themselves.
     */
    private void addGoogleMark(com.google.android.gms.maps.model.LatLng latlng, String tagName, String time, int i) {
        if (mGoogleMap == null) {
            return;
        }

        markerGoogleOption = new MarkerOptions();
        markerGoogleOption.position(latlng);

        markerGoogleOption.title(i + "").snippet(time);
        markerGoogleOption.draggable(false);
        // The Google SDK takes a BitmapDescriptor, so the tag icon view is rendered to a bitmap
        // first.
        BitmapDescriptor bitmapDescriptor = fromView(mActivity,getMyView(1));
        markerGoogleOption.icon(bitmapDescriptor);
        markerGoogle = mGoogleMap.addMarker(markerGoogleOption);
        markersGoogle.add(markerGoogle);
        if (i == 0) {
            markerGoogle.showInfoWindow();
        }
    }
    /**
     * The marker's view: the chosen tag's icon.
     */
    private View getMyView(int i) {
        // A bare ImageView holding the current tag icon. The argument is not read.
        ImageView view = new ImageView(mActivity);
        view.setImageResource(resTagImg);
        return view;
    }

    /**
     * Wraps the view in a FrameLayout, renders it to a bitmap, and builds the Google descriptor
     * from that bitmap before recycling it.
     */
    public BitmapDescriptor fromView(Context context, View view) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(view);
        frameLayout.setDrawingCacheEnabled(true);
        Bitmap mapBitmap = getBitmapFromView(frameLayout);
        BitmapDescriptor fromBitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(mapBitmap);
        // The bitmap recycled here is the copy made by getBitmapFromView, not the view's drawing
        // cache.
        mapBitmap.recycle();
        return fromBitmap;
    }

    /**
     * Measures with UNSPECIFIED so the view takes its natural size, lays it out at that size, and
     * copies its drawing cache as an immutable ARGB_8888 bitmap. It returns null when there is no
     * cache or anything throws.
     */
    public Bitmap getBitmapFromView(View view) {
        try {
            // Disables horizontal scrolling on every TextView in the tree before measuring.
            banTextViewHorizontallyScrolling(view);
            // Drops any stale cache so getDrawingCache renders the current layout.
            view.destroyDrawingCache();
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap mapBitmap = view.getDrawingCache();
            if (mapBitmap != null) {
                // 因为外面将 mapBitmap.recycle()
                // 所以使用mapBitmap.copy再复制一个出来
                return mapBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Throwable e) {
            L.d("googlegetBitmapFromView: ");
        }
        return null;
    }

    private void banTextViewHorizontallyScrolling(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                banTextViewHorizontallyScrolling(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setHorizontallyScrolling(false);
        }
    }

    private LatLngBounds getLatLngBounds(List<LatLng> pointList) {
        // Grows a bounds box to include every point in the list, in order.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < pointList.size(); i++) {
            builder.include(pointList.get(i));
        }
        return builder.build();
    }

    /**
     * Fits the camera around the drawn AMap points, plus the phone position once isLocation is
     * true, with 400 px padding. It returns early while aMap is null.
     */
    private void moveMapCenter() {
        if (aMap == null) {
            L.e("aMap is null");
            return;
        }

        L.e("moveMapCenter isLocation="+isLocation+",size="+listLatlng);
        List<LatLng> pointList = new ArrayList<>();
        pointList.addAll(listLatlng);
        if(isLocation){
            pointList.add(locationLatlng);
        }
        LatLngBounds bounds = getLatLngBounds(pointList);

        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 400));
    }

    /**
     * Fits the Google camera to the drawn points and, when known, the phone position. It builds
     * only when at least one point was included, because the Google bounds builder throws on an
     * empty set. In nearby mode with a phone fix, it instead jumps to the phone at zoom 11.
     */
    private void moveGoogleMapCenter() {
        if (mGoogleMap == null) {
            L.e("mGoogleMap is null");
            return;
        }
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        for (int i = 0; i < listGoogleLatlng.size(); i++) {
            builder.include(listGoogleLatlng.get(i));
        }
        L.d("移动包含定位位置吗？" + isLocation);
        if (isLocation&&locationGoogleLatlng != null) {
            builder.include(locationGoogleLatlng);
        }
        if (listGoogleLatlng.size() > 0 || (isLocation&&locationGoogleLatlng != null)) {
            com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();
            if (mActivity.isArrow() && isLocation && locationGoogleLatlng != null) {
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(locationGoogleLatlng, 11));
            } else {
                // 120 px padding keeps the markers clear of the view edges.
                mGoogleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 120));
            }
        }
    }
    public void refreshMark() {
    }
    /**
     * Removes each marker from the map, then empties the list so new indexes start at 0.
     */
    private void clearMarker() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        markers.clear();
    }
    private void clearGoogleMarker() {
        for (int i = 0; i < markersGoogle.size(); i++) {
            markersGoogle.get(i).remove();
        }
        markersGoogle.clear();
    }


    private void addAutoMark() {
    }
    private void getListCurrData() {
        // Keeps the current tag fields unchanged when the activity has no current device.
        if (mActivity.getCurrDevice() == null) return;
        tagId = mActivity.getCurrDevice().getType();
        resTagImg = tagImgByid();
        tagName = mActivity.getCurrDevice().getTagName();
    }

    //----地图----
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads data. In nearby mode with data, it shows the phone fix or
        // starts location; otherwise it fetches from the server.
        if (!isResume) {
            isResume = true;
            isInitMap = false;
            if (!mActivity.isHaveData()) {
                ToastUtil.show(mActivity, getString(R.string.please_choose));
            } else {
                GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
                // allData is checked first because getDeviceBean needs at least one device.
                if (mActivity.allData.size() > 0 && mActivity.getDeviceBean().isAround()) {
                    L.d("在附近" + isLocation);
                    if (isLocation) {
                        clear();
                        if (isChina()) {
                            addMark(locationLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
                            moveMapCenter();
                            getAddress(locationLatlng, "autonavi", DateUtils.UnixToDate(System.currentTimeMillis()));
                        } else {
                            addGoogleMark(locationGoogleLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
                            moveGoogleMapCenter();
                            saveAddress(mActivity.getmAddress(),locationGoogleLatlng.latitude,locationGoogleLatlng.longitude,DateUtils.UnixToDate(System.currentTimeMillis()));
                        }
                    } else {
                        isHaveGps = false;//没有后台的GPS数据播放了
                        startLocation();
                    }
                } else {
                    L.d("不在附近" + isLocation);
                    CTDialogControl.showLoadingProgressDialog(mActivity, "");
                    getData();
                }
            }
        } else {
            L.d("onResume -------第二次不执行任何操作");
        }
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        GDmap.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        GDmap.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d("hidden=" + hidden);
        //隐藏界面
        if (hidden) {
            GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
        } else {//显示界面
            getListCurrData();
            // Overwrites the values just read by getListCurrData with the activity's tagType and
            // device bean.
            tagId = mActivity.tagType;
            if (mActivity.isHaveData()) {
                tagName = mActivity.getDeviceBean().getTagName();
            }
            resTagImg = tagImgByid();
            if (!mActivity.isHaveData()) {
                ToastUtil.show(mActivity, getString(R.string.please_choose));
                return;
            }
            GlobalHandlerUtil.getInstance().removeCallbacks(runnable);
            if (mActivity.allData.size() > 0 && mActivity.getDeviceBean().isAround()) {
                L.d("在附近" + isLocation);
                if (isLocation) {
                    clear();
                    updateLocation();
                } else {
                    isHaveGps = false;//没有后台的GPS数据播放了
                    startLocation();
                }
            } else {
                L.d("不在附近" + isLocation);
                CTDialogControl.showLoadingProgressDialog(mActivity, "");
                getData();
            }
        }
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        GDmap.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver in onViewCreated.
        mActivity.unregisterReceiver(locationBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        GDmap.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // After shutdown, queued geocoding still finishes, but any new execute on this executor is
        // rejected.
        mExecutorService.shutdown();
    }

    @Override
    public void onMapLoaded() {
        // Once AMap finishes loading, it fits the camera and opens the first marker's info window.
        moveMapCenter();

        if (markers.size() > 0) {
            markers.get(0).showInfoWindow();
        }
    }

    //----地图 Marker----
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps AMap's default click handling.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Updates the name field, and the label of the most recently built info window if there is
     * one.
     */
    private void setTagName(String tagName) {
        this.tagName = tagName;
        if (textViewTagName == null) return;
        textViewTagName.setText(tagName);
    }

    /**
     * Points at the label inside whichever info window view was built last; every adapter call
     * reassigns it.
     */
    TextView textViewTagName;

    /**
     * Builds a fresh window view on each call. Its go button picks a navigation target from the
     * installed apps and uses addName, the most recently geocoded name.
     */
    @Override
    public View getInfoWindow(final Marker marker) {

        View view = getLayoutInflater().inflate(R.layout.custom_info, null);
        textViewTagName = view.findViewById(R.id.tv_tag_name);
        TextView time = view.findViewById(R.id.tv_tag_tiem);
        LinearLayout ll_go = view.findViewById(R.id.ll_go);
        ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //导航
                if (haveBaiduMap() && haveGaodeMap()) {//两个地图都有
                    showShareDialog(marker.getPosition(), addName);
                } else if (haveGaodeMap() && !haveBaiduMap()) {
                    openGaodeMapToGuide(marker.getPosition().latitude, marker.getPosition().longitude, addName);
                } else if (!haveGaodeMap() && haveBaiduMap()) {
                    double[] doubles = GDUtils.gcj02_To_Bd09(marker.getPosition().latitude, marker.getPosition().longitude);
                    //gcj02坐标转百度坐标系
                    goBaiduMap(doubles[0], doubles[1], addName);
                } else {
                    openBrowserToGuide(marker.getPosition().latitude, marker.getPosition().longitude, addName);
                }
            }
        });
        setTagName(tagName);
        time.setText(marker.getSnippet());
        return view;
    }

    /**
     * AMap uses this only when getInfoWindow returns null, and getInfoWindow here always returns a
     * view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.custom_info, null);
        textViewTagName = view.findViewById(R.id.tv_tag_name);
        TextView time = view.findViewById(R.id.tv_tag_tiem);
        textViewTagName.setText(tagName);
        time.setText(marker.getSnippet());
        return view;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {


        L.d("google-activate----");
        mListener = listener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(mActivity);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mlocationClient.setLocationListener(this);
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置是否单次定位
                mLocationOption.setOnceLocation(true);
                //设置定位参数
                mlocationClient.setLocationOption(mLocationOption);
                mLocationOption.setOnceLocationLatest(true);
                mlocationClient.startLocation();//启动定位
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deactivate() {
        // Destroying and nulling the client lets the next activate build a new one.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Both AMap clients report here. Nothing happens until activate has supplied mListener,
        // which also draws the blue dot.
        if (mListener != null && aMapLocation != null) {
            L.d("amapLocation:" + aMapLocation.getErrorCode());
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Only the AMap map path records the fix. With no server points, nearby mode or a
                // missing saved name shows the phone; otherwise the last saved device location is
                // shown. With server points it only recenters.
                if (isChina("")) {//作为在附近的图片显示
                    isLocation = true;
                    locationLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    if (!isHaveGps) {//没有后台的GPS数据播放了
                        clear();
                        if (mActivity.isArrow() || TextUtils.isEmpty(mActivity.getDeviceBean().getLocationName())) {
                            if (isChina()) {
                                addMark(locationLatlng, tagName, getString(R.string.up_location), 0);
                                moveMapCenter();
                            } else {
                                addGoogleMark(locationGoogleLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
                                moveGoogleMapCenter();
                            }
                            getAddress(locationLatlng, "autonavi", DateUtils.UnixToDate(System.currentTimeMillis()));
                        } else {//显示最后记录的位置
                            if (isChina()) {
                                addMark(new LatLng(mActivity.getDeviceBean().getLat(), mActivity.getDeviceBean().getLon()), mActivity.getDeviceBean().getTagName(), mActivity.getDeviceBean().getLocationTime(), 0);
                                moveMapCenter();
                            } else {
                                addGoogleMark(new com.google.android.gms.maps.model.LatLng(mActivity.getDeviceBean().getLat(), mActivity.getDeviceBean().getLon()), mActivity.getDeviceBean().getTagName(), mActivity.getDeviceBean().getLocationTime(), 0);
                                moveGoogleMapCenter();
                            }
                        }
                    } else {
                        if (isChina()) {
                            moveMapCenter();
                        } else {
                            moveGoogleMapCenter();
                        }
                    }
                }

            } else {
                // On failure it logs the error code and text, then falls back to the platform
                // location service.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                //启动安卓原生定位
                startAndroidLocation(2);
            }
        }
    }

    /**
     * Starts the platform location service. The resulting fix is handled by the receiver's
     * "locationAction" case. requestCode is not read.
     */
    private void startAndroidLocation(int requestCode) {
        startLocationService();
    }

    private void initGoogleLocation() {
    }
    //----定位----
    private void startLocationService() {//定位
        LocationSvc.getInstance(mActivity).startLocation();
    }

    /**
     * 逆地理编码回调
     *
     * @param regeocodeResult
     * @param rCode
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // On success with a formatted address, it stores the address plus the suffix in
        // addressName. Any other outcome is only logged with rCode.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress() + "附近";

            } else {
                L.e("===onRegeocodeSearched");
            }
        } else {
            L.e("===onRegeocodeSearched,err="+rCode);
        }
    }

    /**
     * 地理编码回调
     *
     * @param geocodeResult
     * @param rCode
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Wires the adapter, listeners and zoom controls, then draws the points buffered while the map
     * was null, fitting after the third one. With no server points but a phone fix, it adds the
     * phone marker. Finally it turns on the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        L.d("google onMapReady");
        mGoogleMap = googleMap;
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mGoogleMap.setOnInfoWindowClickListener(this);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMyLocationClickListener(this);
        mGoogleMap.setOnMyLocationButtonClickListener(this);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        for (int i = 0; i < googleDataBeans.size(); i++) {
            addGoogleMark(googleDataBeans.get(i).getLatLng(), tagName, googleDataBeans.get(i).getTime(), i);
            if (i == 2) {
                moveGoogleMapCenter();
            }
        }
        if (!isHaveGps && isLocation) {//没有后台的GPS数据播放了
            addGoogleMark(locationGoogleLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
            moveGoogleMapCenter();
        }
        enableMyLocation();
    }

    private com.google.android.gms.maps.model.LatLng locationGoogleLatlng;

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {

    }

    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
    }
    /***
     * 处理用户点击"我的位置"按钮
     */
    @Override
    public boolean onMyLocationButtonClick() {
        L.d("google-onMyLocationButtonClick");
        return false;
    }
    /**
     * Tells whether a manual refresh is in progress.
     */
    public boolean isBeginRefresh() {
        return isBeginRefresh;
    }

    public void setBeginRefresh(boolean beginRefresh) {
        isBeginRefresh = beginRefresh;
    }

    boolean isBeginRefresh = false;

    /**
     * Starts the spin and the fetch only if no refresh is running. The getData callbacks call
     * stopRefresh to end it.
     */
    private void beginRefresh() {
        if (!isBeginRefresh()) {
            setBeginRefresh(true);
            btn_refresh_assets.startAnimation(mAnimationRotate);
            getData();
        }
    }

    private void stopRefresh() {
        if (isBeginRefresh()) {
            setBeginRefresh(false);
            btn_refresh_assets.clearAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while a refresh is spinning.
        if (isBeginRefresh) return;
        beginRefresh();

    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        L.d("google-定位点击：" + location.getLatitude() + "," + location.getLongitude());
    }
    private Location mLastLocation;

    /**
     * Turns on the Google my-location layer and button only with fine location permission and a
     * ready map. Otherwise it asks for the permission through PermissionUtils.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleMap != null) {
                L.d("google-enableMyLocation：isHaveGps=" + isHaveGps);
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }
        } else {
            L.d("google-requestPermission：isHaveGps=" + isHaveGps);
            PermissionUtils.requestPermission(mActivity, LOCATION_PERMISSION_REQUEST_CODE, android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
    }
    /**
     * 浏览器(调起高德地图web端 wap页面)导航
     *
     * @param latitude
     * @param longitude
     */
    private void openBrowserToGuide(double latitude, double longitude, String Name) {
        // The destination is written as longitude, then latitude, then the URL-encoded name, with
        // car mode requested.
        Uri uri = Uri.parse("http://uri.amap.com/navigation?to=" + longitude + "," + latitude + "," + Uri.encode(Name) + "&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Inflates one window view and one contents view when the adapter is built and reuses them,
     * only changing the texts. getInfoWindow always returns a view, so Google uses it rather than
     * getInfoContents.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow = getLayoutInflater().inflate(R.layout.custom_info, null);
        private final View mContents = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        private TextView textView1;
        private TextView tvTime;
        private TextView tvTime1;


        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            // Also reassigns the fragment's textViewTagName, so setTagName updates this window's
            // label.
            textViewTagName = mWindow.findViewById(R.id.tv_tag_name);
            tvTime = mWindow.findViewById(R.id.tv_tag_tiem);
            textViewTagName.setText(tagName);
            tvTime.setText(marker.getSnippet());
            L.d("google-getInfoWindow");
            return mWindow;
        }

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            textViewTagName = mContents.findViewById(R.id.tv_tag_name);
            tvTime1 = mContents.findViewById(R.id.tv_tag_tiem);
            textViewTagName.setText(tagName);
            tvTime1.setText(marker.getSnippet());
            L.d("google getInfoContents");
            return mContents;
        }
    }

    /**
     * 定位成功后回调
     */
    private void locationSuccess() {
        // Runs after a platform fix and needs mLastLocation from the receiver. With server points,
        // it recenters the Google map on the fix. Without them, isChina() switches to AMap
        // location; otherwise it stores the fix and saves its address.
        if(mLastLocation==null){
            return;
        }

        if (isHaveGps) {
            L.e("locationSuccess");
            initMap("");
            if (!isChina("")) {
                locationGoogleLatlng = new com.google.android.gms.maps.model.LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                moveGoogleMapCenter();
            }
        } else {
            L.e("locationSuccess2");
            initMap("");
            if (isChina("")) {
                clear();
                if(GDmap!=null){
                    GDmap.setVisibility(View.VISIBLE);
                }
                if (mapGoogle != null) {
                    mapGoogle.setVisibility(View.GONE);
                }
                initGdLocation();
            } else {
                locationGoogleLatlng = new com.google.android.gms.maps.model.LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                saveAddress(mActivity.getmAddress(),mLastLocation.getLatitude(), mLastLocation.getLongitude(),DateUtils.UnixToDate(System.currentTimeMillis()));
            }
        }
    }

    /**
     * 启动高德地图导航
     *
     * @param latitude
     * @param longitude
     * @param sName
     */
    private void openGaodeMapToGuide(double latitude, double longitude, String sName) {//跳转mapActivity
        // Targets the AMap app package with a route-plan URI to the given latitude and longitude.
        // The sName argument is not placed in the URI.
        StringBuilder modif = new StringBuilder();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage("com.autonavi.minimap");
        if (locationLatlng != null) {
            L.d("高德定位：经度：" + locationLatlng.latitude + " ,纬度：" + locationLatlng.longitude);
        }
        modif.append("amapuri://" + "route/plan/?dlat=" + latitude + "&dlon=" + longitude + "&d" + "&dev=0" + "&t=" + 0);
        intent.setData(Uri.parse(modif.toString()));
        startActivity(intent);
    }

    /**
     * Opens a driving-direction URI with the destination written as latitude, then longitude.
     * Callers convert the coordinates first with gcj02_To_Bd09.
     */
    private void goBaiduMap(double latitude, double longitude, String addName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("baidumap://map/direction?destination=" + latitude + "," + longitude + "&mode=driving"));
        mActivity.startActivity(intent);
    }

    /**
     * Handles platform location fixes. It marks isLocation, stores the Google position, and then
     * follows the same branches as onLocationChanged: phone marker, last saved device location, or
     * just a recenter when server points exist.
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

        String type;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "locationAction":
                    isLocation = true;

                    Bundle extras = intent.getExtras();

                    // The fix is read as a Parcelable under the "location" key.
                    mLastLocation = extras.getParcelable("location");
                    locationGoogleLatlng = new com.google.android.gms.maps.model.LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                    if (!isHaveGps) {//没有后台的GPS数据播放了
                        if (mActivity.isArrow() || TextUtils.isEmpty(mActivity.getDeviceBean().getLocationName())) {
                            addGoogleMark(locationGoogleLatlng, tagName, DateUtils.UnixToDate(System.currentTimeMillis()), 0);
                            moveGoogleMapCenter();
                            // After the phone marker, locationSuccess also saves the address, or
                            // switches to AMap location when isChina().
                            locationSuccess();
                        } else {//显示最后记录的位置
                            com.google.android.gms.maps.model.LatLng google = new com.google.android.gms.maps.model.LatLng(mActivity.getDeviceBean().getLat(), mActivity.getDeviceBean().getLon());
                            addGoogleMark(google, mActivity.getDeviceBean().getTagName(), mActivity.getDeviceBean().getLocationTime(), 0);
                            moveGoogleMapCenter();
                        }
                    } else {
                        moveGoogleMapCenter();
                    }
                    L.e("google-位置信息---原生---"+ mLastLocation.getLatitude()+"---"+mLastLocation.getLongitude());
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Lists the installed packages and appends their names to the static list that the have…Map
     * checks read.
     */
    public void initPackageManager() {
        mPackageManager = mActivity.getPackageManager();
        List<PackageInfo> packageInfos = mPackageManager.getInstalledPackages(0);
        L.d("initPackageManager:"+packageInfos.toString());
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {//获取已安装的应用列表，存放到一个集合
                mPackageNames.add(packageInfos.get(i).packageName);
            }
        }
    }

    public boolean haveGaodeMap() {
        return mPackageNames.contains(GAODE_PACKAGE_NAME);
    }

    public boolean haveBaiduMap() {
        return mPackageNames.contains(BAIDU_PACKAGE_NAME);
    }


    public boolean haveGoogleMap() {
        return mPackageNames.contains(GOOGLE_PACKAGE_NAME);
    }
    /**
     * Reuses one Dialog instance but inflates a fresh content view each time. The AMap choice
     * passes the given name. The other choice converts the point and passes addName.
     */
    private void showShareDialog(final LatLng latLng, final String name) {
        if (mChooseMapDialog == null) {
            mChooseMapDialog = new Dialog(mActivity, R.style.style_dialog);
        }
        View shareDialogView = LayoutInflater.from(mActivity).inflate(
                R.layout.dialog_choose_map, null);
        TextView tvGaoDe = (TextView) shareDialogView.findViewById(R.id.tv_gaode);
        TextView tvBaiDu = (TextView) shareDialogView.findViewById(R.id.tv_baidu);

        tvGaoDe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGaodeMapToGuide(latLng.latitude, latLng.longitude, name);
                mChooseMapDialog.dismiss();
            }
        });
        tvBaiDu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double[] doubles = GDUtils.gcj02_To_Bd09(latLng.latitude, latLng.longitude);
                //gcj02坐标转百度坐标系
                goBaiduMap(doubles[0], doubles[1], addName);
                mChooseMapDialog.dismiss();
            }
        });
        DialogUtil.setDialogXY(mChooseMapDialog);
        mChooseMapDialog.setContentView(shareDialogView);
        mChooseMapDialog.show();
    }

}
