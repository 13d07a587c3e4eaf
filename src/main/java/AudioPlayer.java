import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays sound N from /sound/N.mid in the jar, looped, one at a time.
 */
public class AudioPlayer {

    static Player player;

    public static void play(int sound) {
        stop();
        try {
            player = Manager.createPlayer(AudioPlayer.class.getResourceAsStream("/sound/" + sound + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception exception) {
            // No sound device: the game goes on silent.
            exception.printStackTrace();
        }
    }

    public static void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        player.close();
        player = null;
    }
}
