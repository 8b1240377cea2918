/*
 * Tests SearchActivity's map tab against a local tag service. positions() writes five timestamped
 * positions for CT0000000001, and bind() posts /U/bind through Presenter to get a unique. openMap
 * saves a DeviceListBean carrying that unique when the table is empty, clears MapFragment's static
 * package list, opens the activity and switches to the map tab. ShennanRoad shadows Geocoder for
 * the whole class, while OnceClient replaces AMap's location client only in the test that needs a
 * GPS fix. The tests check the four newest markers, camera bounds that take in the phone, the
 * saved last-seen place, the toasts for an unbound tag and a server error, and the navigation
 * intent for each set of installed map apps.
 */
package com.norvelio.citytag.fargment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.activity.SearchActivity;
import com.norvelio.citytag.bean.SuccessBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.util.DateUtils;
import com.norvelio.citytag.util.GDUtils;
import com.norvelio.citytag.util.LitePalUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BleTag;
import standin.Host;
import standin.TagService;

/**
 * The map tab and its navigation: the tag CT0000000001 saved as page 2 saves it, the tag service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapFragmentTest.ShennanRoad.class)
public class MapFragmentTest {
    /**
     * The newest position's time in milliseconds; every other timestamp is derived from it by
     * subtracting multiples of HOUR.
     */
    private static final long NEWEST = 1767232800000L;
    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TagService service;
    /**
     * Holds the controller from the latest openMap call; each call replaces it, and the
     * unbound-tag test destroys it.
     */
    private ActivityController<SearchActivity> list;

    /**
     * The phone's geocoder: every place is on Shennan Road.
     */
    @Implements(Geocoder.class)
    public static class ShennanRoad {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Shennan Road");
            return Collections.singletonList(address);
        }
    }

    /**
     * AMap's location client as it answers here, with no cell or WiFi around: a start asks once, and the
     * next GPS fix answers it, else error 13 after 16 s; a client that has answered answers no later start.
     */
    @Implements(AMapLocationClient.class)
    public static class OnceClient {
        /**
         * Posting the timeout and the listener call to the main looper means they run only when
         * the test idles that looper.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final LocationListener gps = this::answer;
        private final Runnable timeout = () -> answer(null);
        private AMapLocationListener listener;
        /**
         * Set on the first start and never reset, not even by onDestroy, so a client that has
         * asked ignores every later start.
         */
        private boolean asked;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void startLocation() {
            if (!asked) {
                asked = true;
                // A minimum time and distance of 0 let the first simulated fix through right away.
                locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
                main.postDelayed(timeout, 16_000);
            }
        }

        @Implementation
        protected void onDestroy() {
            locationManager().removeUpdates(gps);
            main.removeCallbacks(timeout);
        }

        private void answer(Location fix) {
            // Whichever of the GPS fix or the timeout comes first removes the other, so each
            // client answers once: after a fix the timeout is cancelled, and after the timeout the
            // GPS listener is gone.
            onDestroy();
            AMapLocation answer = fix == null ? new AMapLocation("lbs") : new AMapLocation(fix);
            answer.setErrorCode(fix == null ? 13 : 0);
            // listener has to have been set through setLocationListener before an answer is
            // posted, or this call has nothing to deliver to.
            main.post(() -> listener.onLocationChanged(answer));
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Five positions, the oldest 40 days before the others, in no order.
     */
    private File positions() throws Exception {
        // The order is shuffled: index 2 is NEWEST, then indexes 1, 4 and 3 are 1, 2 and 3 hours
        // older, and index 0 is 40 days older. The expected markers NEWEST - i * HOUR for i = 0..3
        // are therefore indexes 2, 1, 4 and 3, and the 40-day-old one is left out.
        long[] times = {NEWEST - 40 * 24 * HOUR, NEWEST - HOUR, NEWEST, NEWEST - 3 * HOUR, NEWEST - 2 * HOUR};
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < times.length; i++) {
            // Latitude 22.50 + 0.01 * i gives the newest position, index 2, latitude 22.52, which
            // mapSavesWhereTheTagWasLastSeen expects.
            list.append(i > 0 ? "," : "").append("{\"latitude\":").append(22.50 + 0.01 * i)
                    .append(",\"longitude\":114.05,\"timestamp\":").append(times[i]).append('}');
        }
        // newFile fails if the file already exists, so positions() can be called only once per
        // test.
        File json = folder.newFile("service.json");
        Files.write(json.toPath(), ("{\"version\":{},\"positions\":{\"CT0000000001\":[" + list + "]}}").getBytes(StandardCharsets.UTF_8));
        return json;
    }

    /**
     * Binds the tag at the service as page 2 does; returns its unique.
     */
    private String bind() throws Exception {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("sn", "CT0000000001");
        fields.put("phone", "600000000");
        fields.put("tagname", "Keys");
        fields.put("tagtype", "8");
        // A one-element array lets the anonymous callback hand the unique back to this method.
        String[] unique = new String[1];
        Presenter.getInstance(RuntimeEnvironment.getApplication()).postFrom("/U/bind", fields, SuccessBean.class, new IView<SuccessBean>() {
            public void onSuccess(SuccessBean bean) {
                unique[0] = bean.getUnique();
            }

            public void onFail(String msg) {
            }

            public void onError(String msg) {
            }
        });
        // onFail and onError record nothing, so a failed bind shows up here as a timed-out await.
        assertTrue(Host.await(() -> unique[0] != null));
        return unique[0];
    }

    /**
     * The tag as page 2 saves it, then a new start of the app (the installed apps are read again):
     * the tag list and its map tab.
     */
    private MapFragment openMap(String unique) {
        // The row is inserted only into an empty table, so the four rounds of the navigation test
        // reuse the first row and its unique.
        if (LitePalUtil.tableSize(DeviceListBean.class) == 0) {
            DeviceListBean tag = new DeviceListBean();
            tag.setDevAddress("C0:4E:30:12:34:56");
            tag.setDevSn("CT0000000001");
            tag.setUnque(unique);
            tag.setTagName("Keys");
            tag.setType(8);
            tag.save();
            SharedPreferenceUtils.putKey(RuntimeEnvironment.getApplication(), "ISPRIVATE", "1");
            SharedPreferenceUtils.putKey(RuntimeEnvironment.getApplication(), "ADDRESS", tag.getDevAddress());
        }
        // Replacing the static list with an empty one makes the new fragment read the installed
        // packages again, as a fresh app start would, so each round of the navigation test sees
        // that round's apps.
        ReflectionHelpers.setStaticField(MapFragment.class, "mPackageNames", new ArrayList<String>());
        list = Robolectric.buildActivity(SearchActivity.class).setup();
        Host.allowPermissions(list.get());
        list.get().findViewById(R.id.tv_map).performClick();
        Host.idleFor(0);
        // After the tab click and one idle, the map fragment is the second fragment in the
        // manager.
        return (MapFragment) list.get().getSupportFragmentManager().getFragments().get(1);
    }

    private static DeviceListBean saved() {
        return LitePalUtil.findAllData(DeviceListBean.class).get(0);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseMapShowsTheNewestFourPositions() throws Exception {
        service = Host.start(positions());
        MapFragment map = openMap(bind());
        assertNotNull("AMap's search SDK refused: its privacy calls are missing", ReflectionHelpers.getField(map, "geocoderSearch"));
        // The markers come out newest first, one hour apart.
        assertTrue(Host.await(() -> map.markers.size() == 4));
        for (int i = 0; i < 4; i++) {
            assertEquals(DateUtils.UnixToDate(NEWEST - i * HOUR), map.markers.get(i).getSnippet());
        }

        // The phone's own position comes: the map's view takes it in with the tag's.
        AMap aMap = ReflectionHelpers.getField(map, "aMap");
        IAMap shown = ReflectionHelpers.getField(aMap, "mapDelegate");
        List<CameraUpdate> moves = new ArrayList<>();
        // The proxy records the CameraUpdate from every animateCamera call and forwards every
        // call, along with its return value, to the original delegate, so the map keeps working
        // while its moves are captured.
        ReflectionHelpers.setField(aMap, "mapDelegate", Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[]{IAMap.class}, (proxy, method, args) -> {
            if (method.getName().equals("animateCamera")) {
                moves.add((CameraUpdate) args[0]);
            }
            return method.invoke(shown, args);
        }));
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(22.60);
        here.setLongitude(114.10);
        map.onLocationChanged(here);
        // Only the last camera move counts: its bounds have to contain the phone's position, 22.60
        // / 114.10.
        assertTrue(moves.get(moves.size() - 1).getCameraUpdateFactoryDelegate().bounds.contains(new LatLng(22.60, 114.10)));
    }

    @Test
    @Config(qualifiers = "zh-rCN", shadows = OnceClient.class, instrumentedPackages = "com.amap.api.location")
    public void tagInRangeIsShownAtThePhonesFix() throws Exception {
        service = Host.start(positions());
        MapFragment map = openMap(bind());
        assertTrue(Host.await(() -> map.markers.size() == 4));
        // A while later the tag comes in range: the list tab and back to the map, and the phone gets a fix.
        Host.idleFor(30_000);
        new BleTag("citytag", "C0:4E:30:12:34:56", "CT0000000001", "0.2.2", 80).enterRange(-60);
        Host.idleFor(3000);
        // Switching to the list tab and back makes the map start locating again, so OnceClient
        // registers its GPS listener only now.
        list.get().findViewById(R.id.tv_around).performClick();
        list.get().findViewById(R.id.tv_map).performClick();
        Host.idleFor(0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.60);
        fix.setLongitude(114.10);
        // The fix goes to OnceClient's GPS listener, which removes itself and posts an answer with
        // error code 0.
        shadowOf(locationManager()).simulateLocation(fix);
        String here = RuntimeEnvironment.getApplication().getString(R.string.up_location);
        assertTrue(Host.await(() -> map.markers.size() == 1 && here.equals(map.markers.get(0).getSnippet())));
        assertEquals(new LatLng(22.60, 114.10), map.markers.get(0).getPosition());
    }

    @Test
    public void mapSavesWhereTheTagWasLastSeen() throws Exception {
        service = Host.start(positions());
        openMap(bind());
        // The name and time are saved asynchronously, so this polls first; 22.52 is the latitude
        // of the newest position.
        assertTrue(Host.await(() -> saved().getLocationName() != null));
        assertEquals("Shennan Road", saved().getLocationName());
        assertEquals(DateUtils.UnixToDate(NEWEST), saved().getLocationTime());
        assertEquals(22.52, saved().getLat(), 1e-9);
    }

    @Test
    public void unboundTagIsMarkedAndServerErrorsToast() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
        // No bind call precedes this, so the saved row carries a unique the service has not bound,
        // and its binding field is expected to become "1".
        MapFragment map = openMap("00000000000000000000000000000000");
        assertTrue(Host.await(() -> "1".equals(saved().getBinding())));
        assertEquals("The tag is not bound", ShadowToast.getTextOfLatestToast());

        // With the service stopped, the refresh request cannot be answered, and the expected toast
        // is "Server exception".
        service.stop();
        map.getView().findViewById(R.id.btn_refresh_assets).performClick();
        assertTrue(Host.await(() -> "Server exception".equals(ShadowToast.getTextOfLatestToast())));

        // Add tag opens the scan page and the system reclaims the list behind it: the map's receiver goes too.
        map.getActivity().findViewById(R.id.tv_add).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(map.getActivity()).getNextStartedActivity()).setup();
        list.pause().stop().destroy();
        // Once the list is destroyed, nothing in the application is left registered for
        // "locationAction".
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("locationAction")));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void markerNavigatesWithTheInstalledMapApp() throws Exception {
        service = Host.start(Host.SERVICE_DATA);
        String unique = bind();
        String amap = "com.autonavi.minimap";
        String baidu = "com.baidu.BaiduMap";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        List<String> started = new ArrayList<>();
        LatLng at = null;
        // Four rounds: no map app, AMap only, Baidu only, and both. Both packages are removed
        // first, so each round starts with neither installed.
        for (String[] apps : new String[][]{{}, {amap}, {baidu}, {amap, baidu}}) {
            packages.removePackage(amap);
            packages.removePackage(baidu);
            for (String app : apps) {
                PackageInfo info = new PackageInfo();
                info.packageName = app;
                packages.installPackage(info);
            }
            MapFragment map = openMap(unique);
            assertTrue(Host.await(() -> map.markers.size() > 0));
            at = map.markers.get(0).getPosition();
            map.getInfoWindow(map.markers.get(0)).findViewById(R.id.ll_go).performClick();
            // With both apps installed, a chooser dialog appears, and the test picks Baidu.
            if (apps.length == 2) {
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_baidu).performClick();
            }
            Intent intent = shadowOf(map.getActivity()).getNextStartedActivity();
            // The string concatenation writes a null package as "null", which is what the first
            // round and the Baidu rounds expect.
            started.add(intent.getPackage() + " " + intent.getDataString());
        }
        // With no map app installed, the web route is used, with longitude before latitude.
        assertTrue(started.get(0).startsWith("null http://uri.amap.com/navigation?to=" + at.longitude + "," + at.latitude + ","));
        // Baidu's coordinates are converted with gcj02_To_Bd09, and rounds three and four expect
        // the same Baidu URI.
        double[] bd = GDUtils.gcj02_To_Bd09(at.latitude, at.longitude);
        String toBaidu = "null baidumap://map/direction?destination=" + bd[0] + "," + bd[1] + "&mode=driving";
        assertEquals(Arrays.asList(amap + " amapuri://route/plan/?dlat=" + at.latitude + "&dlon=" + at.longitude + "&d&dev=0&t=0",
                toBaidu, toBaidu), started.subList(1, 4));
    }
}
