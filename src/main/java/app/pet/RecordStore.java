package app.pet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The saved data, on the device's record stores. Each store holds one record. Stores named by an
 * int id are called "pet" + id: ids 0..8 hold the name of a slot, userLevel the progress and
 * defaultSlot the slot flags. "littleGame" holds the best mini-game scores, int[6].
 * The progress record is an int, the highest level reached (0 when none), then short[10], one
 * entry per level, -1 when not reached.
 */
public final class RecordStore {
	/** Store id of the progress. */
	public int userLevel = 9;
	/** Store id of the slot flags. */
	public int defaultSlot = 10;
	/** Store id of the selected slot's name. */
	public int slot = 0;
	/** Name of the store whose first int is non-zero once a level after the tutorial is reached. */
	public String progressKey = name(userLevel);

	private static final String SCORES = "littleGame";

	private static String name(int id) {
		return "pet" + id;
	}

	/** The one record of a store, or null when there is none. */
	private static byte[] read(String name) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() == 0) {
				return null;
			}
			return rs.getRecord(1);
		} catch (RecordStoreNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(rs);
		}
	}

	/** Writes the one record of a store, creating it when needed. */
	private static void write(String name, ByteArrayOutputStream bytes) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			byte[] data = bytes.toByteArray();
			rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	private static void close(javax.microedition.rms.RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private static int count(String name) {
		javax.microedition.rms.RecordStore rs = null;
		try {
			rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
			return rs.getNumRecords();
		} catch (RecordStoreNotFoundException e) {
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			close(rs);
		}
	}

	/** Number of records in the store of an id (0 when it was never written). */
	public final int countRecords(int id) {
		return count(name(id));
	}

	/** Number of records in a named store: 0 means no saved data. */
	public final int openRecord(String name) {
		return count(name);
	}

	/** The first int of a named store, 0 when there is none. */
	public final int readInt(String name) {
		byte[] data = read(name);
		if (data == null) {
			return 0;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The progress, one entry per level; all -1 when nothing is saved. */
	private short[] readLevels() {
		short[] levels = new short[10];
		for (int i = 0; i < levels.length; ++i) {
			levels[i] = -1;
		}
		byte[] data = read(name(userLevel));
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				in.readInt();
				for (int i = 0; i < levels.length; ++i) {
					levels[i] = in.readShort();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return levels;
	}

	/** The highest level reached, or -1 when none is. */
	public final int readStage() {
		short[] levels = readLevels();
		for (int i = levels.length - 1; i >= 0; --i) {
			if (levels[i] != -1) {
				return i;
			}
		}
		return -1;
	}

	/** The level to resume: the highest level reached, 0 when none is. */
	public final int getLevel() {
		int stage = readStage();
		return stage < 0 ? 0 : stage;
	}

	/** Writes the progress, one entry per level (-1 = not reached). */
	public final void writeLevels(short[] levels) {
		int reached = 0;
		for (int i = 0; i < levels.length; ++i) {
			if (levels[i] != -1) {
				reached = i;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(reached);
			for (int i = 0; i < levels.length; ++i) {
				out.writeShort(levels[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(name(userLevel), bytes);
	}

	/** Level n (0..9) is reached; later levels are not stored. */
	public final void markLevel(int n) {
		if (n < 0 || n > 9) {
			return;
		}
		short[] levels = readLevels();
		levels[n] = 1;
		writeLevels(levels);
	}

	/** Writes the slot flags and the selected slot. */
	public final void writeSlots(short[] flags, short selected) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < flags.length; ++i) {
				out.writeShort(flags[i]);
			}
			out.writeShort(selected);
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(name(defaultSlot), bytes);
	}

	public final void selectSlot(int n) {
		slot = n;
	}

	/** Writes the selected slot's name. */
	public final void writeName(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeUTF(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(name(slot), bytes);
	}

	/** The best mini-game scores: [0] block game, [3] link puzzle, [4] dodge game. */
	public final int[] readScores() {
		int[] scores = new int[6];
		byte[] data = read(SCORES);
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for (int i = 0; i < scores.length; ++i) {
					scores[i] = in.readInt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return scores;
	}

	public final void writeScores(int[] scores) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < scores.length; ++i) {
				out.writeInt(scores[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(SCORES, bytes);
	}
}
