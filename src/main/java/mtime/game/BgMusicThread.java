/*
 * Runs on its own thread to load the looping background MIDI into the owner's shared player fields
 * once, then asks the owner to start playback.
 */
package mtime.game;

import javax.microedition.media.Manager;

final class BgMusicThread extends Thread
{
    private final GameEngine owner;

    BgMusicThread(final GameEngine owner) {
        this.owner = owner;
    }

    // Loads the looping background MIDI on first use, then starts playback.
    public final void run() {
        this.owner.musicMode = 12;
        this.owner.activePlayer = this.owner.bgmPlayer;
        try {
            // musicMode was just set to 12, so only a missing bgmPlayer triggers loading; later
            // runs reuse the prefetched player.
            if (this.owner.musicMode == 12 && this.owner.activePlayer == null) {
                this.owner.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/picture/bg.mid"), "audio/midi");
                // A loop count of -1 repeats without end; realize and prefetch acquire resources
                // before startMusic.
                this.owner.bgmPlayer.setLoopCount(-1);
                this.owner.bgmPlayer.realize();
                this.owner.bgmPlayer.prefetch();
                this.owner.activePlayer = this.owner.bgmPlayer;
            }
            this.owner.startMusic(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
