/*
 * Runs the Activity under Robolectric and checks each command path end to end. Native words go
 * into ShadowChainsawBunnyJni's queue, a drawn frame hands them to the renderer, the main looper
 * runs the messages that get posted, and a second frame returns the words Java queued in answer.
 * ShadowChainsawBunnyJni also records the engine calls in calls, the time value each frame passed
 * in times and each frame's Java words in javaWords. The singletons GameConfig and GameEngine and
 * the static maps of the OpenFeint and AppStore classes stay in memory across restart, so a
 * restart checks only what the preferences hold.
 */
package jp.co.pridera.ChainsawBunny;

import static jp.co.pridera.ChainsawBunny.ChainsawBunnyJni.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import appstore.AppStore;

import com.gx.ChainsawBunny.R;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.ui.Dashboard;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drives the Activity and its renderer, with the engine stand-in in the native engine's place. */
@RunWith(RobolectricTestRunner.class)
public class ChainsawBunnyActivityTest {
	private ActivityController controller;
	private ChainsawBunnyActivity activity;
	private GLSurfaceView.Renderer renderer;
	private final List calls = ShadowChainsawBunnyJni.calls;

	@Before
	public void start() {
		// setup runs create, start and resume, so the words onCreate queued wait for the first
		// frame.
		controller = Robolectric.buildActivity(ChainsawBunnyActivity.class).setup();
		activity = (ChainsawBunnyActivity) controller.get();
		// The renderer is GLSurfaceView's private mRenderer field, read by reflection so that
		// frames can be drawn from the test thread.
		renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
	}

	/** Draws a frame and returns the Java words it passed. */
	private int[] frame() {
		renderer.onDrawFrame(null);
		List words = ShadowChainsawBunnyJni.javaWords;
		// The test relies on each draw adding one entry to javaWords, so the last entry belongs to
		// this frame.
		return (int[]) words.get(words.size() - 1);
	}

	/** Native words to the renderer, the UI thread's messages run, then the Java words answered. */
	private int[] send(int... words) {
		ShadowChainsawBunnyJni.queue(words);
		// This frame delivers the queued words, which post messages to the Activity's handler.
		// idle runs those messages, so only the second frame carries the answer queued while they
		// ran.
		frame();
		shadowOf(Looper.getMainLooper()).idle();
		return frame();
	}

	private int[] click(int which, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(which).performClick();
		// Idling runs whatever the click posted before the next frame reads the answer.
		shadowOf(Looper.getMainLooper()).idle();
		return frame();
	}

	private void restart() {
		// The full teardown makes onPause save the config, and start then builds a new Activity
		// whose onCreate reloads it.
		controller.pause().stop().destroy();
		start();
	}

	@Test
	public void startCreatesTheEngineAndPassesLanguageBackAndDestroy() {
		// Entry 0 is the engine's creation, with the APK path and true, as passed in onCreate.
		assertEquals("create " + activity.getApplicationInfo().sourceDir + " true", calls.get(0));
		// Robolectric's default locale is English and AppStore reports billing as supported, so
		// all three onCreate words arrive on the first frame.
		assertArrayEquals(new int[] {JAVA_CMD_SET_LANGUAGE, LANGUAGE_ENGLISH, JAVA_CMD_SUPPORT_BILLING}, frame());
		assertTrue(activity.view.isShown());
		// Back is consumed and reaches the engine only as EXIT_GAME on the next frame.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertArrayEquals(new int[] {JAVA_CMD_EXIT_GAME}, frame());
		controller.pause().stop().destroy();
		assertEquals("destroy", calls.get(calls.size() - 1));

		// The locale must be set before start, since onCreate reads it; it is reset at once so
		// that later tests see English.
		Locale.setDefault(Locale.JAPAN);
		start();
		Locale.setDefault(Locale.US);
		assertEquals(LANGUAGE_JAPANESE, frame()[1]);
	}

	@Test
	public void frameLoopPassesSurfaceClampedTimeAndQueuedWordsInOrder() throws Exception {
		frame();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		// Entry 0 of calls is create and a frame adds nothing to calls, so entries 1 and 2 are the
		// two surface calls.
		assertEquals("[surfaceCreated, surfaceChanged 480 800]", calls.subList(1, 3).toString());
		GameSurfaceView.queueCommand(7, 1);
		GameSurfaceView.queueCommand(6, 80);
		// Both commands come in one frame, flattened in the order they were queued.
		assertArrayEquals(new int[] {7, 1, 6, 80}, frame());
		// times entry 1 is the first frame after the surface exists and is 0. After a 120 ms pause
		// the next entry is 0.05, so the time passed is capped at 0.05 s.
		assertEquals(0f, (Float) ShadowChainsawBunnyJni.times.get(1), 0f);
		Thread.sleep(120);
		frame();
		assertEquals(0.05f, (Float) ShadowChainsawBunnyJni.times.get(2), 0f);
	}

