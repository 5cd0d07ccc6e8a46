/*
 * Declares the entry points into the native "chainsawbunny" library for lifecycle, GL rendering
 * and input, plus the int codes the two sides exchange once per frame. Native code returns a flat
 * int stream of NATIVE_CMD codes, each followed by its arguments, from onDrawFrame. It receives
 * JAVA_CMD codes in that call's androidCmds array. The static initializer loads the library when
 * the class is initialized, so every native method can be called once the class is loaded. The
 * loadFromAssets helper reads a whole asset through the AssetManager stored by setAssetManager.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ChainsawBunnyJni {
	public static native void create(String strAssets, boolean bGL10);
	public static native void destroy();

	public static native void onSurfaceCreated(GL10 gl, EGLConfig config);
	public static native void onSurfaceChanged(GL10 gl, int width, int height);
	/**
	 * time is the delta in seconds since the previous frame. androidCmds holds every command
	 * queued since then, concatenated. The returned array, or null, is decoded by GameSurfaceView.
	 */
	public static native int[] onDrawFrame(GL10 gl, float time, int[] androidCmds);
	public static native void dispose(GL10 gl);

	/**
	 * type is MotionEvent's masked action. pos holds cnt x, y pairs, and id holds cnt pointer ids
	 * in the same order.
	 */
	public static native void onTouch(int type, int cnt, float[] pos, int[] id);

	public static native void onDoubleTap(float x, float y);
	public static native void onLongPress(float x, float y);

	/**
	 * Must be set by setAssetManager before loadFromAssets runs, since open is called on it
	 * without a null check, and only IOException is caught there.
	 */
	private static AssetManager sAssetManager = null;

	public static void setAssetManager(AssetManager am)
	{
		sAssetManager = am;
	}

	/**
	 * Sizes the buffer from available() and reads it in one read call. Returns null when the asset
	 * can't be opened, because the IOException is caught and only logged.
	 */
	public static byte[] loadFromAssets(String filename)
	{
		byte[] buff = null;
		DataInputStream dis = null;
		try {
			try {
				InputStream is = sAssetManager.open(filename);
				int size = is.available();

				buff = new byte[size];
				dis = new DataInputStream(is);
				dis.read(buff, 0, size);
			}
			finally {
				if (dis != null) {
					dis.close();
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return buff;
	}

	//CMD
	static final int NATIVE_CMD_NULL = 0;
	/**
	 * NATIVE codes that carry arguments: C takes one, D takes two, GAMEOVER_MSG one, SE_PLAY six,
	 * SE_STOP one, SE_SET_VOLUME one, SET_DATA six plus the save data length.
	 */
	static final int NATIVE_CMD_OPEN_FEINT_SIGNAL_A	= 1;
	static final int NATIVE_CMD_OPEN_FEINT_SIGNAL_B	= 2;
	static final int NATIVE_CMD_OPEN_FEINT_SIGNAL_C	= 3;
	static final int NATIVE_CMD_OPEN_FEINT_SIGNAL_D	= 4;

	static final int NATIVE_CMD_TO_END = 48;
	static final int NATIVE_CMD_LOADINGDIALOG_START = 49;
	static final int NATIVE_CMD_LOADINGDIALOG_END = 50;

	static final int NATIVE_CMD_ADMOB_ON = 51;
	static final int NATIVE_CMD_ADMOB_OFF = 52;
	static final int NATIVE_CMD_UNLOCKENDLESS_MSG = 53;
	static final int NATIVE_CMD_GAMEOVER_MSG = 54;
	static final int NATIVE_CMD_GET_PURCHASED = 55;

	static final int NATIVE_CMD_TO_BILLING = 56;
	static final int NATIVE_CMD_GET_PURCHASED_ANDUSE = 57;
	static final int NATIVE_CMD_USE_BILLING = 58;

	static final int NATIVE_CMD_BGM_PLAY = 22;
	static final int NATIVE_CMD_BGM_STOP = 23;

	static final int NATIVE_CMD_SE_PLAY = 16;
	static final int NATIVE_CMD_SE_STOP = 17;
	static final int NATIVE_CMD_SE_STOP_ALL = 18;
	static final int NATIVE_CMD_SE_SET_VOLUME = 19;
	static final int NATIVE_CMD_SE_GET_VOLUME = 20;
	static final int NATIVE_CMD_SE_SET = 21;

	static final int NATIVE_CMD_GET_DATA = 32;
	static final int NATIVE_CMD_SET_DATA = 33;
	static final int NATIVE_CMD_INIT_DATA = 34;
	static final int NATIVE_CMD_IS_GAMEPLAY = 35;


	//MODE
	static final int GAMEOVER_MSG_GOSHOP = 1;
	static final int GAMEOVER_MSG_UPGRADE = 2;
	static final int GAMEOVER_MSG_BILLING = 3;


	//CMD
	static final int JAVA_CMD_NULL = 0;
	/**
	 * Sent to native through GameSurfaceView.queueCommand. VOLUME is followed by the volume, and
	 * SEND_DATA by an id, six save fields and the save values.
	 */
	static final int JAVA_CMD_EXIT_GAME = 1;
	static final int JAVA_CMD_START_DIALOG = 2;
	static final int JAVA_CMD_END_DIALOG = 3;
	static final int JAVA_CMD_SEND_DATA = 4;

	static final int JAVA_CMD_GO_OPENING = 5;
	static final int JAVA_CMD_VOLUME = 6;
	static final int JAVA_CMD_SET_LANGUAGE = 7;

	static final int JAVA_CMD_SUPPORT_BILLING = 8;
	static final int JAVA_CMD_BILLINGUSE = 9;
	static final int JAVA_CMD_NOBILLINGORUSE = 10;

	static final int JAVA_CMD_BILLING_OK = 11;
	static final int JAVA_CMD_BILLING_NG = 12;

	static final int LANGUAGE_ENGLISH = 0;
	static final int LANGUAGE_JAPANESE = 1;

	static
	{
		// Runs once, before any native method in this class can be called.
		System.loadLibrary("chainsawbunny");
	}
}
