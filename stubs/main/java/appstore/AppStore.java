package appstore;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing, which is outside this project. Billing is supported,
 * nothing is owned and no purchase is paid; only a test's own call to setOwned or setPaying changes
 * that.
 */
public class AppStore {
	private static final Set owned = new HashSet();
	private static boolean paying = false;

	public static boolean isBillingSupported() {
		return true;
	}

	public static boolean isOwned(String productId) {
		return owned.contains(productId);
	}

	/** Returns whether the purchase was paid; a paid product is owned from then on. */
	public static boolean purchase(String productId) {
		if (paying) {
			owned.add(productId);
		}
		return paying;
	}

	public static void setOwned(String productId, boolean isOwned) {
		if (isOwned) {
			owned.add(productId);
		}
		else {
			owned.remove(productId);
		}
	}

	public static void setPaying(boolean pays) {
		paying = pays;
	}
}
