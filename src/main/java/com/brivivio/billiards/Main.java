/*
 * Main activity of a billiards game: it builds the game engine, rules and scenes, keeps the server
 * connection alive, and routes UI work to the Android main thread. onCreate sets up preferences,
 * billing and sound, calls createScene, and starts a background connect. From then on the engine
 * calls tick every frame. tick runs queued runnables, drains server messages into listeners such
 * as socketCallBack, and sends heartbeats. Requests that must touch Android widgets (toasts, ads,
 * store pages, billing) are sent as message codes to MyHandler. Settings, coin counts and chip
 * counts are stored in the "Setting" preferences file. The static app, width, height, rwidth and
 * rheight fields are shared with other classes.
 */
package com.brivivio.billiards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bundled.sdk.SdkController;
import com.flurry.android.FlurryAgent;
import com.fruitsmobile.basket.GameEngine;
import com.fruitsmobile.basket.MotionService;
import com.fruitsmobile.basket.SpriteBase;
import com.fruitsmobile.basket.audio.SoundManager;
import com.fruitsmobile.basket.interfaces.Drawable;
import com.fruitsmobile.basket.opengl.GL10;
import com.fruitsmobile.basket.opengl.GL20;
import com.gdl.realmultiplayer.BaseActivity;
import com.junerking.model.ItemManager;
import com.junerking.net.NetConnect;
import com.junerking.net.NetManager;
import com.junerking.proto.PoolProto;
import com.junerking.utils.LogUtils;
import com.mivizo.gamecenter.Platform;
import com.mivizo.gamecenter.mivizoAnaylise;
import com.mivizo.gamecenter.net.DNetworkStatus;
import com.brivivio.billiards.rules.LevelRule;
import com.brivivio.billiards.rules.PVP8Ball;
import com.brivivio.billiards.rules.PoolRule;
import com.brivivio.billiards.rules.RuleImplBase;
import com.brivivio.billiards.rules.Time8Ball1P;
import com.brivivio.billiards.rules.Time9Ball1P;
import com.brivivio.billiards.rules.TutorialRule;
import com.brivivio.billiards.rules.VsaiRuleBase;
import com.brivivio.billiards.scene.DialogBuyCoin;
import com.brivivio.billiards.scene.DialogProfile;
import com.brivivio.billiards.scene.DialogRating;
import com.brivivio.billiards.scene.DialogShop;
import com.brivivio.billiards.scene.GameScene;
import com.brivivio.billiards.scene.IDialog;
import com.brivivio.billiards.scene.LevelScene;
import com.brivivio.billiards.scene.MatchingScene;
import com.brivivio.billiards.scene.MenuScene;
import com.brivivio.billiards.scene.StageScene;
import com.brivivio.billiards.util.Purchase;
import com.unity3d.ads.UnityAds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Registered as a NetManager receive listener in onCreate; tick hands it only the responses whose
 * api passes accept, which are 101 and 112.
 */
public class Main extends BaseActivity implements NetConnect.SocketCallBack {

    /**
     * Event ids for flurryLogEvent; ids 1 to 3 are stage numbers, and these constants take the
     * values 4 to 7 so they never collide with them.
     */
    public static final int EVENT_STAGE_BASE = 0;
    public static final int EVENT_STAGE_ALL = EVENT_STAGE_BASE + 4;
    public static final int EVENT_LEAVE_IN_GAME = EVENT_STAGE_BASE + 5;
    public static final int EVENT_BONUS = EVENT_STAGE_BASE + 6;
    public static final int EVENT_BUTTON_SHOP = EVENT_STAGE_BASE + 7;

    /**
     * Name of the private SharedPreferences file that every load and save method in this class
     * reads or writes.
     */
    static final String PREFS_NAME = "Setting";

    /**
     * Bounds passed as the message object with code 5 to the Platform handler when the feature
     * view is shown.
     */
    private final static Rect FEATURE_VIEW_RECT_BOTTOM = new Rect(200, 400, 600, 480);

    public interface UnityAdsPlayFinishCallBack {
        void OnUnityAdsFinish();
    }
    private UnityAdsPlayFinishCallBack unityAdsPlayFinishCallBack;

    /**
     * Loaded from GamePreferences in onCreate and set to true after a server-confirmed purchase
     * whose sku is not sku_ids[0] or sku_ids[6]; when true, the showFeature methods return early,
     * but the hide methods still run.
     */
    private boolean adFree = false;

    /**
     * Static handle to the running activity, assigned in onCreate.
     */
    public static Main app;


    public static int gameTimes = 0;

    /**
     * Ids passed to SoundManager.prepareSound in PrepareSound; each one is paired with one raw
     * audio resource.
     */
    public static final int SOUND_ID_COLLIDE = 0;
    public static final int SOUND_ID_COLLIDEEDGE = 1;
    public static final int SOUND_ID_POT = 2;
    public static final int SOUND_ID_HIT = 3;
    public static final int SOUND_ID_HONOR = 4;
    public static final int SOUND_ID_SHAKE = 5;

    /**
     * Start time used by GetLoadingFraction, which measures the elapsed milliseconds from this
     * value.
     */
    public long timeStart = -1;

    public static float density;
    public GameLoading loading; // game loading tips

    public MenuScene menu_scene;
    public LevelScene level_scene;
    public GameScene game_scene;

    private MatchingScene matching_scene;
    private StageScene stage_scene;

    public LevelRule level_rule;
    public TutorialRule tutorial_rule;
    public Time9Ball1P rule9;
    public Time8Ball1P rule8;
    private long timeBegin = 0;

    private ProgressDialog dialog_progress = null;
    private boolean show_dialog = false;

    /**
     * Concurrent queue, so postRunnable can be called from any thread; tick drains it on the
     * engine's update thread, which means posted work runs before the network messages of that
     * frame.
     */
    private ConcurrentLinkedQueue<Runnable> runnableList = new ConcurrentLinkedQueue<>();

    /**
     * Countdown to the next heartbeat request; tick subtracts each frame's gameTime from it and
     * resets it to 30000 after sending.
     */
    private long time_heart_beat = 30000;
    /**
     * Set once a heartbeat request has gone out; while it is set, tick counts time toward the
     * 60000 timeout.
     */
    private boolean is_heart_beating = false;
    /**
     * Time accumulated since the last heartbeat reply; an api 123 message resets it to 0, and a
     * value above 60000 forces a reconnect.
     */
    private long time_heart_beat_response_last = 0;

