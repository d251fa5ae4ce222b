// Stand-in for the device and the user around the game's activity, on Robolectric: it registers the
// media store stand-in, launches the manifest's launcher activity as Android does, listens to the
// engine bridge, launches the app's activities that get started, answers permission requests, shows
// the camera a frame, and picks or cancels in the gallery picker. Every answer, toast, started and
// finished activity becomes one event line. The start prints them; the tests read them.
package com.cocos.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.adapter.PictureImageGridAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class Device {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Activity app;
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private int toasts;
    private long lastIdle = System.currentTimeMillis();

    public Device(File gallery) throws Exception {
        MediaStoreProvider.folder = gallery;
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        CocosJavascriptJavaBridge.listeners.clear();
        CocosJavascriptJavaBridge.listeners.add(script -> events.add("JS: " + script));
        // the device's clock starts at this machine's uptime, and a new device has no paths of an earlier one's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime()));
        Field fileProviders = FileProvider.class.getDeclaredField("sCache");
        fileProviders.setAccessible(true);
        ((Map<?, ?>) fileProviders.get(null)).clear();
        // the user let the app read the gallery when it first asked
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        app = launch(launch);
    }

    /** Calls the activity's static method of that name and argument count, as the engine's bridge does. */
    public void call(String name, String... args) throws Exception {
        for (Method method : app.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                method.invoke(null, (Object[]) args);
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** Runs the main looper, its clock kept in step with the real one, and turns what happened into events. */
    public void idle() throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle));
        lastIdle = now;
        // When several toasts show between two idles, only the latest one's text becomes an event,
        // whereas a device shows each toast in turn.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            events.add("TOAST: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        while ((started = shadowOf(application).getNextStartedActivity()) != null) {
            events.add("START: " + started);
            // Only intents for the app's own package launch an activity here; any other intent is
            // only recorded, whereas a device would hand it to the app that handles it.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(application.getPackageName())) {
                launch(started);
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(open)) {
            if (controller.get().isFinishing()) {
                boolean onTop = controller == open.get(open.size() - 1);
                open.remove(controller);
                controller.pause().stop().destroy();
                events.add("FINISH: " + controller.get().getClass().getName());
                if (onTop && !open.isEmpty()) {
                    open.get(open.size() - 1).restart().resume();
                }
            }
        }
    }

    /** Runs the main looper until an event that matches has come, and answers it. */
    public String await(Predicate<String> match, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String event : events) {
                if (match.test(event)) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such event in " + events);
    }

    public <T extends Activity> T top(Class<T> type) {
        for (int i = open.size() - 1; i >= 0; i--) {
            if (type.isInstance(open.get(i).get())) {
                return type.cast(open.get(i).get());
            }
        }
        return null;
    }

    /** The user's answer to the open permission request with that code (the game's activity when none is open). */
    public void answerPermission(int code, boolean grant) {
        // With no open request of that code, the result still goes to the game's activity, for the
        // write-storage permission. Every permission also gets the same answer. Android, by
        // contrast, delivers a result only for a request that was made and lets the user answer
        // each permission on its own.
        Activity target = app;
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (ActivityController<? extends Activity> controller : open) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null && request.requestCode == code) {
                target = controller.get();
                permissions = request.requestedPermissions;
            }
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(application).grantPermissions(permissions);
        } else {
            shadowOf(application).denyPermissions(permissions);
        }
        target.onRequestPermissionsResult(code, permissions, results);
    }

    /** The user allows what the activity asked for, if it still waits for an answer. */
    private void allowOpenRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && Arrays.stream(request.requestedPermissions)
                .anyMatch(permission -> application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
            answerPermission(request.requestCode, true);
        }
    }

    /** Points the open scanner's camera at a QR code of the text (a blank frame when the text is empty). */
    public void scan(String text) throws Exception {
        Activity scanner = top(Activity.class);
        allowOpenRequest(scanner);
        Camera camera = null;
        for (Field field : scanner.getClass().getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                camera = (Camera) field.get(scanner);
            }
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One preview frame is delivered for each scan, whereas a real camera keeps sending frames
        // for as long as its preview runs.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (!text.isEmpty()) {
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
    }

    /** Puts the picture into the gallery and taps it in the open picker. */
    public void pick(File picture) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, picture.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = application.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        PictureSelectorFragment picker = null;
        for (Fragment fragment : top(FragmentActivity.class).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PictureSelectorFragment) {
                picker = (PictureSelectorFragment) fragment;
            }
        }
        picker.loadAllAlbumData();
        RecyclerView grid = findView(picker.getView(), RecyclerView.class);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildViewHolder(grid.getChildAt(i)).getItemViewType() == PictureImageGridAdapter.ADAPTER_TYPE_IMAGE) {
                    grid.getChildAt(i).performClick();
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the picker shows no picture");
    }

    /** Backs out of the open picker. */
    public void cancel() {
        Activity picker = top(Activity.class);
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The activity below is paused and stopped before the new one is built. Android instead pauses
     * it, brings the new one up to resumed, and only then stops it.
     */
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!open.isEmpty()) {
            open.get(open.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }
}
