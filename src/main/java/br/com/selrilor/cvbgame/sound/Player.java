/*
 * Wraps one looping MediaPlayer built from the raw sound resource and keeps its state in a byte
 * status. start() reads that status to decide whether the player must be prepared again. pause(),
 * stop() and close() set the status that the next start() reads, and close() also releases the
 * wrapped player.
 */
package br.com.selrilor.cvbgame.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import br.com.selrilor.cvbgame.R;

public class Player implements MediaPlayer.OnCompletionListener {

	/**
	 * Shared holder for one instance; it starts null and nothing in this class assigns it.
	 */
	public static Player PLAYER = null;

	public static final byte STATUS_NEW = 1;
	public static final byte STATUS_STARTED = 2;
	public static final byte STATUS_PAUSED = 3;
	public static final byte STATUS_STOPED = 4;

	private byte status = STATUS_NEW;
	private MediaPlayer mp = null;

	public Player(Context context) {
		mp = MediaPlayer.create(context, R.raw.sound);
		mp.setLooping(true);
		mp.setOnCompletionListener(this);
	}

	public void start() {
		try {
			switch (status) {
			case STATUS_NEW:
				mp.start();
				break;
			case STATUS_PAUSED:
				mp.start();
				break;
			case STATUS_STOPED:
				// A MediaPlayer that has been stopped has to be prepared again before it can
				// start, which is why only this case calls prepare().
				mp.prepare();
				mp.start();
				break;
			}
			// When the status is already STARTED no case matches and the status stays the same; if
			// a call throws, this line is skipped and the old status is kept.
			status = STATUS_STARTED;
		} catch (Exception E) {
			Log.i("ASSISTE", "Erro:" + E.getMessage());
		}
	}

	public void pause() {
		mp.pause();
		status = STATUS_PAUSED;
	}

	public void stop() {
		mp.stop();
		status = STATUS_STOPED;
	}

	public void close() {
		stop();
		// After release the player cannot be used, and the field is nulled, so this instance must
		// not be started again.
		mp.release();
		mp = null;
	}

	public byte getStatus() {
		return status;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("ASSISTE", "Finalizou musica MP3!!!");
	}	
}