    /**
     * Non-null while a connection attempt is running, which makes connect return without starting
     * a second thread; the thread clears it in its finally block.
     */
    private ConnectThread connectThread;
    /**
     * Copied into PVP8Ball.difficulty by startPVPGame.
     */
    public int contest_type = -1;

    /**
     * Created lazily by getDialog and then reused, so each dialog id keeps one instance for the
     * life of the activity.
     */
    private DialogBuyCoin dialog_coins;
    private DialogProfile dialog_profile;
    private DialogShop dialog_shop;
    private DialogRating dialog_rating;

    /**
     * Set by resize when the surface has to be mapped to a virtual resolution that differs from
     * the device's pixels.
     */
    boolean needScale = false;

    /**
     * Last window focus state; onResume uses it so that sound is resumed only when the window
     * already has focus.
     */
    private boolean focus = false;

    public boolean guideShowed = false;
    // Online guide
    public boolean guideVSOnlineShowed = false;

    public static boolean rated;
    public static boolean google_logined;

    /**
     * Stage and level of the current arcade game, stored only after LevelRule.init succeeds;
     * saveScore and nextLevel read them.
     */
    private int arcade_stage;
    private int arcade_level;
    /**
     * Free count stored under "FREEC", with a default of 3; purchases of the first six skus add
     * PurchaseHelper.COUNT to it.
     */
    public long free_count = 0;
    /**
     * Pending purchase set by sendPurchaseInfoToServerToVerifyAndConsume; the login response sends
     * it again, and an api 112 success grants and consumes it.
     */
    private Purchase purchase = null;

    /**
     * Built when the activity object is constructed, which happens on the main thread, so
     * handleMessage always runs on the main thread, even for codes posted from the update thread.
     */
    public Handler mHandler = new MyHandler();

    /**
     * Handler codes start at 100, so they stay apart from the toast codes 1 to 17 and from the
     * billing codes 100001 to 100012 that MyHandler also handles.
     */
    private final int HANDLER_RATING = 100;
    private final int HANDLER_FEATURE_VIEW_SHOW = HANDLER_RATING + 1;
    private final int HANDLER_FEATRUE_VIEW_HIDE = HANDLER_RATING + 2;
    private final int HANDLER_MOREGAMES = HANDLER_RATING + 3;
    private final int HANDLER_FULL_SCREEN_SMALL_SHOW = HANDLER_RATING + 5;
    private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = HANDLER_RATING + 6;
    private final int HANDLER_FULL_SCREEN_SMALL_HIDE = HANDLER_RATING + 7;

    private final int HANDLER_PREPARESOUND = HANDLER_RATING + 11;
    private final int HANDLER_PLATFORM_CREATE = HANDLER_RATING + 12;

    public boolean isFirstTime = true;
    /**
     * Platform ad and feature calls are made only when API_LEVEL is greater than this value.
     */
    public static int PLATFORM_API_LEVEL = 5;

