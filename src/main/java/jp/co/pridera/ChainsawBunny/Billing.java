package jp.co.pridera.ChainsawBunny;

import appstore.AppStore;

/**
 * The game's one in-app product. Only the store's answer sets the settings' purchased flag.
 */
public final class Billing {
	static final String PRODUCT_ID = "chainsawbunny.full";

	public boolean isSupported() {
		return AppStore.isBillingSupported();
	}

	/** Refreshes the purchased flag from the store. */
	public void update() {
		GameConfig gameConfig = GameConfig.getInstance();
		gameConfig.getSettings().setPurchased(AppStore.isOwned(PRODUCT_ID));
		gameConfig.save();
	}

	/** Buys the product; the engine is told BILLING_OK when it was paid, else BILLING_NG. */
	public void purchase() {
		if (AppStore.purchase(PRODUCT_ID)) {
			GameConfig gameConfig = GameConfig.getInstance();
			gameConfig.getSettings().setPurchased(true);
			gameConfig.save();
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_BILLING_OK);
		}
		else {
			GameSurfaceView.queueCommand(ChainsawBunnyJni.JAVA_CMD_BILLING_NG);
		}
	}
}
