/*
 * Hosts the native game in a GLSurfaceView and carries commands both ways between Java and native
 * code. Each frame, FrameRenderer concatenates the queued Java commands and passes them to native
 * with the clamped frame delta. It then walks the returned int stream, handling each command
 * itself through GameEngine or GameConfig, forwarding it to the Handler as a Message, or queueing
 * a reply. Replies and other Java-side commands go through the static queueCommand into
 * pendingCommands, which the next frame drains, so native always sees an answer one frame later.
 * Touches and gestures are passed to native directly as they arrive.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameSurfaceView extends GLSurfaceView {
	private static final class FrameRenderer implements GLSurfaceView.Renderer {

		/**
		 * Wall-clock seconds of the previous frame. 0 means the next frame gets a delta of 0, and
		 * both surface callbacks reset it to that.
		 */
		private double lastFrameTime = 0;
		private final float maxFrameDelta = 0.05f; // 20FPS以下にはしない

		private Handler handler = null;
		/**
		 * Counts frames toward a 300-frame FPS sample that starts at fpsStartTime.
		 */
		private int frameCount = 0;
		private double fpsStartTime = 0;
		private final boolean debugLog;
		/**
		 * Set once TO_END is handled. After that, onDrawFrame returns at once and native is never
		 * called again.
		 */
		private boolean ended = false;

		public FrameRenderer(Handler handler, boolean debugLog) {
			this.handler = handler;
			this.debugLog = debugLog;
		}

		@Override
		public final void onDrawFrame(GL10 gl) {
			if (ended) return;

			double thisFrameTime = System.currentTimeMillis() / 1000.0;

			if (frameCount == 0) {
				fpsStartTime = thisFrameTime;
			}

			float deltaTime;

			if (lastFrameTime == 0) { // 最初のフレーム
				deltaTime = 0;
			}
			else {
				// Example: frames at 10.000 s and 10.200 s give 0.2, which is clamped to 0.05.
				deltaTime = (float)(thisFrameTime - lastFrameTime);
				if (maxFrameDelta < deltaTime) { // 時間が長いときは大目に見る
					deltaTime = maxFrameDelta;
				}
			}

			lastFrameTime = thisFrameTime;

			int totalArraySize = 0;

			// 配列をひとまとめにする。
			for (int i = 0; i < pendingCommands.size(); ++i) {
				int[] thisArray = (int[]) pendingCommands.get(i);
				totalArraySize += thisArray.length;
			}

			int[] commands = new int[totalArraySize];
			// Fills from the end backwards, which keeps the queue order. For example, queued [11]
			// then [6, 80] gives a total of 3: [6, 80] is copied at 1, then [11] at 0, giving {11,
			// 6, 80}.
			int position = totalArraySize;
			for (int i = pendingCommands.size(); i > 0; --i) {
				int[] thisArray = (int[]) pendingCommands.get(i - 1);
				position -= thisArray.length;
				System.arraycopy(thisArray, 0, commands, position, thisArray.length);
			}

			// Cleared after copying, so each queued command is sent to native in exactly one
			// frame.
			pendingCommands.clear();

			int[] result = ChainsawBunnyJni.onDrawFrame(gl,deltaTime,commands);
			if (result != null) {

				// Each case advances pos past its own arguments, so a case that reads a different
				// count than native wrote shifts every later command.
				for (int pos = 0; pos < result.length; ) {
					Message message = new Message();
					int cmd = result[pos++];
					switch (cmd) {
					// Zero codes take no arguments and are skipped.
					case ChainsawBunnyJni.NATIVE_CMD_NULL:
						break;
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_A:
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_B:
						message.arg1 = cmd;
						handler.sendMessage(message);
						break;
					// C carries one argument, which is forwarded in arg2.
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_C:
						{
							message.arg1 = cmd;
							message.arg2 = result[pos++];
							handler.sendMessage(message);
						}
						break;
					// For D, arg1 holds the leaderboard id itself, not the command code. Only the
					// three listed ids are forwarded, with the next value in arg2.
					case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_D:
						{
							int leaderboardId = result[pos++];
							if (leaderboardId != 880867 &&
								leaderboardId != 887727 &&
								leaderboardId != 888827)
							{
								assert(false);
							}
							else
							{
								message.arg1 = leaderboardId;
								message.arg2 = result[pos++];
								handler.sendMessage(message);							
							}
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_TO_END:
						{
							if (debugLog) {
								Log.i ("ChainsawBunny", "RECIEVE END CMD");
								}
							// Releases native GL resources on the GL thread with the current gl.
							// Later commands in the same result are still decoded.
							ChainsawBunnyJni.dispose(gl);
							ended = true;
						}
						// the end command is also passed on to the handler
					case ChainsawBunnyJni.NATIVE_CMD_ADMOB_ON:
					case ChainsawBunnyJni.NATIVE_CMD_ADMOB_OFF:
					case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_START:
					case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_END:
					case ChainsawBunnyJni.NATIVE_CMD_UNLOCKENDLESS_MSG:
						message.arg1 = cmd;
						handler.sendMessage(message);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_SET:
						message.arg1 = cmd;
						handler.sendMessage(message);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_INIT_DATA:
						message.arg1 = cmd;
						handler.sendMessage(message);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_GAMEOVER_MSG:
						message.arg1 = cmd;
						message.arg2 = result[pos++];
						handler.sendMessage(message);
						break;
					// Answered here on the GL thread by queueing BILLING_OK or BILLING_NG, which
					// native reads on the next frame.
					case ChainsawBunnyJni.NATIVE_CMD_GET_PURCHASED:
						if (GameConfig.getInstance().getSettings().isPurchased()) {
							queueCommand (ChainsawBunnyJni.JAVA_CMD_BILLING_OK);
							}
						else {
							queueCommand (ChainsawBunnyJni.JAVA_CMD_BILLING_NG);
							}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_TO_BILLING:
						message.arg1 = cmd;
						handler.sendMessage(message);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_GET_PURCHASED_ANDUSE:
						{
							GameConfig gameConfig = GameConfig.getInstance();
							if (gameConfig.getSettings().isPurchased() && gameConfig.getSaveData().isUseBilling()) {
								// BILLINGUSE is sent only when the item is purchased and the save
								// data's use flag is set. Any other case gets NOBILLINGORUSE.
								queueCommand (ChainsawBunnyJni.JAVA_CMD_BILLINGUSE);
								}
							else {
								queueCommand (ChainsawBunnyJni.JAVA_CMD_NOBILLINGORUSE);
								}
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_USE_BILLING:
						GameConfig.getInstance().getSaveData().setUseBilling(true);
						break;
					case ChainsawBunnyJni.NATIVE_CMD_BGM_PLAY:
						GameEngine.getInstance().playBgm();

						break;
					case ChainsawBunnyJni.NATIVE_CMD_BGM_STOP:
						GameEngine.getInstance().stopBgm();
						break;
					// Six arguments. Volume and pan arrive in hundredths: a volume of 80 becomes
					// 0.8f, and a pan of -50 becomes -0.5f.
					case ChainsawBunnyJni.NATIVE_CMD_SE_PLAY:
						{
							int resId = result[pos++];
							int loop = result[pos++];
							int priority = result[pos++];
							int volume = result[pos++];
							int pan = result[pos++];
							int delay_ms = result[pos++];

							GameEngine.getInstance().playSe(resId, loop, priority,
								volume / 100f, pan / 100f, delay_ms);		
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_STOP:
						{
							int resId = result[pos++];
							GameEngine.getInstance().stopSe(resId);
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_STOP_ALL:
						GameEngine.getInstance().stopAllSe();
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_SET_VOLUME:
						{
							int volume = result[pos++];
							// Stored in the settings as well as applied to the engine, so a later
							// SE_GET_VOLUME returns it.
							GameConfig.getInstance().getSettings().setVolume(volume);
							GameEngine.getInstance().setSeVolume(volume);
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SE_GET_VOLUME:
						// Replies with the pair [VOLUME, volume].
						queueCommand(ChainsawBunnyJni.JAVA_CMD_VOLUME, GameConfig.getInstance().getSettings().getVolume());
						break;
					case ChainsawBunnyJni.NATIVE_CMD_GET_DATA:
						{
							GameConfig.SaveData saveData = GameConfig.getInstance().getSaveData();
							// One reply array: the code, the id, six save fields, then every
							// value. With a dataLength of 10, that is 18 ints.
							int buf[] = new int[2 + 6 + saveData.dataLength];

							buf[0] = ChainsawBunnyJni.JAVA_CMD_SEND_DATA;
							buf[1] = GameConfig.getInstance().getSettings().getId();

							buf[2] = saveData.getCoins();
							buf[3] = saveData.getAchievements();
							buf[4] = saveData.getStage();
							buf[5] = saveData.getLife();
							buf[6] = saveData.getLevel();
							buf[7] = saveData.getFlags();
							System.arraycopy(saveData.getValues(), 0, buf, 8, saveData.dataLength);

							queueCommand(buf);
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_SET_DATA:
						{
							GameConfig.SaveData saveData = GameConfig.getInstance().getSaveData();
							// Reads in this order: level, life, coins, stage, flags, achievements,
							// then the values. This is not the order GET_DATA sends, and it must
							// match the native writer.
							saveData.setLevel(result[pos++ ]);
							saveData.setLife(result[pos++ ]);
							saveData.setCoins(result[pos++ ]);
							saveData.setStage(result[pos++ ]);
							saveData.setFlags(result[pos++ ]);
							saveData.setAchievements(result[pos++ ]);

							// Reads dataLength more ints, so SET_DATA uses 6 + dataLength
							// arguments in all.
							for (int i = 0; i < saveData.dataLength; i++) {
								saveData.setValue(i, result[pos++ ]);
							}
						}
						break;
					case ChainsawBunnyJni.NATIVE_CMD_IS_GAMEPLAY:
						GameConfig.getInstance().getSettings().markGameplay();
						break;
					default:
						break;
					}
				}
			}

			frameCount ++;
			if (frameCount == 300) {
				frameCount = 0;
				// Example: 300 frames over 10 s logs 30 fps.
				if (debugLog) Log.i ("ChainsawBunny", "fps = " + (300.0 / (thisFrameTime - fpsStartTime)));
			}
		}

		@Override
		public final void onSurfaceChanged(GL10 gl, int width, int height) {
			// Keeps the gap before a resize or recreation out of the next delta.
			lastFrameTime = 0;
			ChainsawBunnyJni.onSurfaceChanged(gl, width, height);
		}

		@Override
		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
			lastFrameTime = 0;
			ChainsawBunnyJni.onSurfaceCreated(gl, config);
		}
	}

	public GameSurfaceView(Context context, Handler handler, boolean debugLog) {
		super(context);

		// RGB565 with a 16-bit depth buffer and no alpha or stencil. GLSurfaceView requires the
		// chooser to be set before setRenderer.
		setEGLConfigChooser(5, 6, 5, 0, 16, 0); //16bit
		setRenderer(new FrameRenderer(handler, debugLog));

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				ChainsawBunnyJni.onDoubleTap(e.getX(), e.getY());
				// Returning true marks the double tap as consumed.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				ChainsawBunnyJni.onLongPress(e.getX(), e.getY());
			}
		});
	}

	private final GestureDetector gestureDetector;

	/**
	 * Passes every touch to native: the masked action, the pointer count, the positions as x, y
	 * pairs and the ids, both in pointer order.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, but the raw touch is still sent to native, so
		// native gets both the gesture callbacks and the touches.
		gestureDetector.onTouchEvent(event);

		int cnt = event.getPointerCount();
		// With two pointers, pos is {x0, y0, x1, y1}.
		float[] pos = new float[cnt * 2];
		int[] id = new int[cnt];
		for (int i = 0; i < cnt; i++) {
			pos[i * 2] = event.getX(i);
			pos[i * 2 + 1] = event.getY(i);
			id[i] = event.getPointerId(i);
		}
		ChainsawBunnyJni.onTouch(event.getActionMasked(), cnt, pos, id);
		// Returning true keeps the view receiving the rest of the touch sequence.
		return true;
	}

	/**
	 * Stores the array without copying it. It is concatenated into the next frame's command array
	 * in call order.
	 */
	public static void queueCommand(int ... commands) {
		pendingCommands.add(commands);
	}

	/**
	 * Static, so every view and both the UI-side callers and the renderer share one queue.
	 */
	private static List pendingCommands = new ArrayList();
}
