// Stand-in for the ijkplayer IjkMediaPlayer (here KkIjkMediaPlayer): the native ijk/FFmpeg libraries are not in this build, so it plays through android.media.MediaPlayer like KkAndroidMediaPlayer.
package tv.danmaku.ijk.media.player;

public class KkIjkMediaPlayer extends KkAndroidMediaPlayer {

    /**
     * Loads a native library by name; ijkplayer calls it for each of its libraries.
     */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static boolean librariesLoaded;
    private static String profiledLibrary;

    /**
     * Marks the libraries as loaded. No library is loaded: playback does not need one. The loader
     * (null for the system loader) is not called.
     */
    public static synchronized void loadLibrariesOnce(LibLoader libLoader) {
        librariesLoaded = true;
    }

    /**
     * Notes which library a native profiling run is for; without native code nothing is
     * profiled.
     */
    public static void native_profileBegin(String libName) {
        profiledLibrary = libName;
    }

    public static void native_profileEnd() {
        profiledLibrary = null;
    }
}
