package com.elnorio.mengmutong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorio.mengmutong.activity.AreasActivity;
import com.elnorio.mengmutong.activity.IndexActivity;
import com.elnorio.mengmutong.activity.LauncherActivity;
import com.elnorio.mengmutong.activity.LoginActivity;
import com.elnorio.mengmutong.pen.BluetoothLEService;
import com.elnorio.mengmutong.pen.UsbService;
import com.elnorio.mengmutong.util.AppConstants;
import com.elnorio.mengmutong.util.SharedPreferenceHelper;
import com.elnorio.mengmutong.util.UiHelper;
import com.elnorio.stubs.server.StubServer;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host would: starts the backend stand-in, grants what a user grants at the prompts, runs the
 * services and starts the activities the app asks for, and runs the main looper while the server answers.
 */
public final class AppDriver {

    /** The services the app started with startService, which the system runs (by class name). */
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static int startId;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        // a fresh process: the last one's services, SIP registration and native callbacks are gone with it
        for (ServiceController<? extends Service> service : running.values()) {
            try {
                service.destroy();
            } catch (RuntimeException e) {
                // its receivers went with the last application
            }
        }
        running.clear();
        SipControl sip = (SipControl) getStatic(SipControl.class, "instance");
        if (sip != null) {
            sip.unregister();
        }
        setStatic(SipControl.class, "instance", null);
        PlayerNative.callback = null;
        PlayerNative.sipMsgCB_InteractActivity = null;
        PlayerNative.sipMsgCB_InviteActivity = null;
        PlayerNative.sipRequestCB_CallListeningService = null;
        // the host's media player plays what the stand-ins on this machine serve (streams and lessons)
        Field location = DataSource.class.getDeclaredField("dataSource");
        location.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.net.URI uri = new java.net.URI((String) location.get(source));
                return uri.getHost() != null && InetAddress.getByName(uri.getHost()).isLoopbackAddress()
                        ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
        // a fresh process: the preferences singleton, the area domain and the toast outlive the test's application
        setStatic(SharedPreferenceHelper.class, "instance", null);
        SharedPreferenceHelper.getInstance().init(app());
        AppConstants.areaDomain = "";
        setStatic(UiHelper.class, "toast", null);
        setStatic(UiHelper.class, "timer", null);
        setStatic(UiHelper.class, "toastReady", true);
        // BIND_AUTO_CREATE as the system does it: the app's bound services are created and hand out their binders
        // (DownloadService binds only for an update, with the intent that its onBind reads)
        for (Class<? extends Service> cls : Arrays.asList(AndroidUpnpServiceImpl.class,
                BluetoothLEService.class, UsbService.class)) {
            Intent intent = new Intent(app(), cls);
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Logs the seeded parent in the way a returning user does: the area is stored (as the picker stores it), the
     * application starts cold, the launcher leads to the login screen, and the login opens the home screen.
     */
    public static IndexActivity logIn() {
        SharedPreferenceHelper.getInstance().putString("area_domain_key", "http://school.area.example");
        SharedPreferenceHelper.getInstance().putString("area_name_key", "示范区");
        SharedPreferenceHelper.getInstance().putString("area_code", "110101");
        app().onCreate();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LoginActivity login = waitFor(LoginActivity.class, 15000);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return waitFor(IndexActivity.class, 10000);
    }

    /** Runs the services the app started, and stops those it stopped, as the system does. */
    private static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = running.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** The running service of this class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        runServices();
        ServiceController<? extends Service> service = running.get(cls.getName());
        return service == null ? null : cls.cast(service.get());
    }

    private static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity that the app last asked for, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app asks for an activity of the given class and starts it. */
    public static <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        final Activity[] found = new Activity[1];
        idleUntil(() -> {
            Intent peek = shadowOf(app()).peekNextStartedActivity();
            while (peek != null && !cls.getName().equals(peek.getComponent().getClassName())) {
                shadowOf(app()).getNextStartedActivity();
                peek = shadowOf(app()).peekNextStartedActivity();
            }
            if (peek != null) {
                found[0] = next();
            }
            return found[0] != null;
        }, timeoutMs);
        return cls.cast(found[0]);
    }

    /** Picks the first area of the list the server sent and saves it. */
    public static void pickFirstArea(AreasActivity areas) {
        RecyclerView list = areas.findViewById(R.id.rv_area);
        idleUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        tap(list, list.getChildAt(0));
        areas.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps a view the way a finger does: a down and an up event at its centre, sent through its parent. */
    public static void tap(ViewGroup parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
