package app.pet;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images and sprites shared by the screens. images, hudImages and hudFont are loaded once and
 * kept; the world images and the overlays are cached until releaseCache.
 */
public final class Assets {
	/** images[0]: the 240x85 mini-game frame. */
	public static Image[] images = new Image[1];
	/** 0 HUD panel, 1 portrait frame, 2 shield bar, 3 fuel bar, 4 empty-slot marker. */
	public static Image[] hudImages = new Image[5];
	/** Digit strip of 10 equal cells. */
	public static Image hudFont;

	private static AnimSprite marker, intro, outro;
	private static Image missileImage, trapImage;

	static {
		images[0] = loadImage("/ui/frame.png");
		for (int i = 0; i < hudImages.length; ++i) {
			hudImages[i] = loadImage("/hud/hud" + i + ".png");
		}
		hudFont = loadImage("/hud/number.png");
	}

	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A pet (0..11) or tool sprite; plays action 0. */
	public static AnimSprite loadSprite(int id) {
		return new AnimSprite("/sprite/" + id + ".sprite", "/sprite/" + id + ".png");
	}

	/** The preview of a stage page. */
	public static AnimSprite loadPreview(int id) {
		return new AnimSprite("/preview/" + id + ".sprite", "/preview/" + id + ".png");
	}

	/** A tool icon, at most 20x16. */
	public static Image loadIcon(int id) {
		return loadImage("/icon/" + id + ".png");
	}

	/** The marker drawn at the camera's centre. */
	public static AnimSprite getMarker() {
		if (marker == null) {
			marker = new AnimSprite("/ui/marker.sprite", "/ui/marker.png");
		}
		return marker;
	}

	/** The success overlay (full screen). */
	public static AnimSprite getIntroSprite() {
		if (intro == null) {
			intro = new AnimSprite("/ui/intro.sprite", "/ui/intro.png");
		}
		return intro;
	}

	/** The failure overlay (full screen). */
	public static AnimSprite getOutroSprite() {
		if (outro == null) {
			outro = new AnimSprite("/ui/outro.sprite", "/ui/outro.png");
		}
		return outro;
	}

	public static void resetIntro() {
		getIntroSprite().setFrame(0);
	}

	public static void resetOutro() {
		getOutroSprite().setFrame(0);
	}

	/** The flower. */
	public static Image getMissileImage() {
		if (missileImage == null) {
			missileImage = loadImage("/world/flower.png");
		}
		return missileImage;
	}

	/** The tree. */
	public static Image getTrapImage() {
		if (trapImage == null) {
			trapImage = loadImage("/world/tree.png");
		}
		return trapImage;
	}

	/** Level names: 10 equal bands, one per level. */
	public static Image loadSlideStrip() {
		return loadImage("/ui/levelNames.png");
	}

	/** The band that slides in behind a level's name. */
	public static Image loadTitleImage() {
		return loadImage("/ui/levelTitle.png");
	}

	/** Drops the cached world images and overlays; images, hudImages and hudFont stay. */
	public static void releaseCache() {
		marker = null;
		intro = null;
		outro = null;
		missileImage = null;
		trapImage = null;
		System.gc();
	}
}
