/*
 * Wraps the OpenFeint library in one lazily created instance. It covers setup without login, login
 * when the network is up, the dashboard, score and achievement submission, and cloud storage. Its
 * alert dialogs tell native code when a dialog ends by queueing JAVA_CMD_END_DIALOG through
 * GameSurfaceView.queueCommand, and JAVA_CMD_START_DIALOG when a follow-up dialog starts.
 * initialize has to run before the calls that rely on OpenFeint being set up. loadAchievements
 * fills the achievement list, which unlockEarnedAchievements then matches against a bitmask from
 * the save data. The success and failure callbacks for scores and cloud storage have empty bodies.
 */
package jp.co.pridera.ChainsawBunny;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.gx.ChainsawBunny.R;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CloudStorage;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;
import java.util.List;

public final class OpenFeintManager {
	/**
	 * Set only in initialize, from OpenFeint's state right after setup.
	 */
	boolean 	loggedIn;

	private static final String productName = "ChainsawBunny";

	/**
	 * Passed with productName to OpenFeintSettings in initialize.
	 */
	private static final String productKey = "YOUR_OPENFEINT_PRODUCT_KEY";
	private static final String productSecret = "YOUR_OPENFEINT_PRODUCT_SECRET";
	private static final String appId = "YOUR_OPENFEINT_APP_ID";

	/**
	 * Null until loadAchievements succeeds. unlockEarnedAchievements reads it without a null
	 * check, so it is only called from that success callback.
	 */
	List achievements = null;
	/**
	 * Replaced only when the listing is non-empty. An empty listing keeps the previous value.
	 */
	List cloudFiles = null;	

	private Context context = null;
	
 	private static OpenFeintManager instance = null;

	public static OpenFeintManager getInstance() {
		if (instance == null) {
			instance = new OpenFeintManager();
		}
		return instance;
	}


	//　　※　ダイアログ　※　//
	void showAlert(Context con, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setMessage(message);
		builder.setPositiveButton(con.getResources().getString(R.string.yes), new AlertClickListener());
		builder.setOnCancelListener(new AlertCancelListener());
		builder.create();
		builder.show();
	}

	private static class AlertClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
		}
	} 

	private static class AlertCancelListener implements DialogInterface.OnCancelListener {
		public void onCancel(DialogInterface dialog) {
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
		}
	}

	/**
	 * Confirming or cancelling opens a second alert asking for a network connection. END_DIALOG is
	 * queued only when that second alert closes.
	 */
	private void showAlertWithTitle(final Context con, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(con.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showAlert(con, con.getResources().getString(R.string.prease_netconnect));
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				showAlert(con, con.getResources().getString(R.string.prease_netconnect));
			}
		});
		builder.create();
		builder.show();
	}

	//　　※　CLOUD　※　//
	private void saveToCloud(String key, byte[] data) {
		CloudStorage.save(key, data, new CloudStorage.SaveCB() {
			public void onSuccess() {
				
			}

			public void onFailure(String exceptionMessage) {
				
			}
		});
	}

	private void loadFromCloud(String key) {
		CloudStorage.load(key, new CloudStorage.LoadCB() {
			public void onSuccess(byte[] payload) {
				
			}

			public void onFailure(String exceptionMessage) {
				
			}
		});
	}


	//　　※　フェイントログイン　※　//
	public static boolean login() {
		boolean canLogin = false;
		
		if (OpenFeint.isNetworkConnected()) {
			OpenFeint.login();
			canLogin = true;
		}
		return canLogin;
	}

	public static void openDashboard() {
		Dashboard.open();
	}

	private static void logout() {
		OpenFeint.logoutUser();
	}

	private void loadCloudList() {
		CloudStorage.list(new CloudStorage.ListCB() {
			public void onSuccess(List l) {
				if (l.size() != 0) {
					cloudFiles = new ArrayList(l);
				}
			}

			public void onFailure(String exceptionMessage) {
				
			}
		});
	}

	//　　※　フェイントライフサイクル　　//
	private OpenFeintDelegate createDelegate() {
		return new FeintDelegate(this);
	}

	private static boolean isLoggedIn() {
		return OpenFeint.isUserLoggedIn();
	}

	/**
	 * Yes queues END_DIALOG, refreshes billing and tries to log in. If that fails, it shows a
	 * titled alert and queues START_DIALOG, so native re-enters dialog state, both codes arriving
	 * in order in the same frame. No or cancel when connected shows a prompt, whose closing sends
	 * END_DIALOG. Otherwise it sends END_DIALOG at once.
	 */
	public final void showConnectDialog(final Context context, final boolean connected, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
				GameConfig.getInstance().getBilling().update();

				if (!OpenFeintManager.login()) { //接続試行
					showAlertWithTitle(context, "", context.getResources().getString(R.string.openfeint_cannot_connected));
					GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_START_DIALOG);
				}
				else {
					if (!connected) {
						// The toast appears only when the dialog was opened with connected false.
						Toast.makeText(context, context.getResources().getString(R.string.connect), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (connected) {
					showAlert(context, context.getResources().getString(R.string.prease_connect));
				}
				else {
					GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (connected) {
						showAlert(context, context.getResources().getString(R.string.prease_connect));
						}
					else {
						GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_END_DIALOG);
						}
				}
			});
	    builder.create();
		builder.show();
	}

	public final void initialize(Context ctx) {

		context = ctx;

		OpenFeintSettings settings = new OpenFeintSettings(productName, productKey, productSecret, appId);
		// Sets up OpenFeint without starting a login.
		OpenFeint.initializeWithoutLoggingIn(context, settings, new FeintDelegate(this));

		loggedIn = OpenFeint.isUserLoggedIn();
	}

	public final void submitScore(long score, String leaderboardID) {
		// Submitted with null display text.
		new Score(score, null).submitTo(new Leaderboard(leaderboardID), new Score.SubmitToCB() {
			public void onSuccess(boolean newHighScore) {
				
			}

			public void onFailure(String exceptionMessage) {
			}
		});
	}

	public final void unlockAchievement(String achievementID) {
		new Achievement(achievementID).unlock(new Achievement.UnlockCB() {
			public void onSuccess(boolean newUnlock) {
				
			}

			public void onFailure(String exceptionMessage) {
				
			}
		});
	}

	public final void loadAchievements() {
			Achievement.list(new Achievement.ListCB() { 
				public void onSuccess(List l) {
			achievements = new ArrayList(l);
			unlockEarnedAchievements();	
			}
			public void onFailure(String exceptionMessage) {
			}
		});
	}

	/**
	 * Bit i of the save data's mask matches index i of the list. For example, a mask of 5 (binary
	 * 101) unlocks indices 0 and 2 if they are not already unlocked. A mask of 0 or below unlocks
	 * nothing.
	 */
	public final void unlockEarnedAchievements() {
		int achievementMask = GameConfig.getInstance().getSaveData().getAchievements();

		if (achievementMask > 0) {
			for (int i = 0; i < achievements.size(); ++i) { 	
				Achievement achievement = (Achievement)achievements.get(i);

				int bit = 1 << i;
				if ((achievementMask & bit) > 0 ) {
					if (!(achievement.isUnlocked)) {
						achievement.unlock(new Achievement.UnlockCB() {
							public void onSuccess(boolean newUnlock) {
								
							}
						});
					}
				}
			}
		}
	}
}
