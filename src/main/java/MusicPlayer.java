/*
 * Plays a looping MIDI resource through one static Player shared by all calls. play closes any
 * earlier player, opens the resource and starts it with the stored volume. The listener restarts
 * playback at end of media while repeatMode is -1, closes the player on a stop, and clears the
 * static field once it is closed, so later calls that check for null skip it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{
    private static int volume = 0;
    private static int repeatMode;

    private static Player player = null;

    /**
     * Vibrate option enabled.
     */
    static boolean vibrateEnabled;

    /**
     * Constructor.
     */
    MusicPlayer() {}

    /**
     * Player event listener.
     *
     * @param player      the player which caused the event
     * @param event       the event type
     * @param eventData   additional event specific information
     */
    public final void playerUpdate(final Player player,  final String event, final Object eventData) {


	if(player == MusicPlayer.player){
	    if(event.compareTo(END_OF_MEDIA) == 0) {
		if(repeatMode == -1){
		    try{
			// Rewinds and reapplies the stored volume before starting again; a failure here
			// silently ends the loop.
			player.setMediaTime(0);
                        MusicPlayer.setVolume(volume);
                        player.start();
		    }catch(Exception ex){
		    }
		} else {
		    player.close();
		}
	    } else if(event.compareTo(STOPPED) == 0) {
		player.close();
	    } else if(event.compareTo(CLOSED) == 0){
                MusicPlayer.player = null;
	    }
	}
    }
    
    public static void setVolume(int level){
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(level);
        }
        // Stored even when there is no player, so the next play applies it.
        MusicPlayer.volume = level;
    }

    static void vibrate(final int duration) {

	if(vibrateEnabled) {
            try {
		// The vibration lasts 150 milliseconds whenever it is enabled; a failure to vibrate is
		// ignored.
		Display.getDisplay(GameMidlet.instance).vibrate(150);
            } catch (Throwable t) {
            }
	}
    }

    static void stop() {
        try {
            if (MusicPlayer.player != null) {
                MusicPlayer.player.stop();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Play track.
     * 
     */
    final void play() {
        final String songFile = "/bottle.mid";
        final String mimeType = "audio/midi";
        
	// Closes any current track first; its later events are ignored once the field is replaced.
	if (player != null) {
	    player.close();
	}
	
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(songFile), mimeType);
            player.addPlayerListener(this);
            // Realizing and prefetching come first, because setVolume fetches the VolumeControl,
            // which a player offers once it is realized.
            player.realize();
            player.prefetch();

            MusicPlayer.setVolume(volume);
            // Set before start so that the first end of media loops.
            repeatMode = -1;
            player.start();

        } catch (Throwable t) {
            System.out.println(t.toString());
	}
    }
}
