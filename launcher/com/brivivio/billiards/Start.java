// The program's start on this machine: the stand-in servers from stubs/, then Main under
// Robolectric (the Android host). It does only the host's part: it builds Main, hands it a
// landscape surface, drives its frames for a few seconds and prints what the program shows.
// Run it with the README's start command; `mvn test` on its own does not run it.
package com.brivivio.billiards;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fruitsmobile.basket.opengl.GL20;
import com.junerking.stub.GameServer;
import com.mivizo.stub.FeatureServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {
    private static final int FRAME_MILLIS = 16;
    private static final int FRAMES = 300;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer gameServer = new GameServer();
        gameServer.start(Integer.getInteger("billiards.server.port", 9123));
        FeatureServer.start(Integer.getInteger("https.proxyPort", 8089));
        try {
            ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup()
                    .windowFocusChanged(true);
            Main main = controller.get();
            GL20 gl = new GL20() {
                @Override
                public void glClearColor(float red, float green, float blue, float alpha) {
                }

                @Override
                public void glClear(int mask) {
                }
            };
            main.onSurfaceChanged(gl, 1280, 720);
            String shown = "";
            int toasts = 0;
            for (int frame = 0; frame < FRAMES; frame++) {
                main.tick(FRAME_MILLIS);
                main.onDrawFrame(gl);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
                Thread.sleep(FRAME_MILLIS);
                String now = main.engine.isLoading() ? "loading screen"
                        : main.currentDrawable.getClass().getSimpleName();
                if (!now.equals(shown)) {
                    shown = now;
                    System.out.println("== on screen: " + shown);
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                }
            }
            controller.pause().stop().destroy();
        } finally {
            gameServer.stop();
            FeatureServer.stop();
        }
    }
}
