/*
 * Starts the config, the sound engine, OpenFeint and the native engine in onCreate, then lays the
 * game view under a hidden ad banner. Java passes words to the engine through
 * GameSurfaceView.queueCommand. The engine's requests come back as Messages whose arg1 is the
 * command and arg2 its one argument. The handler runs them through onCommand on the main thread,
 * where dialogs, views and sounds may be touched. GameConfig must be loaded before anything reads
 * its settings, and it is written out again on every pause.
 */
package jp.co.pridera.ChainsawBunny;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import adnetwork.AdView;

import com.gx.ChainsawBunny.R;

import java.util.Locale;

/**
 * The launcher: starts the native engine and the services it asks for, shows the game view and
 * handles on the UI thread the messages that the frame loop sends.
 */
public class ChainsawBunnyActivity extends Activity {
	GameSurfaceView view = null;
	AdView adView = null;
	private ProgressDialog loadingDialog = null;

	/**
	 * Bound to the main looper, so messages posted from the frame loop's thread run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onCommand(msg.arg1, msg.arg2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ChainsawBunnyJni.setAssetManager(getAssets());
		GameConfig gameConfig = GameConfig.getInstance();
		// Must come before the next line, because the SE volume is read from the loaded settings,
		// and before load that field is still 0.
		gameConfig.load(this);
		GameEngine.getInstance().initialize(this, gameConfig.getSettings().getVolume());
		OpenFeintManager.getInstance().initialize(this);

		ChainsawBunnyJni.create(getApplicationInfo().sourceDir, true);
		// Japanese is chosen only when the device's default language is Japanese; any other
		// language, such as en under Locale.US, gets English.
		GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_SET_LANGUAGE,
			Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? ChainsawBunnyJni.LANGUAGE_JAPANESE : ChainsawBunnyJni.LANGUAGE_ENGLISH);
		if (gameConfig.getBilling().isSupported()) {
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_SUPPORT_BILLING);
		}

		FrameLayout layout = new FrameLayout(this);
		// The last argument is true only for a debuggable build.
		view = new GameSurfaceView(this, handler, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		layout.addView(view);
		// The banner starts GONE and is shown only on NATIVE_CMD_ADMOB_ON. Because it is added
		// after the game view with bottom gravity, the FrameLayout draws it over the bottom of
		// that view.
		adView = new AdView(this);
		adView.setVisibility(View.GONE);
		layout.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		// Saving on each pause keeps what changed in memory since the last save, even if the
		// process is ended while in the background.
		GameConfig.getInstance().save();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChainsawBunnyJni.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close the Activity: the key is consumed and passed on as EXIT_GAME, and
		// finish runs only when the engine answers NATIVE_CMD_TO_END.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_EXIT_GAME);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onCommand(int cmd, int arg) {
		OpenFeintManager openFeint = OpenFeintManager.getInstance();
		// Commands not listed fall to default and are ignored.
		switch (cmd) {
		case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_A:
			OpenFeintManager.openDashboard();
			break;
		case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_B:
			openFeint.showConnectDialog(this, openFeint.loggedIn, getString(R.string.openfeint_title), getString(R.string.openfeint_message));
			break;
		case ChainsawBunnyJni.NATIVE_CMD_OPEN_FEINT_SIGNAL_C:
			openFeint.unlockAchievement(String.valueOf(arg));
			break;
		// Only these three values submit a score; any other value falls to default.
		case 880867:
		case 887727:
		case 888827:
			// SIGNAL_D: the leaderboard id comes in arg1, the score in arg2.
			openFeint.submitScore(arg, String.valueOf(cmd));
			break;
		case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_START:
			loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
			break;
		case ChainsawBunnyJni.NATIVE_CMD_LOADINGDIALOG_END:
			// The null check makes an END without a START, or a second END, do nothing.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			break;
		case ChainsawBunnyJni.NATIVE_CMD_UNLOCKENDLESS_MSG:
			openFeint.showAlert(this, getString(R.string.unlock_endless));
			break;
		case ChainsawBunnyJni.NATIVE_CMD_GAMEOVER_MSG:
			// Any other arg shows no alert.
			if (arg == ChainsawBunnyJni.GAMEOVER_MSG_GOSHOP) {
				openFeint.showAlert(this, getString(R.string.gameover_goshop));
			}
			else if (arg == ChainsawBunnyJni.GAMEOVER_MSG_UPGRADE) {
				openFeint.showAlert(this, getString(R.string.gameover_upgrade));
			}
			else if (arg == ChainsawBunnyJni.GAMEOVER_MSG_BILLING) {
				openFeint.showAlert(this, getString(R.string.gameover_billing));
			}
			break;
		case ChainsawBunnyJni.NATIVE_CMD_ADMOB_ON:
			adView.setVisibility(View.VISIBLE);
			break;
		case ChainsawBunnyJni.NATIVE_CMD_ADMOB_OFF:
			adView.setVisibility(View.GONE);
			break;
		case ChainsawBunnyJni.NATIVE_CMD_SE_SET:
			GameEngine.getInstance().loadSe();
			break;
		case ChainsawBunnyJni.NATIVE_CMD_INIT_DATA:
			// Only the save data is cleared; the settings, including the id, the volume and the
			// purchased flag, are kept. Saving at once makes the reset survive a restart.
			GameConfig.getInstance().getSaveData().reset();
			GameConfig.getInstance().save();
			break;
		case ChainsawBunnyJni.NATIVE_CMD_TO_BILLING:
			// purchase answers the engine itself with BILLING_OK or BILLING_NG.
			GameConfig.getInstance().getBilling().purchase();
			break;
		case ChainsawBunnyJni.NATIVE_CMD_TO_END:
			finish();
			break;
		default:
			break;
		}
	}
}
