package app.pet;

/** The running game's state seen by Main and the canvas. */
public final class Game {
	/** Non-zero once the canvas has been shown: a hide then pauses and mutes. */
	public static int active = 0;
	private int stage;

	/** The number of stages on offer: 6 with the full stages, 1 otherwise. */
	public final void setStage(int stage) {
		this.stage = stage;
	}
}
