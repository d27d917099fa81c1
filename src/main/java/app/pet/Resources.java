package app.pet;

/** Release of the loaded resources when the MIDlet is destroyed. */
public final class Resources {
	public static void release() {
		Assets.releaseCache();
	}
}
