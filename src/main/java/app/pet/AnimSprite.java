package app.pet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from one image by a plain text .sprite file: one frame per line
 * "anim sx sy w h dx dy" (anim is the action number, sx sy w h the source rectangle, dx dy the
 * offset of the frame from the sprite's position); '#' starts a comment. An action is the list of
 * its frames in file order. One frame per advance; play mode 0 loops, and isFinished latches when
 * the last frame is passed. Draws never advance and never touch the clip.
 */
public final class AnimSprite {
	private Image image;
	private int[][][] actions = new int[0][][];
	private int action, frame;
	private int playMode;
	private boolean finished;
	public int x, y;

	public AnimSprite(String spritePath, String pngPath) {
		try {
			image = Image.createImage(pngPath);
			load(spritePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The frames of spritePath cut from an image already loaded (the flowers and trees share one). */
	public AnimSprite(String spritePath, Image image) {
		this.image = image;
		try {
			load(spritePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void load(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no " + path);
		}
		StringBuffer text = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			text.append((char) c);
		}
		in.close();
		Vector rows = new Vector();
		int max = -1;
		int start = 0;
		int len = text.length();
		for (int i = 0; i <= len; ++i) {
			if (i == len || text.charAt(i) == '\n') {
				int[] row = parseLine(text.toString().substring(start, i));
				if (row != null) {
					rows.addElement(row);
					if (row[0] > max) {
						max = row[0];
					}
				}
				start = i + 1;
			}
		}
		actions = new int[max + 1][][];
		for (int a = 0; a <= max; ++a) {
			int n = 0;
			for (int i = 0; i < rows.size(); ++i) {
				if (((int[]) rows.elementAt(i))[0] == a) {
					++n;
				}
			}
			actions[a] = new int[n][];
			n = 0;
			for (int i = 0; i < rows.size(); ++i) {
				int[] row = (int[]) rows.elementAt(i);
				if (row[0] == a) {
					actions[a][n++] = new int[] { row[1], row[2], row[3], row[4], row[5], row[6] };
				}
			}
		}
	}

	/** Seven integers of one line, or null for a blank or comment line. */
	private static int[] parseLine(String line) {
		int hash = line.indexOf('#');
		if (hash >= 0) {
			line = line.substring(0, hash);
		}
		int[] row = new int[7];
		int n = 0;
		int i = 0;
		int len = line.length();
		while (i < len && n < 7) {
			char c = line.charAt(i);
			if (c == '-' || (c >= '0' && c <= '9')) {
				int j = i + 1;
				while (j < len && line.charAt(j) >= '0' && line.charAt(j) <= '9') {
					++j;
				}
				row[n++] = Integer.parseInt(line.substring(i, j));
				i = j;
			} else {
				++i;
			}
		}
		return n == 7 ? row : null;
	}

	private int[] current() {
		if (action < 0 || action >= actions.length || actions[action] == null || frame >= actions[action].length) {
			return null;
		}
		return actions[action][frame];
	}

	public final void draw(Graphics g, int px, int py) {
		int[] f = current();
		if (f == null || image == null) {
			return;
		}
		g.drawRegion(image, f[0], f[1], f[2], f[3], 0, px + f[4], py + f[5], Graphics.TOP | Graphics.LEFT);
	}

	public final void draw(Graphics g) {
		draw(g, x, y);
	}

	/** Advances one frame; passing the last frame latches isFinished (mode 0 then loops to 0). */
	public final void nextFrame() {
		int count = getFrameCount();
		if (count == 0) {
			finished = true;
			return;
		}
		if (frame + 1 < count) {
			++frame;
		} else {
			finished = true;
			if (playMode == 0) {
				frame = 0;
			}
		}
	}

	/** A new action starts at its first frame; the same action keeps playing. Clears the latch. */
	public final void setAction(int n) {
		if (n != action) {
			action = n;
			frame = 0;
		}
		finished = false;
	}

	public final int getAction() {
		return action;
	}

	public final void setFrame(int n) {
		frame = n;
		finished = false;
	}

	public final int getFrame() {
		return frame;
	}

	public final int getFrameCount() {
		if (action < 0 || action >= actions.length || actions[action] == null) {
			return 0;
		}
		return actions[action].length;
	}

	public final void setPlayMode(int mode) {
		playMode = mode;
		finished = false;
	}

	public final boolean isFinished() {
		return finished;
	}

	/** Compares the boxes of both current frames in world coordinates. */
	public final boolean intersects(AnimSprite other) {
		int[] a = current();
		int[] b = other.current();
		if (a == null || b == null) {
			return false;
		}
		int ax = x + a[4], ay = y + a[5], bx = other.x + b[4], by = other.y + b[5];
		return ax < bx + b[2] && bx < ax + a[2] && ay < by + b[3] && by < ay + a[3];
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getX() {
		return x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getY() {
		return y;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
