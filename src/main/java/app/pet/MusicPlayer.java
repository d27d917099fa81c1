/*
 * Plays one looping MIDI track at a volume from 0 to 100, changed in steps of 25. setVolume and
 * play share the player, its VolumeControl and volume. Volume 0 tears the player down, and a
 * change from 0 to a non-zero level restarts the last requested path.
 */
package app.pet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
	private Player player;//	声音播放器
	private VolumeControl volumeControl;//	音量调节器
	public int volume = 0;
	
	public String musicPath = "/mid/menu.mid";

	/**
	 * The new level is stored before play because play does nothing while volume is 0; for
	 * example, going from 0 to 25 plays musicPath at level 25.
	 */
	public final void setVolume(int volume) {
		if (volumeControl != null){
			volumeControl.setLevel(volume);
		}
		if (volume!=0&&this.volume==0) {
			this.volume=volume;
			play(musicPath);
		}
		// Muting closes the player only while it is playing, but drops the control whenever a
		// player exists. Non-zero levels are also copied to Main.instance.volume.
		if (volume==0) {
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					try {
						player.stop();
						player.deallocate();
					} catch (MediaException e) {
						e.printStackTrace();
					}
					player.close();
					player = null;
				}
				volumeControl = null;
			}
		}else{
			Main.instance.volume = volume;
		}
		this.volume = volume;
	}
	
	public final void play(String musicPath) {
		// The path is stored even when muted, so a later unmute plays it.
		this.musicPath = musicPath;
        if(this.volume==0){
        	return;
        }
		InputStream is= getClass().getResourceAsStream(musicPath);
		try {
			// Only a started player is stopped and deallocated. A player in any state is closed
			// before the new one replaces it.
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					player.stop();
					player.deallocate();
				}
				player.close();
				player = null;
				volumeControl = null;
				System.gc();
			}
			
			// The player is realized and prefetched before the listener and volume are attached,
			// and its level is set before start.
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			player.prefetch();
			player.addPlayerListener(this);
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			volumeControl.setLevel(volume);
		} catch (IOException e) {
			e.printStackTrace();
			release(is);
			return;
		} catch (MediaException e) {
			e.printStackTrace();
			release(is);
			return;
		}
		
		try {
			player.setLoopCount(-1);//设置循环播放的次数，-1为无限循环
			player.start();//播放音乐
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
	
	/** After a failed creation nothing starts: the half-made player, if any, and the stream close. */
	private void release(InputStream is) {
		if (player != null) {
			player.close();
			player = null;
		}
		try {
			is.close();
		} catch (IOException e) {
		}
	}

	public final void increaseVolume() {
		// Steps up by 25 and clamps at 100, so 90 becomes 100; decreaseVolume clamps at 0 the same
		// way.
		setVolume(Math.min(100, this.volume + 25));
	}

	public final void decreaseVolume() {
		setVolume(Math.max(0, this.volume - 25));
	}

	/**
	 * Player events are only logged.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {		
		System.out.println(player+":"+event);
	}	
	
}
