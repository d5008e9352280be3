/*
 * Robolectric tests that launch the Main activity and check its behaviour through its public
 * fields and calls. The helpers launch the activity, advance the main looper's clock, send a full
 * back key press and collect log messages by tag, and most checks read toasts, logs or scene ids
 * after one of these. Some tests change static state such as BaseActivity.API_LEVEL and set it
 * back right after the call that needs it.
 */
package com.brivivio.billiards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.brivivio.billiards.rules.PVP8Ball;
import com.brivivio.billiards.rules.RuleImplBase;
import com.brivivio.billiards.rules.VsaiRuleBase;
import com.brivivio.billiards.scene.IDialog;
import com.brivivio.billiards.scene.Layer;
import com.brivivio.billiards.scene.MatchingScene;
import com.brivivio.billiards.scene.StageScene;
import com.fruitsmobile.basket.MotionService;
import com.fruitsmobile.basket.audio.SoundManager;
import com.fruitsmobile.basket.opengl.GL10;
import com.fruitsmobile.basket.opengl.GL20;
import com.gdl.realmultiplayer.BaseActivity;
import com.junerking.model.ItemManager;
import com.junerking.proto.PoolProto;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * setup drives the activity through create, start and resume, so each test starts from a
     * freshly launched menu.
     */
    private static Main launch() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward, running only the messages due within that
        // time; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A full press, down then up, as the platform delivers it.
     */
    private static void back(Main main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns only the message texts, in logging order, so tests can compare whole lists or check
     * contains.
     */
    private static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    @Test
    public void start() {
        Main main = launch();
        assertFalse(SoundManager.isMusicOn());
        assertTrue(SoundManager.isSoundOn());
        // On the first launch isFirstOpen is true in memory while the stored flag has already been
        // written as false, so the next launch does not count as a first one.
        assertTrue(main.menu_scene.isFirstOpen);
        assertFalse(main.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("isFirstOpen", true));
        assertEquals(0, main.getCurrentSceneId());
        assertEquals("Player", ItemManager.getInstance().getPlayerName());
        // timeStart is -1 until the first tick stamps it with the current time.
        assertEquals(-1, main.timeStart);
        main.tick(16);
        assertEquals(System.currentTimeMillis(), main.timeStart, 100);
        // Moving the start 1500 ms back makes the loading layer report about half progress.
        main.timeStart -= 1500;
        assertEquals(0.5f, main.loading.getProgress(), 0.05f);
        // The pot sound is queued with a delay: it is not logged at once, only after the looper
        // advances 1000 ms.
        assertFalse(logs("SoundManager").contains("sound 2 pot"));
        idle(1000);
        assertTrue(logs("SoundManager").contains("sound 2 pot"));
    }

    @Test
    public void surface() {
        Main main = launch();
        // A dialog is opened first, so the resize check below covers it as well.
        main.dialogStage.showDialog(3);
        main.onSurfaceChanged((GL10) null, 1280, 720);
        // At 1280 by 720 the logical height stays 480 and the width follows the aspect ratio: 480
        // × 1280 / 720 = 853.33, and 853.33 / 1280 ≈ 0.667 for both scales.
        assertEquals(0.667f, MotionService.xScale, 0.001f);
        assertEquals(0.667f, MotionService.yScale, 0.001f);
        main.gotoScene(4);
        Layer[] layers = {main.loading, main.menu_scene, main.game_scene, main.level_scene,
                (Layer) main.currentDrawable, (Layer) main.dialogStage.getDialog()};
        for (Layer layer : layers) {
            assertEquals(853.33f, layer.width, 0.01f);
            assertEquals(480f, layer.height, 0f);
        }
        // Both the GL10 and GL20 overloads are exercised; a 4:3 surface of 1024 by 768 gives the
        // game scene 720 by 540.
        main.onSurfaceChanged((GL20) null, 1024, 768);
        assertEquals(720f, main.game_scene.width, 0f);
        assertEquals(540f, main.game_scene.height, 0f);
        // At 800 by 480 the scene takes the full width and the scale is exactly 1.
        main.onSurfaceChanged((GL10) null, 800, 480);
        assertEquals(800f, main.level_scene.width, 0f);
        assertEquals(1f, MotionService.xScale, 0f);
    }

    @Test
    public void scenesAndDialogs() {
        Main main = launch();
        // is_win is set on ItemManager before entering scene 2, to check that the matching scene
        // copies it on entry.
        ItemManager.getInstance().is_win = true;
        main.gotoScene(2);
        assertTrue(((MatchingScene) main.currentDrawable).is_win);
        // Back from scene 2 lands on scene 4, and back from scene 4 on the menu, scene 0.
        back(main);
        assertEquals(4, main.getCurrentSceneId());
        // Coins and chips saved before entering scene 4 show up in the stage scene.
        main.saveCount(7);
        main.setChipCount(42);
        main.gotoScene(4);
        StageScene stage = (StageScene) main.currentDrawable;
        assertEquals(7, stage.coins);
        assertEquals(42, stage.chips);
        back(main);
        assertEquals(0, main.getCurrentSceneId());

        main.startGame(main.rule9);
        // With a dialog open, back only closes it and leaves the game unpaused; the next backs go
        // to scene 3 and then to the menu, logging the leave-in-game event.
        main.dialogStage.showDialog(6);
        back(main);
        assertNull(main.dialogStage.getDialog());
        assertFalse(main.game_scene.paused);
        back(main);
        assertEquals(3, main.getCurrentSceneId());
        back(main);
        assertEquals(0, main.getCurrentSceneId());
        assertTrue(logs("FlurryAgent").contains("event leaveingame"));

        main.backToLevelLayer();
        back(main);
        assertEquals(0, main.getCurrentSceneId());
        // On the menu the first back does not finish the activity; the second one does.
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        // Each dialog is created once per id and reused, and it reports its own id.
        for (int id : new int[] {3, 4, 6, 7}) {
            IDialog dialog = main.getDialog(id);
            assertSame(dialog, main.getDialog(id));
            assertEquals(id, dialog.id);
        }
    }

    @Test
    public void arcade() {
        Main main = launch();
        // Stage 0, level 5 uses the level rule and the level scene's table with 8 balls; a score
        // of 30000 earns 2 stars.
        main.startGameInArcadeMode(0, 5);
        assertSame(main.level_rule, main.game_scene.rule);
        assertEquals(main.level_scene.getTableIndex(), main.game_scene.table.index);
        assertEquals(8, main.game_scene.table.balls.size());
        assertEquals(2, main.saveScore(30000));
        // Ball counts grow with the level: stage 1 level 1 has 10, stage 0 level 12 has 14, and
        // nextLevel from there gives 15.
        main.startGameInArcadeMode(1, 1);
        assertEquals(10, main.level_rule.getBallCount());
        assertEquals(2, main.saveScore(40000));
        main.startGameInArcadeMode(0, 12);
        assertEquals(14, main.level_rule.getBallCount());
        assertEquals(2, main.saveScore(80000));
        main.nextLevel();
        assertEquals(15, main.level_rule.getBallCount());

        // The strings "3 x" and "16" both make init return false, and the current rule's count
        // stays 15.
        assertFalse(main.level_rule.init(0, 1, "3 x") || main.level_rule.init(0, 1, "16"));
        assertEquals(15, main.level_rule.getBallCount());
        // Stage 3 has no level data and level 30 is the last of stage 0, so each gives its own
        // toast.
        main.startGameInArcadeMode(3, 1);
        assertEquals("load data error..", ShadowToast.getTextOfLatestToast());
        main.startGameInArcadeMode(0, 30);
        main.nextLevel();
        assertEquals("You reached the max level of this stage.", ShadowToast.getTextOfLatestToast());

        // Two backs return to the level scene, scene 1.
        back(main);
        back(main);
        assertEquals(1, main.getCurrentSceneId());
        // Stars are stored by zero-based index, so level 5 is index 4 and level 12 is index 11.
        // Index 0 and the index after each scored level are open, so indexes 5 and 12 are open
        // while 1 and 6 stay closed.
        assertEquals(2, main.level_scene.level_stars[4]);
        assertEquals(2, main.level_scene.level_stars[11]);
        assertEquals(0, main.level_scene.level_stars[0]);
        assertTrue(main.level_scene.level_open[0]);
        assertFalse(main.level_scene.level_open[1]);
        assertTrue(main.level_scene.level_open[5]);
        assertFalse(main.level_scene.level_open[6]);
        assertTrue(main.level_scene.level_open[12]);
    }

    @Test
    public void otherGames() {
        Main main = launch();
        // A leftover round state of 4 is set first, to show that startGame(rule8) resets it to 0,
        // with table index -1 and a full rack of 16 balls.
        main.game_scene.table.roundstate.state = 4;
        main.startGame(main.rule8);
        assertEquals(-1, main.game_scene.table.index);
        assertEquals(0, main.game_scene.table.roundstate.state);
        assertEquals(16, main.game_scene.table.balls.size());

        // One ball with id 8 at (0.25, 0.75) is passed to a PVP start, and the table is built from
        // that list, so the first ball keeps its id and y.
        PoolProto.CCBall ball = PoolProto.CCBall.newBuilder().setId(8).setX(0.25f).setY(0.75f).build();
        main.startPVPGame(true, Arrays.asList(ball), 2, 1);
        assertTrue(main.game_scene.rule instanceof PVP8Ball);
        // The PVP start leaves two non-AI players and round state 2.
        assertEquals(2, VsaiRuleBase.not_ai_player_count);
        assertEquals(2, main.game_scene.table.roundstate.state);
        assertEquals(8, main.game_scene.table.balls.get(0).id);
        assertEquals(0.75f, main.game_scene.table.balls.get(0).y, 0f);
        // Two backs leave the PVP game for scene 4.
        back(main);
        back(main);
        assertEquals(4, main.getCurrentSceneId());
    }

    @Test
    public void settingsAndCounts() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        SoundManager.setSoundOn(false);
        SoundManager.setMusicOn(true);
        main.menu_scene.difficulty = 2;
        main.menu_scene.show_aim_out_line = true;
        main.menu_scene.auto_rotation = true;
        main.guideShowed = true;
        main.guideVSOnlineShowed = true;
        // Settings are saved when the activity pauses and stops; the sound changes made afterwards
        // are not, so the next launch reads the saved values.
        controller.pause().stop();
        SoundManager.setSoundOn(true);
        SoundManager.setMusicOn(false);

        main = launch();
        assertFalse(SoundManager.isSoundOn());
        assertTrue(SoundManager.isMusicOn());
        assertEquals(2, main.menu_scene.difficulty);
        assertTrue(main.game_scene.show_aim_out_line);
        assertTrue(main.menu_scene.auto_rotation && main.guideShowed && main.guideVSOnlineShowed);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        main.setAimOutLineVisible(false);
        assertFalse(main.game_scene.show_aim_out_line);
        // With API_LEVEL at 8, setAutoRotation(true) gives plain landscape instead of sensor
        // landscape; the level is set back at once because it is static and shared.
        BaseActivity.API_LEVEL = 8;
        main.setAutoRotation(true);
        BaseActivity.API_LEVEL = 35;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

        SharedPreferences pref = main.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        main.setChipCount(5);
        // The chip count is stored under XP XORed with the hash of "chip": 5 is saved as 5 ^ hash,
        // while 0 is saved as a plain 0.
        assertEquals(5 ^ "chip".hashCode(), pref.getInt("XP", 0));
        assertEquals(5, main.getChipCount());
        main.setChipCount(0);
        assertEquals(0, pref.getInt("XP", 1));
        // A stored value that decodes to 10000000 reads back as 0 chips.
        pref.edit().putInt("XP", 10000000 ^ "chip".hashCode()).commit();
        assertEquals(0, main.getChipCount());

        // The free count defaults to 3, and a saved count is read by a fresh launch.
        assertEquals(3, main.loadCount());
        main.saveCount(10);
        assertEquals(10, launch().free_count);

        // The free-video flag starts unset and stays set once marked.
        assertFalse(main.IsTodayFreeVideoCollected());
        main.SetTodayFreeVideoCollected();
        assertTrue(main.IsTodayFreeVideoCollected());
    }

    @Test
    public void lifecycle() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.startGame(main.rule9);
        // A score of 1234 in a running game is recorded as the best score when the activity goes
        // away; destroy also clears Main.app and resets isPractice.
        main.game_scene.table.roundstate.playerScore[0] = 1234;
        controller.pause();
        assertTrue(main.game_scene.paused);
        RuleImplBase.isPractice = true;
        controller.stop().destroy();
        assertNull(Main.app);
        assertFalse(RuleImplBase.isPractice);

        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        assertEquals(1234, main.menu_scene.best_score);
        // A lower score leaves the best at 1234, and so does a 5000 score left in a game whose
        // round state is 4.
        main.menu_scene.saveScore(100);
        main.gotoScene(0);
        assertEquals(1234, main.menu_scene.best_score);
        main.startGame(main.rule9);
        main.game_scene.table.roundstate.playerScore[0] = 5000;
        main.game_scene.table.roundstate.state = 4;
        controller.pause().stop().destroy();
        assertEquals(1234, launch().menu_scene.best_score);
    }

    @Test
    public void handler() {
        Main main = launch();
        // showToast posts to the main handler, so the looper must run before the toast exists; id
        // 5 shows the given name as breaking.
        main.showToast(5, "Bob");
        idle(0);
        assertEquals("Bob is breaking", ShadowToast.getTextOfLatestToast());
        ItemManager.getInstance().updatePlayerInfo(0,
                PoolProto.CCPlayer.newBuilder().setName("Ann").build(), 0);
        // With a null name, id 12 uses the name of player 0 from ItemManager.
        main.showToast(12, null);
        idle(0);
        assertEquals("Ann left room, you win!", ShadowToast.getTextOfLatestToast());

        // The first rating call opens the store details page for the app's own package; once
        // checkActivities makes unresolved intents fail, the next call shows the fallback toast.
        main.ratingGame();
        idle(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.brivivio.billiards",
                shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main.getApplication()).checkActivities(true);
        main.ratingGame();
        idle(0);
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());

        // Nine ids are sent but only seven events appear, in this order, so two of the ids 0 to 8
        // log nothing.
        for (int i = 0; i <= 8; i++) {
            main.flurryLogEvent(i);
        }
        assertEquals(Arrays.asList("event enterstage1", "event enterstage2", "event enterstage3",
                "event entermatch", "event leaveingame", "event bonus", "event buttonshop"),
                logs("FlurryAgent"));

        // Reward-video readiness follows UnityAds, and showing a video logs a single message.
        assertFalse(main.isRewardVideoReady());
        UnityAds.setReady(true);
        assertTrue(main.isRewardVideoReady());
        main.ShowRewardVideoUnityAds();
        assertEquals(Arrays.asList("show video"), logs("UnityAds"));

        assertTrue(main.isNetworkAccess() && main.CheckNetworkAccess());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both the active and the mobile network info makes both network checks fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(main.isNetworkAccess() || main.CheckNetworkAccess());
    }
}
