package com.openfeint.api.resource;

/** Stand-in for an OpenFeint score: submitting keeps the leaderboard's best. */
public class Score {
	private final long score;

	/**
	 * displayText is dropped in this stub, whereas OpenFeint's Score keeps it as the text shown
	 * for the score.
	 */
	public Score(long score, String displayText) {
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		Long best = (Long) Leaderboard.best.get(leaderboard.resourceID);
		boolean newHighScore = best == null || best.longValue() < score;
		if (newHighScore) {
			Leaderboard.best.put(leaderboard.resourceID, Long.valueOf(score));
		}
		cb.onSuccess(newHighScore);
	}

	public abstract static class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);
		public abstract void onFailure(String exceptionMessage);
	}
}
