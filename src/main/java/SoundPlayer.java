/*
 * Plays audio resources through a single MMAPI Player. playSound and playBackground build a path
 * under /sndx/ and take a MIME type from the static extension fields, which must be set first.
 * Each load closes the previous player before it starts the new one. The playing flag records
 * whether the start succeeded.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private Player player;

    private boolean playing = false;

    /**
     * Stays -1 until a player is loaded, then holds whatever getDuration reports for it.
     */
    private long duration = -1;

    /**
     * Returns false if the resource is missing or the player cannot be created or started.
     * Playback always loops without end (-1).
     */
    private boolean loadPlayer(String resource, String mimeType, int loopCount) {
        
        try {
            InputStream inputStream;
            
            if ((inputStream = new ResourceLoader().openResource(resource)) == null)
                return false;
            // The last player is closed, so it neither plays on nor holds its resources.
            if (this.player != null)
                this.player.close();
            this.player = null;
            this.player = Manager.createPlayer(inputStream, mimeType);
            this.duration = this.player.getDuration();
            this.player.setLoopCount(-1);
            this.startPlayer();
            // Reports whether the start succeeded, not just whether the player was created.
            return this.playing;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean playSound(int soundIndex) {
        return this.loadPlayer("/sndx/snd" + soundIndex + ".bin",
                mimeTypeFor(soundExtension), -1);
    }

    private void startPlayer() {
        try {
            this.player.start();
            // playing is set only once start returns without an exception.
            this.playing = true;
        } catch (Exception e) {
            this.playing = false;
        }
    }

    public final void stop() {
        try {
            // The flag is cleared first so it reads false even when stopping fails, for example
            // before any player exists.
            this.playing = false;
            this.player.stop();
        } catch (Exception e) {
        }
    }

    public final void playBackground() {
        this.loadPlayer("/sndx/bg.bin", mimeTypeFor(bgExtension), -1);
    }

    private static String mimeTypeFor(String extension) {
        // Unlisted extensions fall back to audio/x-wav; matching is case-sensitive, so .MP3 also
        // gets audio/x-wav.
        String mime = "audio/x-wav";
        if (extension.equals(".mpg")||extension.equals(".avi")) {
            mime = "video/mpeg";
        } else {
            if (extension.equals(".wma")) {
                mime = "audio/x-ms-wma";
            } else if (extension.equals(".mid") || extension.equals(".kar")) {
                mime = "audio/midi";
            } else if (extension.equals(".wav")) {
                mime = "audio/x-wav";
            } else if (extension.equals(".mp3")) {
                mime = "audio/mpeg";
            } else if (extension.equals(".jts")) {
                mime = "audio/x-tone-seq";
            } else if (extension.equals(".txt")) {
                mime = "audio/x-txt";
            } else if (extension.equals(".amr")) {
                mime = "audio/amr";
            } else if (extension.equals(".awb")) {
                mime = "audio/amr-wb";
            }
        }
        return mime;
    }


    public static String bgExtension;
    
    public static String soundExtension;

}