    /**
     * Virtual screen size computed by resize; every scene and the dialog stage are sized to it.
     */
    public static float rwidth;
    public static float rheight;
    public static int width;
    public static int height;
    private PurchaseHelper purchaseHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Main.density = dm.density;
        engine = GameEngine.createLandscapeFullScreen(this);
        loading = new GameLoading();
        engine.setLoading(loading);
        super.onCreate(savedInstanceState);
        SdkController.initController(this);
        Log.w("tag", "on create start");
        final long time = System.currentTimeMillis();
        // The rotation flag is read before the scenes exist so that createScene can pass it to the
        // menu scene.
        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean autorotation = pref.getBoolean("rotation", false);
        setAutoRotation(autorotation);
        Main.app = this;
        GamePreferences.init(this);
        adFree = GamePreferences.isAdFree();
        ResourceFileManager.package_name = this.getPackageName();
        SoundManager.getInstance();
        purchaseHelper = new PurchaseHelper(this);
        // Billing is set up only on Froyo or later; any exception is caught, so a billing setup
        // failure does not stop the rest of onCreate.
        try {
            if (API_LEVEL >= Build.VERSION_CODES.FROYO) {
                purchaseHelper.createBilling();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Makes the hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Both timed rules must exist before createScene, because createScene installs rule9 on
        // the game scene.
        rule8 = new Time8Ball1P();
        rule9 = new Time9Ball1P();
        NetManager.getInstance().addRecvMsgListener(this);
        createScene(autorotation);

        // Sound loading is postponed by one second through the handler, so PrepareSound runs on
        // the main thread after onCreate has returned.
        mHandler.sendEmptyMessageDelayed(HANDLER_PREPARESOUND, 1000);

        Log.w("tag", "on create finish7 "+(System.currentTimeMillis() - time));

        try {


            // Platform setup runs only above PLATFORM_API_LEVEL; Platform.onCreate itself is
            // posted 50 ms later as HANDLER_PLATFORM_CREATE.
            if (API_LEVEL > PLATFORM_API_LEVEL) {
                Platform.setFull_Admob_ID3("ca-app-pub-0000000000000000/0000000000");
                Log.w("tag", "on create finish8 "+(System.currentTimeMillis() - time));
                mHandler.sendEmptyMessageDelayed(HANDLER_PLATFORM_CREATE, 50);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.w("tag", "on create finish8 "+(System.currentTimeMillis() - time));

        Log.w("tag", "on create finish9 "+(System.currentTimeMillis() - time));

        Log.w("tag", "on create finish10 "+(System.currentTimeMillis() - time));

        gameTimes = 0;
        // The first connect shows no progress dialog, so if both attempts fail there is no toast.
        this.connect(false);
        Log.w("tag", "on create finish "+(System.currentTimeMillis() - time));
    }

    /**
     * Builds every scene and rule in dependency order. The game scene comes before the level and
     * tutorial rules because it becomes their event listener. loadPreference runs only after the
     * menu and game scenes exist, since it writes into both. The final setCurrentDrawable call
     * shows the menu and hides the feature view.
     */
    private void createScene(boolean auto_rotation) {
        timeBegin = System.currentTimeMillis();
        menu_scene = new MenuScene(this);
        menu_scene.auto_rotation = auto_rotation;
        Log.w("tag", "on create finish2 "+(System.currentTimeMillis() - timeBegin));
        game_scene = new GameScene(this);
        game_scene.setRule(rule9);

        Log.w("tag", "on create finish3 "+(System.currentTimeMillis() - timeBegin));
        level_rule = new LevelRule();
        level_rule.setEventListener(game_scene);

        Log.w("tag", "on create finish4 "+(System.currentTimeMillis() - timeBegin));
        tutorial_rule = new TutorialRule();
        tutorial_rule.setEventListener(game_scene);

        Log.w("tag", "on create finish5 "+(System.currentTimeMillis() - timeBegin));
        level_scene = new LevelScene(this);
        matching_scene = new MatchingScene(this);
        stage_scene = new StageScene();
        Log.w("tag", "on create finish6 "+(System.currentTimeMillis() - timeBegin));
        loadPreference();
        setCurrentDrawable(menu_scene);
    }

    /**
     * Registered on the main thread by HANDLER_PREPARESOUND; background music plays at half
     * volume, and each SOUND_ID constant is bound to its raw resource.
     */
    public void PrepareSound() {
        // Load resources
        SoundManager.setBgMusic(this, R.raw.bgmusic);
        SoundManager.setMusicVolume(0.5f);

        SoundManager.prepareSound(SOUND_ID_COLLIDE, this, R.raw.collide);
        SoundManager.prepareSound(SOUND_ID_COLLIDEEDGE, this, R.raw.collideedge);
        SoundManager.prepareSound(SOUND_ID_POT, this, R.raw.pot);
        SoundManager.prepareSound(SOUND_ID_HIT, this, R.raw.hit);
        SoundManager.prepareSound(SOUND_ID_SHAKE, this, R.raw.shake);
        SoundManager.prepareSound(SOUND_ID_HONOR, this, R.raw.honor);
    }

    /**
     * While a network is reachable and the small full-screen ad is not ready, the fraction grows
     * linearly over 3000 ms from timeStart; for example, 1500 ms elapsed gives 0.5. In any other
     * case it returns 1.
     */
    public float GetLoadingFraction() {
        if (CheckNetworkAccess() && !Platform.isFullScreenSmallIsReady()) {
            return (System.currentTimeMillis() - timeStart) * 1.0f / 3000;
        }

        return 1.0f;
    }

    /**
     * Checks Wi-Fi first and then mobile data. Any exception, including a null NetworkInfo on a
     * device without that network type, is caught and leaves the result false.
     */
    public boolean CheckNetworkAccess()
    {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            result = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            if (!result) {
                result = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The show call is posted to the UI thread and made only when the ad reports it is ready, so a
     * call made too early does nothing.
     */
    public void ShowRewardVideoUnityAds(){
        Log.w("tag", "show UnityAds video unity ads!");

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UnityAds.isReady()) {
                        UnityAds.show(Main.this);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false when the ads library throws, so callers can treat an error as "not ready".
     */
    public boolean isRewardVideoReady(){
        try{
            return UnityAds.isReady();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ids 3, 4, 6 and 7 each build their dialog once, stamp it with its id and cache it; any other
     * id returns null. The shop dialog is given the shared dialogStage.
     */
    @Override
    public IDialog getDialog(int id) {
        IDialog dialog = null;
        switch (id) {
            case 3:
                if (dialog_profile == null) {
                    dialog_profile = new DialogProfile();
                    dialog_profile.setDialogId(id);
                }
                dialog = dialog_profile;
                break;

            case 4:
                if (dialog_coins == null) {
                    dialog_coins = new DialogBuyCoin();
                    dialog_coins.setDialogId(id);
                }
                dialog = dialog_coins;
                break;

            case 6:
                if (dialog_shop == null) {
                    dialog_shop = new DialogShop(dialogStage);
                    dialog_shop.setDialogId(id);
                }
                dialog = dialog_shop;
                break;
            case 7:
                if (dialog_rating == null) {
                    dialog_rating = new DialogRating();
                    dialog_rating.setDialogId(id);
                }
                dialog = dialog_rating;
                break;
        }
        return dialog;
    }

    /**
     * Main-thread dispatcher for every message code posted through mHandler. Codes 1 to 17 show
     * toasts, code 8 opens a system dialog, codes from 100 up forward requests to the Platform
     * handler, and 100001 to 100012 start billing. The whole switch is wrapped in a try block, so
     * an exception in one case is logged and does not crash the activity.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.w("tag", "handleMessage" + msg.what);
                switch (msg.what) {
                    case 1:
                        Toast.makeText(Main.this, "server error!",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(Main.this, "match failed!",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        Toast.makeText(Main.this, "data lost", Toast.LENGTH_LONG).show();
                        break;

                    case 4:
                        Toast.makeText(Main.this, "Lucky, you are breaking!",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 5:
                        // Code 5 puts msg.obj in front of the text, so showToast(5, name) shows
                        // the given name.
                        Toast.makeText(Main.this, msg.obj + " is breaking",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 6:
                        Toast.makeText(Main.this, "connection is slow, please wait...",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 7:
                        // Code 7 shows msg.obj itself, so the caller must pass a String.
                        Toast.makeText(Main.this, (String) msg.obj,
                                Toast.LENGTH_LONG).show();
                        break;

                    case 8:
                        // Opens system dialog 8, which onCreateDialog builds as a DialogEditName.
                        showDialog(8);
                        break;

                    case 9:
                        Toast.makeText(Main.this, "no network access!",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 10:
                        Toast.makeText(Main.this, "opponent has left this room",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 11:
                        // The opponent's name is read from ItemManager at the moment the toast is
                        // shown.
                        Toast.makeText(
                                Main.this,
                                ItemManager.getInstance().getOppoUserName()
                                        + " left room", Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case 12:
                        Toast.makeText(Main.this,
                                ItemManager.getInstance().getOppoUserName()
                                        + " left room, you win!",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 13:
                        Toast.makeText(Main.this, "purchase is not supported.",
                                Toast.LENGTH_LONG).show();
                        break;

                    case 14:
                        Toast.makeText(Main.this, "Bonus is not ready!", Toast.LENGTH_LONG).show();
                        break;

                    case 16:
                        Toast.makeText(Main.this, "You have disconnected for 30 seconds, the match is over.", Toast.LENGTH_SHORT).show();
                        break;

                    case 17:
                        Toast.makeText(Main.this, "connection lost, trying to reconnect!", Toast.LENGTH_SHORT).show();
                        break;

                    case HANDLER_RATING: {


                         Log.d("tester_srating", "tester_srating");


                        // Opens the store page for this app's own package; if no activity can
                        // handle the intent, a toast is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                        try {
                            startActivity(intent);
                        }catch (Exception e){
                            Toast.makeText(Main.this, "Market Not Work", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case HANDLER_FEATURE_VIEW_SHOW:
                        LogUtils.out("show feature view!");
                        try {
                            // The Platform handler is messaged only when Platform has an activity;
                            // code 5 carries FEATURE_VIEW_RECT_BOTTOM as its object.
                            if (Platform.getActivity() != null) {
                                Platform.getHandler(Main.this).sendMessage(
                                        Message.obtain(
                                                Platform.getHandler(Main.this),
                                                5,
                                                FEATURE_VIEW_RECT_BOTTOM));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case HANDLER_FEATRUE_VIEW_HIDE:
                        try {

                            if (Platform.getActivity() != null) {
                                Platform.getHandler(Main.this).sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
                        try {
                            LogUtils.out("show full screen small exit!");
                            if (Platform.getActivity() != null) {
                                // The exit variant sends code 17 with Boolean true as its object.
                                Message exitMessage = Platform.getHandler(Main.this)
                                        .obtainMessage(17, true);
                                Platform.getHandler(Main.this).sendMessage(exitMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_FULL_SCREEN_SMALL_SHOW:
                        try {
                            Platform.getHandler(Main.this).sendEmptyMessage(9);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_FULL_SCREEN_SMALL_HIDE:
                        LogUtils.out("hide full screen small");
                        try {
                            if (Platform.getActivity() != null) {
                                Platform.getHandler(Main.this).sendEmptyMessage(16);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_PREPARESOUND:
                        PrepareSound();
                        break;

                    case HANDLER_MOREGAMES:
                        try {
                            if (Platform.getActivity() != null) {
                                Platform.getHandler(Main.this).sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HANDLER_PLATFORM_CREATE:
                        // Deferred from onCreate, so Platform.onCreate runs after the activity has
                        // finished creating.
                        Platform.onCreate(Main.this, true);
                        break;

                    case 100001:
                    case 100002:
                    case 100003:
                    case 100004:
                    case 100005:
                    case 100006:
                    case 100007:
                    case 100008:
                    case 100009:
                    case 100010:
                    case 100011:
                    case 100012:
                        // Maps the message code to an index into sku_ids starting at 0; for
                        // example, code 100003 buys sku_ids[2].
                        purchaseHelper.callBilling(PurchaseHelper.sku_ids[msg.what - 100001]);
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * id selects a MyHandler case and msg becomes msg.obj, so the method can be called from the
     * update thread or the connect thread.
     */
    public void showToast(int id, Object msg) {
        LogUtils.out("shot toast " + id);
        mHandler.sendMessage(mHandler.obtainMessage(id, msg));
    }

    /**
     * Same as showToast, but delivery is delayed by delay milliseconds.
     */
    public void showToastDelay(int id, Object msg, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(id, msg), delay);
    }

    /**
     * show_dialog is stored before the running-thread check. A thread that is still running reads
     * the latest value when it finishes, and the login response also reads it to decide whether to
     * leave the menu.
     */
    public void connect(boolean show_dialog) {
        this.show_dialog = show_dialog;
        LogUtils.out(" try to connect to server: " + connectThread);
        if (connectThread != null) {
            return;
        }
        if (show_dialog) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is created once on the UI thread and reused by later
                    // connects.
                    if (dialog_progress == null) {
                        dialog_progress = new ProgressDialog(Main.this);
                        dialog_progress.setMessage(getText(R.string.connecting));
                    }
                    dialog_progress.show();
                }
            });
        }

        connectThread = new ConnectThread();
        connectThread.start();
    }

    /**
     * Makes at most two connection attempts, and each one first closes any existing connection. A
     * failure adds to the count and waits 100 ms; a success ends the loop. Only when both attempts
     * fail and a dialog was requested does it hide the dialog and show "network error!". On
     * success, the dialog is hidden later, in the login branch of socketCallBack.
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                int count = 0;
                while (!NetManager.getInstance().getStatus() && count < 2) {
                    try {
                        NetManager.getInstance().Close_Connection(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!NetManager.getInstance().Connect()) {
                        count++;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        break;
                    }
                }
                LogUtils.out("login scene connect count:" + count);
                if (count >= 2 && show_dialog) {
                    hideProgressDialog();
                    connectFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Clearing the field in finally lets the next connect call start a new thread,
                    // whatever the outcome of this one.
                    connectThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posted to the UI thread and dismisses the dialog only when it is showing, so it can be
     * called from the connect thread or when no dialog exists.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (dialog_progress != null && dialog_progress.isShowing()) {
                        dialog_progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void connectFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Main.this, "network error!", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Queued work runs on the next tick, on the update thread, in the order it was added.
     */
    public void postRunnable(Runnable runnable) {
        runnableList.add(runnable);
    }

    @Override
    public boolean accept(int api) {
        return api == 101 || api == 112;
    }

    /**
     * Called from tick with a null request. For api 101, a login status of 0 is only logged. Any
     * other status stores the player in slot 1, sends the pending purchase again, and may move to
     * the stage scene. For api 112 with a pending purchase, status 1 grants the purchase and then
     * consumes it.
     */
    @Override
    public void socketCallBack(NetConnect.RequestMessage request, NetConnect.ResponseMessage message)
            throws Exception {
        if (message.api == 101) {
            PoolProto.CCLoginResponse response = PoolProto.CCLoginResponse
                    .parseFrom(message.content);
            PoolProto.CCStatus status = response.getStatus();
            if (status.getStatus() == 0) {
                LogUtils.out("main login error:" + status.getErrorReason());
            } else {
                ItemManager.getInstance().updatePlayerInfo(1,
                        response.getPlayer(), response.getCurrTimestamp());
                if (purchase != null) {
                    sendPurchaseInfoToServerToVerifyAndConsume(purchase);
                }
                // A user who is not old and is found in a PVP8Ball game scene (id 3) is shown
                // toast 16 and sent to the stage scene.
                if (!response.getOldUser()) {
                    if (getCurrentSceneId() == 3
                            && game_scene.rule instanceof PVP8Ball) {
                        showToast(16, null);
                        gotoScene(4);
                    }
                }
                // Only a connect made from the menu with show_dialog set moves on to the stage
                // scene after login.
                if (getCurrentSceneId() == 0 && show_dialog) {
                    hideProgressDialog();
                    gotoScene(4);
                }
            }
        } else if (message.api == 112 && purchase != null) {
            PoolProto.CCStatus status = PoolProto.CCUpdatePlayerResponse.parseFrom(message.content).getStatus();
            if (status.getStatus() == 0) {
                LogUtils.out("main login error:" + status.getErrorReason());
            } else if (status.getStatus() == 1 && purchase != null) {
                try {
                    LogUtils.out("purchase MainActivity socket callback!");
                    String purchaseSku;

                    try {
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("purchase", purchase.getSku());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Custom remove the intersection point
                    try {
                        // Every sku except sku_ids[0] and sku_ids[6] also turns on adFree, which
                        // is saved to GamePreferences.
                        purchaseSku = purchase.getSku();
                        // Common diamond purchase will appear intersection
                        if (!purchaseSku.equals(PurchaseHelper.sku_ids[0]) && !purchaseSku.equals(PurchaseHelper.sku_ids[6])) {
                            adFree = true;
                            GamePreferences.setAdFree(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Custom coins
                    try {
                        purchaseSku = purchase.getSku();
                        // Only the first six skus add coins; for example, sku_ids[2] adds COUNT[2]
                        // to the stored FREEC value through loadCount and saveCount.
                        for (int index = 0; index < 6; index++) {
                            if (purchaseSku.equals(PurchaseHelper.sku_ids[index])) {
                                saveCount(loadCount() + PurchaseHelper.COUNT[index]);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Consumption runs on the UI thread; the purchase field still holds this
                    // purchase when the runnable executes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LogUtils.out("MainActivity start consume purchase!");
                                purchaseHelper.consumeAsync(purchase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called once per engine frame with the elapsed gameTime. It first runs every queued runnable,
     * catching errors one runnable at a time. It then drains every pending server message, and
     * then handles heartbeat timing. Work posted during this frame by socketCallBack through
     * postRunnable waits until the next tick.
     */
    @Override
    public void tick(long gameTime) {
        super.tick(gameTime);

        while (true) {
            Runnable runnable = runnableList.poll();
            if (runnable == null) break;

            if (runnable != null) {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Map<NetConnect.SocketCallBack, NetConnect.SocketCallBack> listeners = NetManager
                .getInstance().getRecvListeners();
        while (true) {
            NetConnect.ResponseMessage message = NetManager.getInstance().On_Message();
            if (message == null) {
                break;
            }

            LogUtils.out("====thread(render) proccess response:" + message.api);
            // Api 401 closes the connection and calls kickOff, and api 123 clears the heartbeat
            // reply timer; neither is passed on to listeners.
            if (message.api == 401) {
                new RuntimeException().printStackTrace();
                NetManager.getInstance().Close_Connection(true);
                kickOff();
            } else if (message.api == 123) {
                time_heart_beat_response_last = 0;
            } else {
                // Every other api goes to each registered listener whose accept returns true; an
                // exception in one listener does not stop the others.
                Iterator<NetConnect.SocketCallBack> iterator = listeners.values()
                        .iterator();
                while (iterator.hasNext()) {
                    NetConnect.SocketCallBack callBack = iterator.next();
                    try {
                        if (callBack.accept(message.api)) {
                            callBack.socketCallBack(null, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The timeout check runs even while disconnected. If more than 60000 gameTime units pass
        // after a heartbeat with no api 123 reply, the connection is closed and a silent reconnect
        // starts.
        if (is_heart_beating) {
            time_heart_beat_response_last += gameTime;
            if (time_heart_beat_response_last > 60000) {
                LogUtils.out("heart beat long time no reponse!!");
                time_heart_beat_response_last = 0;
                is_heart_beating = false;
                NetManager.getInstance().Close_Connection(true);
                connect(false);
            }
        }

        // Heartbeats are counted down only while connected and after ItemManager has a unique id;
        // for example, at 20 per tick a request goes out about every 1500 ticks.
        if (NetManager.getInstance() == null || !NetManager.getInstance().getStatus() || ItemManager.getInstance() == null || ItemManager.getInstance().getUniqueId() == null) {
            return;
        }

        time_heart_beat -= gameTime;
        if (time_heart_beat < 0) {
            try {
                NetManager.getInstance().heartBeatRequest(null);
            } catch (Exception e) {
                e.printStackTrace();
                connectFailed();
            }
            time_heart_beat = 30000;
            is_heart_beating = true;
        }
    }

    public void kickOff() {
        LogUtils.out(">>>>>>>>>>>>>>>>>>>>>>>> kick off <<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Ids match gotoScene and socketCallBack: 0 is the menu, 1 the level scene, 2 matching, 3 the
     * game and 4 the stage scene; null or any other drawable gives -1.
     */
    public int getCurrentSceneId() {
        if (currentDrawable == null) {
            return -1;
        } else if (currentDrawable instanceof MenuScene) {
            return 0;
        } else if (currentDrawable instanceof GameScene) {
            return 3;
        } else if (currentDrawable instanceof MatchingScene) {
            return 2;
        } else if (currentDrawable instanceof LevelScene) {
            return 1;
        } else if (currentDrawable instanceof StageScene) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * Runs the base switch first, then lets the new scene prepare itself; the matching scene
     * receives ItemManager's is_win flag, and entering the menu hides the feature view.
     */
    @Override
    public void setCurrentDrawable(Drawable drawable) {
        super.setCurrentDrawable(drawable);
        if (drawable instanceof MenuScene) {
            hideFeatureGame();
            menu_scene.show();

        } else if (drawable instanceof StageScene) {
            stage_scene.show();
        } else if (drawable instanceof MatchingScene) {
            matching_scene
                    .show(ItemManager.getInstance().is_win);
        }
    }

    /**
     * Maps the surface to a virtual height of 480, with the width following the aspect ratio; if
     * that width is under 720, the width is fixed at 720 and the height grows. For example,
     * 800x480 needs no scaling, 640x480 becomes 720x540, and 1920x1080 becomes about 853.3x480
     * with xScale about 0.444. It needs createScene to have run, because it sizes every scene.
     */
    void resize(int width, int height) {
        Main.width = width;
        Main.height = height;

        needScale = height != 480;
        rheight = 480;
        rwidth = 480f / height * width;
        if (rwidth < 720) {
            needScale = true;
            rheight = 720f / rwidth * rheight;
            rwidth = 720;
        }

        dialogStage.setSize(rwidth, rheight);
        loading.setSize(rwidth, rheight);
        menu_scene.setSize(rwidth, rheight);
        game_scene.setSize(rwidth, rheight);
        level_scene.setSize(rwidth, rheight);
        stage_scene.setSize(rwidth, rheight);
        matching_scene.setSize(rwidth, rheight);

        // Touch coordinates are multiplied by these factors to turn device pixels into virtual
        // units.
        if (needScale) {
            MotionService.xScale = rwidth / Main.width;
            MotionService.yScale = rheight / Main.height;
        } else {
            MotionService.yScale = MotionService.xScale = 1;
        }
        // Forces sprites to rebuild their draw data for the new size.
        SpriteBase.forceNeedRecommit = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        resize(width, height);
        Log.w("tag", "on surface changed!!!!!");
    }

    @Override
    public void onSurfaceChanged(GL20 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        resize(width, height);
        Log.w("tag", "on surface changed!!!!!");
    }

    /**
     * Only clears the color buffer to black with zero alpha.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GLES10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onDrawFrame(GL20 gl) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The dialog stage gets the touch first; if it consumes it, the current scene never sees it.
     */
    @Override
    public void onTouchDown(int pointer) {
        if (dialogStage != null && dialogStage.onTouchDown(pointer)) {
            return;
        }
        if (currentDrawable != null) {
            currentDrawable.onTouchDown(pointer);
        }
    }

    /**
     * While a Platform full-screen ad is showing, any key hides it and is consumed. Otherwise Back
     * is offered to the dialog stage and then to the current scene, and only keys they do not
     * consume reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if (API_LEVEL > PLATFORM_API_LEVEL
                && (Platform.isFullScreenSmallShowing() || Platform.isFullScreenShowing())) {
            mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
            return true;
        }
        LogUtils.out("on key up: " + keycode + "  " + KeyEvent.KEYCODE_BACK);
        if (KeyEvent.KEYCODE_BACK == keycode) {
            if (dialogStage != null && dialogStage.onKeyEvent(keycode, event)) {
                return true;
            }
            if (currentDrawable != null && currentDrawable.onKeyEvent(keycode, event)) {
                return true;
            }
        }

        LogUtils.out("on key up2");
        return super.onKeyDown(keycode, event);
    }

    /**
     * Builds a fresh PVP8Ball with no winner, contest_type as its difficulty, and the server's
     * ball layout, state and camp. It marks both players as non-AI before starting the game.
     */
    public void startPVPGame(boolean should_break, List<PoolProto.CCBall> balls, int init_state,
                             int init_camp) {
        RuleImplBase.isPractice = true;
        PVP8Ball rule = new PVP8Ball();
        rule.winner = -1;
        rule.difficulty = contest_type;
        rule.init_state = init_state;
        rule.init_camp = init_camp;
        rule.initBallPos(balls, should_break);
        VsaiRuleBase.not_ai_player_count = 2;
        LogUtils.out("init state: " + init_state + "  init_camp:" + init_camp);
        startGame(rule);
    }

    /**
     * Only the level rule uses the level scene's table index; every other rule is given -1. The
     * rule must be set before start, because start runs with whatever rule is installed.
     */
    public void startGame(PoolRule rule) {
        game_scene.setRule(rule);
        if (rule == level_rule) {
            game_scene.setTables(level_scene.getTableIndex());
        } else {
            game_scene.setTables(-1);
        }

        game_scene.start();
        setCurrentDrawable(game_scene);
    }

    /**
     * Only ids 0, 2 and 4 switch scenes; any other id is logged and ignored.
     */
    public void gotoScene(int id) {
        LogUtils.out("goto scene: " + id);
        switch (id) {
            case 0:
                hideFeatureGame();
                setCurrentDrawable(menu_scene);
                break;

            case 2:
                setCurrentDrawable(matching_scene);
                break;

            case 4:
                setCurrentDrawable(stage_scene);
                break;
        }
    }

    /**
     * If LevelRule.init rejects the loaded data, a toast is shown on the UI thread and
     * arcade_stage and arcade_level keep their old values.
     */
    public void startGameInArcadeMode(int stage, int level) {
        String data = LevelManager.getInstance().loadData(this, level, stage);

        if (!level_rule.init(stage, level, data)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main.this, "load data error..",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            arcade_stage = stage;
            arcade_level = level;

            startGame(level_rule);
        }
    }

    /**
     * Stars depend on score. Stage 0 levels below 11 give 3 stars from 50000 and 2 from 25000.
     * Other levels use 70000/35000 when the rule has fewer than 11 balls, and 90000/50000
     * otherwise; for example, 60000 points with 12 balls gives 2 stars. The score is saved at
     * index arcade_level - 1.
     */
    public int saveScore(int score) {
        int star;

        if (arcade_stage == 0 && arcade_level < 11) {
            if (score < 50000) {
                if (score < 25000) {
                    star = 1;
                } else {
                    star = 2;
                }
            } else {
                star = 3;
            }

        } else {
            int ballCount = level_rule.getBallCount();

            if (ballCount < 11) {
                if (score < 70000) {
                    if (score < 35000) {
                        star = 1;
                    } else {
                        star = 2;
                    }
                } else {
                    star = 3;
                }
            } else {
                if (score < 90000) {
                    if (score < 50000) {
                        star = 1;
                    } else {
                        star = 2;
                    }
                } else {
                    star = 3;
                }
            }
        }

        if (level_scene != null) {

            level_scene.saveScore(arcade_stage, arcade_level - 1, score, star);
        }
        // star
        return star;
    }

    // next level
    public void nextLevel() {
        // limitation
        if (arcade_level + 1 > 30) {
            // Level 30 is the last one, so from level 30 only a toast is shown and no game starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Main.this,
                            "You reached the max level of this stage.",
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            startGameInArcadeMode(arcade_stage, arcade_level + 1);
        }
    }

    /**
     * Rebuilds the table and the level panel for the current table index before the level scene
     * becomes current.
     */
    public void backToLevelLayer() {
        showFeatureGame();
        level_scene.initTable();
        level_scene
                .initLevelPanel(level_scene.getTableIndex());
        setCurrentDrawable(level_scene);
    }

    /**
     * Sound follows window focus, and the focus is stored so that onResume does not restart sound
     * while the window is unfocused.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        this.focus = focus;
        if (this.focus) {
            SoundManager.onResume();
        } else {
            SoundManager.onPause();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Settings are written on every stop, so changes are kept even if the process is killed
        // later.
        savePreference();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (API_LEVEL > PLATFORM_API_LEVEL) {
            Platform.onPause();
        }
        // A running game is paused only when the game scene is the one on screen.
        if (game_scene != null && game_scene == currentDrawable) {
            game_scene.pause();
        }
    }

    @Override
    public void onResume() {
        // Sound is resumed before super.onResume, and only when the window already has focus.
        if (focus) {
            SoundManager.onResume();
        }
        if (API_LEVEL > PLATFORM_API_LEVEL) {
            Platform.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.out("on destroy");

        GamePreferences.dispose();
        SoundManager.dispose();

        if (API_LEVEL > PLATFORM_API_LEVEL) {
            Platform.onDestroy();
        }

        NetManager.dispose();
        ItemManager.dispose();
        this.purchaseHelper.onDestroy();
        PoolHelper.onDestory();

        // If the game scene is on screen and the round state is not 4, player 0's score is saved
        // through the menu scene.
        if (game_scene != null && game_scene == currentDrawable) {
            if (game_scene.table.roundstate.state != 4) {
                menu_scene
                        .saveScore(game_scene.table.roundstate.playerScore[0]);
            }
        }
        System.gc();
    }

    public void setAimOutLineVisible(boolean visible) {
        if (game_scene != null) {
            game_scene.show_aim_out_line = visible;
        }
    }

    /**
     * Sensor landscape lets the device flip between the two landscape sides and is used only on
     * Gingerbread or later; otherwise the screen is fixed to landscape.
     */
    public void setAutoRotation(boolean auto_rotation) {
        try {
            if (auto_rotation && API_LEVEL >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is "freeVideo" followed by today's local date in yyyy-MM-dd form, so the flag starts
     * over each day; only a stored value of 1 counts as collected.
     */
    public boolean IsTodayFreeVideoCollected()
    {
        String currentDateString = GetCurrentDateString();
        String key = "freeVideo" + currentDateString;

        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int count = pref.getInt(key, 0);
        if (count == 1) {
            return true;
        }
        return false;
    }

    public void SetTodayFreeVideoCollected()
    {
        String currentDateString = GetCurrentDateString();
        String key = "freeVideo" + currentDateString;
        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes the flag at once, so a check made right after this call already sees it.
        pref.edit().putInt(key, 1).commit();
    }

    private String GetCurrentDateString()
    {
        // Uses the default locale and time zone, so the day changes at local midnight.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateString = df.format(Calendar.getInstance().getTime());
        Log.w("tag", "taday is "+currentDateString);
        return currentDateString;
    }



    /**
     * Reads every stored setting, with defaults of music off, sound on, difficulty 0, aim line off
     * and FREEC 3. On the first launch it writes isFirstOpen as false. The rated value is then
     * replaced: false on the first launch, true on every later one. Exceptions are caught, so a
     * failure leaves the remaining fields at their earlier values.
     */
    public void loadPreference() {
        LogUtils.out("=pool master load preference");
        try {
            final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            SoundManager.setMusicOn(pref.getBoolean("Music", false));
            SoundManager.setSoundOn(pref.getBoolean("Sound", true));
            rated = pref.getBoolean("rated", false);

            menu_scene.difficulty = pref.getInt("Difficulty", 0);
            menu_scene.show_aim_out_line = pref.getBoolean("ShowAimLine",
                    false);
            game_scene.show_aim_out_line = menu_scene.show_aim_out_line;
            guideShowed = pref.getBoolean("Guided", false);
            guideVSOnlineShowed = pref.getBoolean("GuideVS", false);

            free_count = pref.getLong("FREEC", 3);

            menu_scene.resetPitchons();
            menu_scene.isFirstOpen = pref.getBoolean("isFirstOpen", true);

            google_logined = pref.getBoolean("GoogleGames", false);

            if (menu_scene.isFirstOpen) {
                pref.edit().putBoolean("isFirstOpen", false).commit();
                rated = false;
            } else {
                rated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the settings in one synchronous commit; FREEC and XP are not written here, since
     * saveCount and setChipCount store those.
     */
    public void savePreference() {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("rated", rated); // RATED
        editor.putBoolean("Sound", SoundManager.isSoundOn());
        editor.putBoolean("Music", SoundManager.isMusicOn());
        editor.putBoolean("Guided", guideShowed);
        editor.putBoolean("GuideVS", guideVSOnlineShowed);
        editor.putInt("Difficulty", menu_scene.difficulty);
        editor.putBoolean("ShowAimLine",
                menu_scene.show_aim_out_line);
        editor.putBoolean("rotation", menu_scene.auto_rotation);
        editor.putBoolean("GoogleGames", google_logined);
        editor.commit();
    }

    // the stored value is masked by XOR with the hash of "chip"
    public int getChipCount() {
        // A stored 0 means zero chips without unmasking, and an unmasked value outside 0 to
        // 9,999,999 is returned as 0.
        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int chips = pref.getInt("XP", 0);
        if (chips != 0) {
            chips ^= "chip".hashCode();
            if (chips < 0 || chips >= 10000000) {
                return 0;
            }
            return chips;
        }
        return 0;
    }

    /**
     * Zero is stored as a raw 0 to match getChipCount's zero check; any other count is masked, so
     * applying the same mask again returns the original count.
     */
    public void setChipCount(int count) {
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (count == 0) {
            pref.edit().putInt("XP", 0).commit();
        } else {
            pref.edit().putInt("XP", count ^ "chip".hashCode()).commit();
        }
    }

    /**
     * Refreshes the cached free_count from preferences and returns it, with a default of 3.
     */
    public long loadCount() {
        final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        free_count = pref.getLong("FREEC", 3);
        return free_count;
    }

    public void saveCount(long count) {
        free_count = count;
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("FREEC", free_count);
        editor.commit();
    }

    /**
     * Only id 8, posted by MyHandler's case 8, builds a dialog; every other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 8:
                return new DialogEditName(this);

        }
        return null;
    }

    /**
     * Ids 1 to 3 log "enterstage" plus the id, for example "enterstage2"; the four EVENT constants
     * log fixed names, and any other id logs nothing.
     */
    public void flurryLogEvent(int eventId) {
        try {
            if (eventId >= 1 && eventId <= 3) {
                FlurryAgent.logEvent("enterstage" + eventId);
            } else if (eventId == EVENT_STAGE_ALL) {
                FlurryAgent.logEvent("entermatch");
            } else if (eventId == EVENT_LEAVE_IN_GAME) {
                FlurryAgent.logEvent("leaveingame");
            } else if (eventId == EVENT_BONUS) {
                FlurryAgent.logEvent("bonus");
            } else if (eventId == EVENT_BUTTON_SHOP) {
                FlurryAgent.logEvent("buttonshop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // network
    public boolean isNetworkAccess() {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {

                result = info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null purchase or sku returns false and stores nothing. Otherwise the purchase is kept as
     * pending before the connection check, so the login response can send it later, and a
     * disconnected call returns true. When connected, the matching sku's COUNT and receipt fields
     * are posted to the next tick, which sends buyItemRequest. An unknown sku is still kept and
     * returns true, but nothing is sent.
     */
    public boolean sendPurchaseInfoToServerToVerifyAndConsume(Purchase purchase) {
        if(purchase == null) {
            return false;
        }
        final String purchaseSku = purchase.getSku();
        if (purchaseSku == null) {
            return false;
        }
        this.purchase = purchase;

        if(!NetManager.getInstance().getStatus()){
            return true;
        }

        for (int index=0;index<PurchaseHelper.sku_ids.length;index++) {
            if (purchaseSku.equals(PurchaseHelper.sku_ids[index])) {
                final int count = PurchaseHelper.COUNT[index];
                final String order_id = purchase.getOrderId();
                final String package_name = purchase.getPackageName();
                final String token = purchase.getToken();
                final String developer_payload = purchase.getDeveloperPayload();
                LogUtils.out("<<<<<purchase detail:>>>>>\norder_id: " + order_id + "\npackage_name: " + package_name + "\nsku: "
                        + purchaseSku + "\ndeveloper payload: " + developer_payload);
                try {
                    this.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                NetManager.getInstance().buyItemRequest(count, order_id, package_name, purchaseSku, token, developer_payload, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper sees the result first, so purchase flows that return here are handled
        // before the base class.
        this.purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * type is a MyHandler code, for example 100001 plus a sku index; below Froyo only toast 13 is
     * shown.
     */
    public void shopping(int type) {
        if (API_LEVEL < Build.VERSION_CODES.FROYO) {
            showToast(13, null);
        } else {
            this.mHandler.sendEmptyMessage(type);
        }
    }

    // ===============Platform interface=================
    public void popOriginalDialog(int id) {
        mHandler.sendEmptyMessage(id);
    }

    /**
     * Skipped when ads are off or the API level is too low; otherwise it asks MyHandler to show
     * the feature view at its bottom position.
     */
    public void showFeatureGame() {
        if (adFree) {
            return;
        }
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }
        mHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
    }


    /**
     * Same gates as showFeatureGame, but the small full-screen ad is requested after delay
     * milliseconds.
     */
    public void showFeatureScreen(long delay) {
        LogUtils.out("========show featureScenee: " + adFree + " " + API_LEVEL);
        if (adFree) {
            return;
        }
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }

        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_FULL_SCREEN_SMALL_SHOW, null), delay);
    }

    public void showFeatureScreenExit() {
        if (adFree) {
            return;
        }
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }

        mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
    }

    public void showFeatureScreen() {
        LogUtils.out("showFeatureScreen : " + adFree + "   " + Platform.isFullScreenSmallIsReady());
        if (adFree) {
            return;
        }
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }

        mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
    }

    /**
     * The hide methods skip the adFree check, so anything shown before a purchase can still be
     * removed.
     */
    public void hideFeatureGame() {
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }
        mHandler.sendEmptyMessage(HANDLER_FEATRUE_VIEW_HIDE);
    }

    public void hideFeatureScreen() {
        if (API_LEVEL <= PLATFORM_API_LEVEL) {
            return;
        }
        mHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
    }

    /**
     * Opens this app's store page through MyHandler's rating case.
     */
    public void ratingGame() {

        Log.d("tester_MratingL", "tester_MratingL");

        mHandler.sendEmptyMessage(HANDLER_RATING);
    }

    /**
     * Forwarded to the Platform handler as code 2 when Platform has an activity.
     */
    public void showMoreGames() {
        mHandler.sendEmptyMessage(HANDLER_MOREGAMES);
    }

    /**
     * Link handler for a WebView. Every URL is handed to an ACTION_VIEW intent, and the method
     * returns true, so the WebView never loads the link itself.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // The logged name is the text after the first '=' when the URL has one, otherwise
                // the whole URL; for example, "x?id=a=b" logs "a".
                mivizoAnaylise.logEvent(2,
                        url.split("=")[url.contains("=") ? 1 : 0], "Clicks",
                        "MoreGamesActivity", false);
            } catch (Exception e) {
                e.printStackTrace();
                if (DNetworkStatus.isNetworkAvailable(Main.this)) {
                    view.loadUrl(url.replace("market://",
                            "http://play.google.com/store/apps/"));
                } else {
                    DNetworkStatus.OpenNetWork(Main.this);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Toast.makeText(Main.this,
                    "Load url error, " + description,
                    Toast.LENGTH_LONG).show();
            // After a load error, the view goes back to the previous page when one exists, so it
            // does not stay on the failed page.
            if (view.canGoBack()) {
                view.goBack();
            }
        }
    }


}
