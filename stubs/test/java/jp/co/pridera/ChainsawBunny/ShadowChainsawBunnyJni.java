package jp.co.pridera.ChainsawBunny;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine "chainsawbunny", which is outside this project: a Robolectric
 * shadow of ChainsawBunnyJni that records what it is called with and, on the next frame, returns the
 * native command words queued on it. No game logic. create() starts a new record.
 */
@Implements(ChainsawBunnyJni.class)
public class ShadowChainsawBunnyJni {
	/** One line per call, e.g. "create /app.apk true" or "touch 5 2 [1.0, 2.0, 3.0, 4.0] [0, 1]". */
	public static final List calls = new ArrayList();
	/** The Java command words and the time step passed by each frame. */
	public static final List javaWords = new ArrayList();
	public static final List times = new ArrayList();
	private static int[] nativeWords = null;

	public static void queue(int... words) {
		nativeWords = words;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void create(String strAssets, boolean bGL10) {
		calls.clear();
		javaWords.clear();
		times.clear();
		nativeWords = null;
		calls.add("create " + strAssets + " " + bGL10);
	}

	@Implementation
	protected static void destroy() {
		calls.add("destroy");
	}

	@Implementation
	protected static void onSurfaceCreated(GL10 gl, EGLConfig config) {
		calls.add("surfaceCreated");
	}

	@Implementation
	protected static void onSurfaceChanged(GL10 gl, int width, int height) {
		calls.add("surfaceChanged " + width + " " + height);
	}

	@Implementation
	protected static int[] onDrawFrame(GL10 gl, float time, int[] androidCmds) {
		times.add(time);
		javaWords.add(androidCmds);
		int[] result = nativeWords;
		nativeWords = null;
		return result;
	}

	@Implementation
	protected static void dispose(GL10 gl) {
		calls.add("dispose");
	}

	@Implementation
	protected static void onTouch(int type, int cnt, float[] pos, int[] id) {
		calls.add("touch " + type + " " + cnt + " " + Arrays.toString(pos) + " " + Arrays.toString(id));
	}

	@Implementation
	protected static void onDoubleTap(float x, float y) {
		calls.add("doubleTap " + x + " " + y);
	}

	@Implementation
	protected static void onLongPress(float x, float y) {
		calls.add("longPress " + x + " " + y);
	}
}
