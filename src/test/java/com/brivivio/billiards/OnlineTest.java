/*
 * Robolectric tests that run Main against a local GameServer. Each test starts the server on a
 * free port and passes the port through a system property before launching the activity;
 * afterwards it disposes NetManager and ItemManager so that no connection or identity carries into
 * the next test. Network work runs on other threads, so await keeps ticking Main, draining the
 * main looper and sleeping until a condition holds.
 */
package com.brivivio.billiards;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.vending.billing.BuyActivity;
import com.gdl.realmultiplayer.BaseActivity;
import com.junerking.model.ItemManager;
import com.junerking.net.NetConnect;
import com.junerking.net.NetManager;
import com.junerking.proto.PoolProto;
import com.junerking.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    private final GameServer server = new GameServer();
    private int port;
    private Main main;

    /**
     * A listener for api 101 replies only; it counts its calls and can throw, to show that other
     * listeners still run.
     */
    static class Listener implements NetConnect.SocketCallBack {
        int count;
        boolean fail;

        public boolean accept(int api) {
            return api == 101;
        }

        public void socketCallBack(NetConnect.RequestMessage r, NetConnect.ResponseMessage m) {
            count++;
            if (fail) throw new IllegalStateException();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and the port actually bound is returned.
        port = server.start(0);
        System.setProperty("billiards.server.port", "" + port);
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        NetManager.dispose();
        ItemManager.dispose();
        server.stop();
    }

    private String uid() {
        return ItemManager.getInstance().getUniqueId();
    }

    /** Logged in, and the connect thread is over. */
    private boolean ready() {
        try {
            // connectThread is private, so it is read by reflection; null means the connect
            // attempt has ended.
            Field f = Main.class.getDeclaredField("connectThread");
            f.setAccessible(true);
            return uid() != null && f.get(main) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private long logged(String text) {
        // Counts LogUtils messages that contain the text, so a repeated event shows as a rising
        // count.
        return ShadowLog.getLogsForTag("LogUtils").stream().filter(l -> l.msg.contains(text)).count();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of at least 10 ms each, then fails on the final check.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            main.tick(0);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void connectLogsInAndLeavesTheMenu() throws Exception {
        await(this::ready);
        assertEquals(0, main.getCurrentSceneId()); // connect(false) stays
        main.connect(true);
        shadowOf(getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A login reply with status 0, passed straight to the callback, is rejected.
        main.socketCallBack(null, new NetConnect.ResponseMessage(101, PoolProto.CCLoginResponse.newBuilder()
                .setStatus(PoolProto.CCStatus.newBuilder().setStatus(0)).build().toByteArray()));
        assertEquals(0, main.getCurrentSceneId()); // rejected

        NetManager.getInstance().Close_Connection(true);
        await(this::ready);
        main.connect(true);
        // A real login after connect(true) moves to scene 4 and dismisses the progress dialog.
        await(() -> main.getCurrentSceneId() == 4);
        assertFalse(progress.isShowing());

        server.stop();
        NetManager.getInstance().Close_Connection(true);
        await(this::ready);
        // With the server gone, a silent connect shows no toast, while connect(true) reports a
        // network error.
        main.connect(false);
        await(this::ready);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.connect(true);
        await(() -> "network error!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void heartbeatWatchdogAndKickOff() throws Exception {
        Listener failing = new Listener();
        failing.fail = true;
        Listener counting = new Listener();
        // The failing listener is added first and the counting one still gets the login reply, so
        // one listener's exception does not stop the rest.
        NetManager.getInstance().addRecvMsgListener(failing);
        NetManager.getInstance().addRecvMsgListener(counting);
        await(() -> counting.count == 1); // after the failing one
        assertEquals(1, failing.count);

        // Ticks pass elapsed milliseconds; after 30001 a heartbeat goes out, and its reply is
        // logged as response:123.
        main.tick(30001);
        await(() -> logged("response:123") == 1);
        main.tick(40000);
        await(() -> logged("response:123") == 2);
        main.tick(40000); // 40000 since the last reply
        assertEquals(0, logged("no reponse"));
        // After tick(60001) the watchdog logs its no-response message and the client logs in
        // again, so the counting listener sees a second login reply.
        main.tick(60001);
        assertEquals(1, logged("no reponse"));
        await(() -> counting.count == 2); // logged in again

        // A second socket logging in with the same unique id gets this client kicked off: it logs
        // the kick and reports no connection.
        Socket other = new Socket("127.0.0.1", port);
        NetConnect.write(new DataOutputStream(other.getOutputStream()), 101,
                PoolProto.CCLoginRequest.newBuilder().setUniqueId(uid()).build().toByteArray());
        await(() -> logged("kick off") == 1);
        assertFalse(NetManager.getInstance().getStatus());
        other.close();
    }

    @Test
    public void newLoginEndsThePvpMatch() throws Exception {
        // The PVP game starts at scene 3; the login that follows launch ends it with the
        // disconnect toast and moves to scene 4.
        main.startPVPGame(false, new ArrayList<PoolProto.CCBall>(), 0, 0);
        assertEquals(3, main.getCurrentSceneId());
        await(() -> main.getCurrentSceneId() == 4);
        assertEquals("You have disconnected for 30 seconds, the match is over.", ShadowToast.getTextOfLatestToast());
    }

    private Intent buy(int type) {
        main.shopping(type);
        shadowOf(getMainLooper()).idle();
        // Returns the intent Main started for a result, so the test can answer it as the purchase
        // screen would.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void buyingIsVerifiedByTheServerThenConsumed() throws Exception {
        await(this::ready);
        Intent buy = buy(100002);
        // A cancelled result changes nothing. A paid one is checked by the server, adds
        // PurchaseHelper.COUNT[1] to the base count of 3 and turns on ad-free, and the purchase is
        // then consumed, leaving BuyActivity.owned empty.
        shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, BuyActivity.pay(buy));
        await(() -> main.loadCount() == 3 + PurchaseHelper.COUNT[1]);
        assertTrue(GamePreferences.isAdFree());
        await(BuyActivity.owned::isEmpty);

        // Bought while disconnected, 100001 is credited with COUNT[0] only after connect(false)
        // logs in again.
        NetManager.getInstance().Close_Connection(true);
        buy = buy(100001);
        shadowOf(main).receiveResult(buy, Activity.RESULT_OK, BuyActivity.pay(buy));
        main.connect(false);
        await(() -> main.loadCount() == 3 + PurchaseHelper.COUNT[1] + PurchaseHelper.COUNT[0]);
        await(BuyActivity.owned::isEmpty);

        // Below the supported API level, shopping only shows a toast; API_LEVEL is restored before
        // the looper runs because it is static.
        BaseActivity.API_LEVEL = 7;
        main.shopping(100001);
        BaseActivity.API_LEVEL = 35;
        shadowOf(getMainLooper()).idle();
        assertEquals("purchase is not supported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedNameIsCarriedByTheNextLogin() throws Exception {
        await(this::ready);
        main.mHandler.sendEmptyMessage(8);
        shadowOf(getMainLooper()).idle();
        DialogEditName dialog = (DialogEditName) ShadowDialog.getLatestDialog();
        // A blank name keeps the dialog open; a real one closes it, and the server receives it on
        // the next login.
        dialog.edit.setText(" ");
        dialog.ok.performClick();
        assertTrue(dialog.isShowing());
        dialog.edit.setText("Ann");
        dialog.ok.performClick();
        assertFalse(dialog.isShowing());
        NetManager.getInstance().Close_Connection(true);
        main.connect(false);
        await(() -> "Ann".equals(server.players.get(uid()).getName()));
    }
}