	@Test
	public void touchesDoubleTapAndLongPressReachTheEngine() {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		props[0].id = 2;
		props[1].id = 5;
		coords[0].x = 10; coords[0].y = 20; coords[1].x = 30; coords[1].y = 40;
		long t = SystemClock.uptimeMillis();
		// A second pointer goes down, with action index 1 shifted into the action. The engine gets
		// the masked action 5 (ACTION_POINTER_DOWN), the pointer count 2, the x and y of each
		// pointer in turn, and the ids 2 and 5.
		activity.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("touch 5 2 [10.0, 20.0, 30.0, 40.0] [2, 5]", calls.get(1));

		for (int i = 0; i < 4; i++) {
			// Down, up, down, up, 50 ms apart at one point, make a double tap.
			activity.view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 200, 0));
		}
		assertTrue(calls.contains("doubleTap 100.0 200.0"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		t = SystemClock.uptimeMillis();
		activity.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
		// A down with no up, held for a second, is what reports the long press at its coordinates.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("longPress 50.0 60.0", calls.get(calls.size() - 1));
	}

	@Test
	public void loadFromAssetsGivesTheBytesOrNull() {
		// The asset test.dat holds the text chainsaw; a missing asset gives null, not an
		// exception.
		assertEquals("chainsaw", new String(ChainsawBunnyJni.loadFromAssets("test.dat")));
		assertNull(ChainsawBunnyJni.loadFromAssets("missing.dat"));
	}

	@Test
	public void soundEffectsAndMusicFollowTheEngine() {
		// Without media info for its data source, ShadowMediaPlayer will not create the bgm
		// player.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		GameEngine engine = GameEngine.getInstance();
		send(NATIVE_CMD_SE_SET);
		ShadowSoundPool pool = shadowOf(engine.soundPool);
		// The words of each play are resId, loop, priority, volume, pan and delay. Volume 80 and
		// pan 50 give 0.4 on each side, which is 0.8 split at pan 0.5 with SE volume 100. Volume
		// 100 and pan 100 put all of 1.0 on the right.
		send(NATIVE_CMD_SE_PLAY, 0, 0, 1, 80, 50, 0, NATIVE_CMD_SE_PLAY, 1, 0, 1, 100, 100, 0);
		ShadowSoundPool.Playback played = pool.getResourcePlaybacks(R.raw.se_0).get(0);
		assertEquals(0.4f, played.leftVolume, 1e-6f);
		assertEquals(0.4f, played.rightVolume, 1e-6f);
		assertEquals(1f, pool.getResourcePlaybacks(R.raw.se_1).get(0).rightVolume, 1e-6f);

		// A 300 ms delay plays nothing until the main looper is advanced by 300 ms.
		send(NATIVE_CMD_SE_PLAY, 2, 0, 1, 100, 50, 300);
		assertFalse(pool.wasResourcePlayed(R.raw.se_2));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(pool.wasResourcePlayed(R.raw.se_2));

		// Stopping effect 0 empties only its own list.
		send(NATIVE_CMD_SE_STOP, 0);
		assertTrue(engine.streams[0].isEmpty());
		assertFalse(engine.streams[1].isEmpty());
		send(NATIVE_CMD_SE_STOP_ALL);
		assertTrue(engine.streams[1].isEmpty() && engine.streams[2].isEmpty());

		send(NATIVE_CMD_BGM_PLAY);
		assertTrue(engine.bgm.isPlaying());
		send(NATIVE_CMD_BGM_STOP);
		assertNull(engine.bgm);
	}

	@Test
	public void saveDataAndVolumeSurviveRestartAndInitDataResets() {
		int id = GameConfig.getInstance().getSettings().getId();
		assertNotEquals(0, id);
		// Seven fixed words come first, then the ten values 0 to 9.
		send(NATIVE_CMD_SET_DATA, 5, 3, 1200, 4, 9, 6, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		send(NATIVE_CMD_SE_SET_VOLUME, 40);
		// Adds one to gameplayCount, which reaches the preferences through the save in restart's
		// onPause.
		send(NATIVE_CMD_IS_GAMEPLAY);
		restart();
		assertEquals(1, activity.getSharedPreferences("ChainsawBunny", Context.MODE_PRIVATE).getInt("gameplayCount", 0));
		// GET_DATA answers with SEND_DATA, the install id and the same fields in a different order
		// than SET_DATA took them, then the ten values. If that order changes, both arrays must
		// change together.
		assertArrayEquals(new int[] {JAVA_CMD_SEND_DATA, id, 1200, 6, 4, 3, 5, 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, send(NATIVE_CMD_GET_DATA));
		assertArrayEquals(new int[] {JAVA_CMD_VOLUME, 40}, send(NATIVE_CMD_SE_GET_VOLUME));

		send(NATIVE_CMD_INIT_DATA);
		restart();
		// INIT_DATA zeroed every field except the id, and they stay zero after a restart.
		assertArrayEquals(new int[] {JAVA_CMD_SEND_DATA, id, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, send(NATIVE_CMD_GET_DATA));
	}

	@Test
	public void purchaseComesOnlyFromTheStore() {
		// AppStore starts with nothing owned and no purchase paid, so both answers are NG.
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_NG}, send(NATIVE_CMD_GET_PURCHASED));
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_NG}, send(NATIVE_CMD_TO_BILLING));
		AppStore.setOwned(Billing.PRODUCT_ID, true);
		// update sets the purchased flag and clears it again to match the store.
		GameConfig.getInstance().getBilling().update();
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_OK}, send(NATIVE_CMD_GET_PURCHASED));
		AppStore.setOwned(Billing.PRODUCT_ID, false);
		GameConfig.getInstance().getBilling().update();
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_NG}, send(NATIVE_CMD_GET_PURCHASED));

		AppStore.setPaying(true);
		// A paid purchase sets and saves the flag.
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_OK}, send(NATIVE_CMD_TO_BILLING));
		AppStore.setPaying(false);
		AppStore.setOwned(Billing.PRODUCT_ID, false);
		// onCreate never calls update, so after the restart the saved flag still answers OK, even
		// though the store no longer owns the product.
		restart();
		assertArrayEquals(new int[] {JAVA_CMD_BILLING_OK}, send(NATIVE_CMD_GET_PURCHASED));
		// Purchased but not yet used answers NOBILLINGORUSE; USE_BILLING changes the answer to
		// BILLINGUSE.
		assertArrayEquals(new int[] {JAVA_CMD_NOBILLINGORUSE}, send(NATIVE_CMD_GET_PURCHASED_ANDUSE));
		send(NATIVE_CMD_USE_BILLING);
		assertArrayEquals(new int[] {JAVA_CMD_BILLINGUSE}, send(NATIVE_CMD_GET_PURCHASED_ANDUSE));
	}

	@Test
	public void openFeintDashboardAchievementAndScore() {
		int opened = Dashboard.opened;
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_A);
		assertEquals(opened + 1, Dashboard.opened);
		Achievement.add("101");
		// The achievement id is the argument as a decimal string.
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_C, 101);
		assertEquals(Boolean.TRUE, Achievement.unlocked.get("101"));
		// Only the leaderboard named by the signal's first word gets the score.
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_D, 887727, 5000);
		assertEquals(5000L, Leaderboard.best.get("887727"));
		assertNull(Leaderboard.best.get("880867"));
	}

	@Test
	public void connectDialogLogsInSyncsAchievementsOrSaysWhy() {
		OpenFeint.logoutUser();
		Achievement.add("a0");
		Achievement.add("a1");
		Achievement.add("a2");
		// Word six is the achievement mask 5, bits 0 and 2, so after login a0 and a2 are unlocked
		// and a1 is not.
		send(NATIVE_CMD_SET_DATA, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_B);
		// With the network up, OK on the connect prompt logs in, shows the connect toast and ends
		// the dialog.
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG}, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.openfeint_message)));
		assertTrue(OpenFeint.isUserLoggedIn());
		assertEquals(activity.getString(R.string.connect), ShadowToast.getTextOfLatestToast());
		assertEquals(Boolean.TRUE, Achievement.unlocked.get("a0"));
		assertEquals(Boolean.FALSE, Achievement.unlocked.get("a1"));
		assertEquals(Boolean.TRUE, Achievement.unlocked.get("a2"));

		// Declining the prompt answers nothing by itself and opens prease_connect, whose OK ends
		// the dialog.
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_B);
		assertEquals(0, click(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.openfeint_message)).length);
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG}, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.prease_connect)));

		OpenFeint.logoutUser();
		// With no active network, OK ends the prompt and starts a new dialog instead of logging
		// in. openfeint_cannot_connected and then prease_netconnect follow.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(NATIVE_CMD_OPEN_FEINT_SIGNAL_B);
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG, JAVA_CMD_START_DIALOG}, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.openfeint_message)));
		assertFalse(OpenFeint.isUserLoggedIn());
		assertEquals(0, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.openfeint_cannot_connected)).length);
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG}, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.prease_netconnect)));
	}

	@Test
	public void messagesLoadingDialogAdBannerAndEnd() {
		send(NATIVE_CMD_LOADINGDIALOG_START);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		send(NATIVE_CMD_LOADINGDIALOG_END);
		assertFalse(loading.isShowing());

		send(NATIVE_CMD_UNLOCKENDLESS_MSG);
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG}, click(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.unlock_endless)));
		int[] modes = {GAMEOVER_MSG_GOSHOP, GAMEOVER_MSG_UPGRADE, GAMEOVER_MSG_BILLING};
		int[] texts = {R.string.gameover_goshop, R.string.gameover_upgrade, R.string.gameover_billing};
		for (int i = 0; i < 3; i++) {
			send(NATIVE_CMD_GAMEOVER_MSG, modes[i]);
			assertEquals(activity.getString(texts[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// Cancelling the last alert ends the dialog, just as its OK button does.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {JAVA_CMD_END_DIALOG}, frame());

		send(NATIVE_CMD_ADMOB_ON);
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		send(NATIVE_CMD_ADMOB_OFF);
		assertEquals(View.GONE, activity.adView.getVisibility());

		send(NATIVE_CMD_TO_END);
		// Ending records a dispose call on the engine and finishes the Activity.
		assertTrue(calls.contains("dispose"));
		assertTrue(activity.isFinishing());
	}
}
