/*
 * Runs the app end to end under Robolectric with native graphics, against the local ConfigServer,
 * with both ProxyHelper URLs pointed at it. It creates the app's providers and binds the VPN
 * service as a device would, then launches the splash from the launcher intent. Once the splash
 * finishes and names its next screen, the main screen is built from that intent. Both screens are
 * rendered to PNG files. The server is stopped in finally, so a failing step doesn't leave it
 * listening.
 */
package fast.secure.free.proxy.yolo.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import androidx.startup.InitializationProvider;

import app.server.replacement.ConfigServer;
import com.fast.secure.free.facade.FacadeInitializer;
import fast.secure.free.proxy.yolo.vpn.activity.MainActivity;
import fast.secure.free.proxy.yolo.vpn.activity.SplashActivity;
import fast.secure.free.proxy.yolo.vpn.service.YoloVpnService;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of the test run: runs the app in its host here,
 * Robolectric, against the config server replacement on 127.0.0.1. The launcher starts the
 * splash, the splash hands over to the main screen, and each screen is saved as a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ConfigServer.start();
        // Both URLs point at the same local server, so a request to the fallback URL also lands
        // there.
        ProxyHelper.primaryUrl = ConfigServer.getUrl();
        ProxyHelper.fallbackUrl = ConfigServer.getUrl();
        try {
            YoloApplication app = (YoloApplication) RuntimeEnvironment.getApplication();
            // The host's part: the system starts the app's providers and binds its VPN service.
            Robolectric.setupContentProvider(FacadeInitializer.class, app.getPackageName() + ".facade-initializer");
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
            // The binder from onBind is registered for this component, so a bindService call the
            // app makes for YoloVpnService receives this service's binder.
            YoloVpnService service = Robolectric.buildService(YoloVpnService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YoloVpnService.class),
                    service.onBind(new Intent("com.fast.secure.free.base.2AB86BEB")));
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            Activity splash = controller.get();
            // Three seconds of simulated time let the splash's posted and delayed work run before
            // the first capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            save(splash, "target/splash.png");
            // The splash ad's full-screen window covers the splash and goes: the splash goes on.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

            Intent next = shadowOf(splash).getNextStartedActivity();
            // Both conditions are required, because a started intent alone could leave the splash
            // on screen.
            if (next == null || !splash.isFinishing()) {
                throw new IllegalStateException("The splash did not hand over to the main screen");
            }
            // Robolectric only records the started intent, so the main screen is built here from
            // that same intent.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(main, "target/main.png");
        } finally {
            ConfigServer.stop();
        }
    }

    /**
     * The decor view must already be laid out; with a width or height of zero, createBitmap
     * throws. The target directory must exist, because FileOutputStream does not create it.
     */
    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
