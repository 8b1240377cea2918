// The phone around the app for runs and tests under Robolectric (the app's host here): the tag service
// stand-in on a free port of this machine with Presenter pointed at it, Bluetooth and location on, the
// user's answer to the permission request, and the singletons that an earlier run in the same sandbox left.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldaria.library.net.presenter.Presenter;
import com.norvelio.blecontrol.BleControl;
import com.norvelio.citytag.dialog.CTDialogControl;
import com.norvelio.citytag.fargment.MapFragment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public final class Host {
    public static final File SERVICE_DATA = new File("stubs/hosts/tagservice.json");

    private Host() {
    }

    /**
     * Starts the tag service stand-in with the given data and makes the phone ready: call it after the
     * application has started and before the first activity.
     */
    public static TagService start(File serviceData) throws IOException {
        ReflectionHelpers.setStaticField(BleControl.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(CTDialogControl.class, "loadingDialog", null);
        ReflectionHelpers.setStaticField(MapFragment.class, "mPackageNames", new ArrayList<String>());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TagService service = new TagService(serviceData);
        service.start(0);
        Presenter.getInstance(app).setIp("http://127.0.0.1:" + service.getPort());
        return service;
    }

    /**
     * The user allows everything the activity asked for last (the request is the activity it started),
     * if it asked.
     */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The view with this id that is on screen: hidden pages keep views with the same ids.
     */
    public static <T extends View> T view(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = view(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T view(Activity activity, int id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /**
     * Lets the main looper run what is due within the next millis of the phone's clock.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s of real time: answers of the tag
     * service come on other threads.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
