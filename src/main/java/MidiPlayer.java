import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource. Calling update regularly restarts it whenever it rests in the
 * prefetched state, which makes it loop.
 */
public final class MidiPlayer {

    private Player player;
    private String resourcePath;
    /**
     * These timers are static, so all players share them.
     */
    private static long lastCheckTime = 0;
    private static long checkInterval = 1000;
    private static long lastStartTime = 0;
    private static long pendingTime = 0;
    private int volume = 50;

    public MidiPlayer(String musicPath) {
        this.resourcePath = musicPath;
        this.player = this.createPlayer(this.resourcePath);
    }

    /**
     * Prefetching loads the sequence up front so start has less delay. Returns null if creation
     * fails, and play, stop and update then do nothing.
     */
    private Player createPlayer(String path) {
        Player player = null;

        try {
            InputStream is = getClass().getResourceAsStream(path);

            //use path to create MIDI player
            player = Manager.createPlayer(is, "audio/midi");

            //load sequence into memory
            player.prefetch();
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return player;
    }

    public final void play() {
        //call this method to start music
        if (this.player != null) {
            //test if enough time has passed to start song again
            if (System.currentTimeMillis() - lastStartTime > 0) {

                try {
                    //rewind song
                    player.setMediaTime(0);

                    //start music
                    player.start();

                    //set volume level
                    this.setVolume(this.volume);

                    //save the current time
                    lastStartTime = System.currentTimeMillis();

                } catch (IllegalStateException e) {
                    e.printStackTrace();

                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void stop() {
        //call this method to stop music
        if (this.player != null) {
            try {
                this.player.stop();

            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks at most once per second. A player that reached its end, or was stopped, rests in
     * PREFETCHED, so this call starts it again.
     */
    public final void update() {
        //call this method when restarting music playback is needed
        if (this.player != null) {
            //test if enough time has passed to check music status
            if (System.currentTimeMillis() - lastCheckTime > checkInterval) {

                if (this.player.getState() == Player.PREFETCHED) {
                    this.play();
                }

                //save last time that music was checked
                lastCheckTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Clamped to 0 to 100, the range of VolumeControl, so 150 becomes 100. The value is kept and
     * reapplied at each play.
     */
    public final void setVolume(int value) {
        //save the new volume value
        this.volume = value;

        //limit volume setting
        if (this.volume < 0) {
            this.volume = 0;
        }
        if (this.volume > 100) {
            this.volume = 100;
        }

        //call this method to set volume
        try {
            //get the volume control object
            Control[] control = this.player.getControls();

            for (int i = 0; control != null && i < control.length; i++) {
                if (control[i] instanceof VolumeControl) {
                    VolumeControl volCntrl = (VolumeControl) control[i];

                    //set volume level on mobile device
                    volCntrl.setLevel(this.volume);
                    // Only the first volume control is set.
                    break;
                }
            }

        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        }
    }
}
