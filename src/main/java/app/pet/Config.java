package app.pet;

import javax.microedition.lcdui.Font;

/** Settings shared by the whole game. */
public final class Config {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Height of one text line (15 on the 240x320 host). */
	public static final int lineHeight = font.getHeight();
	/** Width of one Chinese character (12 on the 240x320 host). */
	public static final int charWidth = font.charWidth('中');
	/** The one music player: only it is given a volume. */
	public static final MusicPlayer musicPlayer = new MusicPlayer();
	/** Hint drawn every frame in play: never null. */
	public static String hintText = "";
	/** Saved stage to resume, set by Main. */
	public static int stage;
	/** 0 = 天择, 1 = 共存. */
	public static int evolutionPath;
	/** The player's pet, 0..11. */
	public static int petType;
}
