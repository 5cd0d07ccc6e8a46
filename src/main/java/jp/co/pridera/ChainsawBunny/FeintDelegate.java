package jp.co.pridera.ChainsawBunny;

import com.openfeint.api.OpenFeintDelegate;

/**
 * Keeps the manager's loggedIn in step with OpenFeint, and syncs the earned achievements on login.
 */
final class FeintDelegate implements OpenFeintDelegate {
	private final OpenFeintManager manager;

	FeintDelegate(OpenFeintManager manager) {
		this.manager = manager;
	}

	public void userLoggedIn() {
		manager.loggedIn = true;
		manager.loadAchievements();
	}

	public void userLoggedOut() {
		manager.loggedIn = false;
	}
}
