/*
 * Plays the game's sounds: one looping background track created on demand, and a SoundPool of
 * effects indexed by the engine's resId. initialize must come first, since loadSe and playBgm use
 * its context. loadSe must run before any playSe or stopSe, because those index soundIds and
 * streams, which start empty. Each effect keeps the stream ids it played so that stopSe can halt
 * them, and the SE volume scales every later play.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.gx.ChainsawBunny.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton for the background music (one looping MediaPlayer) and the sound effects (a SoundPool
 * of the R.array.se list, where the engine's resId is the index).
 */
public final class GameEngine {
	private static final int MAX_STREAMS = 8;

	private static GameEngine instance = null;

	private Context context = null;
	private int seVolume = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());

	MediaPlayer bgm = null;
	SoundPool soundPool = null;
	private int[] soundIds = new int[0];
	/** The stream ids played of each effect. */
	List[] streams = new List[0];

	public static GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}

	public void initialize(Context ctx, int volume) {
		context = ctx;
		seVolume = volume;
	}

	public void loadSe() {
		TypedArray list = context.getResources().obtainTypedArray(R.array.se);
		// A repeated NATIVE_CMD_SE_SET frees the old pool; its sound ids mean nothing to the new
		// one, so soundIds and streams are rebuilt too.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[list.length()];
		streams = new List[list.length()];
		for (int i = 0; i < soundIds.length; i++) {
			// The resource at index i of R.array.se becomes resId i.
			soundIds[i] = soundPool.load(context, list.getResourceId(i, 0), 1);
			streams[i] = new ArrayList();
		}
		list.recycle();
	}

	public void playBgm() {
		// The player is created once and reused. stopBgm sets it back to null, so the next play
		// makes a fresh player, since a stopped MediaPlayer cannot start again without being
		// prepared.
		if (bgm == null) {
			bgm = MediaPlayer.create(context, R.raw.bgm);
			bgm.setLooping(true);
		}
		bgm.start();
	}

	public void stopBgm() {
		if (bgm != null) {
			bgm.stop();
			bgm.release();
			bgm = null;
		}
	}

	/** volume is 0 to 1 before the SE volume; pan is 0 (left) to 1 (right), 0.5 the centre. */
	public void playSe(final int resId, final int loop, final int priority, final float volume, final float pan, int delay_ms) {
		// A delayed play reposts itself with delay 0 on the main looper, so the sound starts after
		// delay_ms and on the main thread.
		if (delay_ms > 0) {
			handler.postDelayed(new Runnable() {
				public void run() {
					playSe(resId, loop, priority, volume, pan, 0);
				}
			}, delay_ms);
			return;
		}
		// Example: volume 0.8, SE volume 100 and pan 0.5 give v = 0.8 and 0.4 on each side; pan 1
		// gives all of v to the right.
		float v = volume * seVolume / 100f;
		int streamId = soundPool.play(soundIds[resId], v * (1 - pan), v * pan, priority, loop, 1f);
		List list = streams[resId];
		list.add(Integer.valueOf(streamId));
		// Only the last MAX_STREAMS ids are kept; the oldest is dropped from the list without
		// being stopped.
		if (list.size() > MAX_STREAMS) {
			list.remove(0);
		}
	}

	public void stopSe(int resId) {
		for (Object streamId : streams[resId]) {
			soundPool.stop(((Integer) streamId).intValue());
		}
		streams[resId].clear();
	}

	public void stopAllSe() {
		for (int i = 0; i < streams.length; i++) {
			stopSe(i);
		}
	}

	public void setSeVolume(int volume) {
		// Only later plays use the new volume; streams already playing keep theirs.
		seVolume = volume;
	}
}
