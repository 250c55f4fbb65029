/*
 * Plays numbered sound effects from a table of resource paths and MIME types. It creates one
 * Player per table index on first use and reuses it afterwards. setVolume stores a shared level
 * that each playSound applies before starting, and a level of 0 or below makes playSound return
 * without sound. Every play runs once without looping, and failures are printed rather than
 * thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{

    /**
     * Returns at once when the volume is 0 or below or the index is negative. An index past the
     * table's 35 rows throws inside the try and is printed, as are creation and start failures.
     * currentSound records the last index started and appears in the error message.
     */
    public static void playSound(int i, int j)
    {
        try
        {
            if(volume <= 0)
                return;
            if(i < 0)
                return;
            if(soundTable[i][1].equals("audio/midi") && !soundTable[i][0].equals("/res/snd/start.mid") && !soundTable[i][0].equals("/res/snd/box_out.mid") && !soundTable[i][0].equals("/res/snd/gold_take.mid"))
                soundTable[i][0].equals("/res/snd/select.mid");
            // A player is created only the first time its index plays and is kept in players[i].
            // prefetch and start run on every call.
            if(players[i] == null)
            {
                Class class1 = cachedClass;
                if(class1 == null)
                    try
                    {
                        class1 = Class.forName("java.lang.System");
                    }
                    catch(ClassNotFoundException classnotfoundexception)
                    {
                        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                    }
                cachedClass = class1;
                players[i] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(soundTable[i][0]), soundTable[i][1]);
            }
            players[i].prefetch();
            // loopFlag is set to false just before use, so the loop count is always 1 and each
            // sound plays once.
            loopFlag = false;
            players[i].setLoopCount(loopFlag ? -1 : 1);
            VolumeControl volumecontrol = (VolumeControl) players[i].getControl("VolumeControl");
            volumecontrol.setLevel(volume);
            players[i].start();
            currentSound = i;
            return;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("playSound error!   g_PlaySound ==================== ").append(currentSound).toString());
            exception.printStackTrace();
        }
    }

    /**
     * Any value of 0 or below silences playSound. applySoundChoice passes 19 times the sound
     * level.
     */
    public static void setVolume(int volume)
    {
        SoundPlayer.volume = volume;
    }

    /**
     * Each row gives a resource path and MIME type for Manager.createPlayer, and the row number is
     * the index passed to playSound.
     */
    private static String soundTable[][] = {
        {
            "/sound/00.wav", "audio/x-wav", ""
        }, {
            "/sound/01.wav", "audio/x-wav", ""
        }, {
            "/sound/02.wav", "audio/x-wav", ""
        }, {
            "/sound/03.wav", "audio/x-wav", ""
        }, {
            "/sound/04.wav", "audio/x-wav", ""
        }, {
            "/sound/05.wav", "audio/x-wav", ""
        }, {
            "/sound/06.wav", "audio/x-wav", ""
        }, {
            "/sound/07.wav", "audio/x-wav", ""
        }, {
            "/sound/08.wav", "audio/x-wav", ""
        }, {
            "/sound/09.wav", "audio/x-wav", ""
        }, {
            "/sound/10.wav", "audio/x-wav", ""
        }, {
            "/sound/11.wav", "audio/x-wav", ""
        }, {
            "/sound/12.wav", "audio/x-wav", ""
        }, {
            "/sound/13.wav", "audio/x-wav", ""
        }, {
            "/sound/14.wav", "audio/x-wav", ""
        }, {
            "/sound/15.wav", "audio/x-wav", ""
        }, {
            "/sound/16.wav", "audio/x-wav", ""
        }, {
            "/sound/17.wav", "audio/x-wav", ""
        }, {
            "/sound/18.wav", "audio/x-wav", ""
        }, {
            "/sound/19.wav", "audio/x-wav", ""
        }, {
            "/sound/20.wav", "audio/x-wav", ""
        }, {
            "/sound/21.wav", "audio/x-wav", ""
        }, {
            "/sound/22.wav", "audio/x-wav", ""
        }, {
            "/sound/23.wav", "audio/x-wav", ""
        }, {
            "/sound/24.wav", "audio/x-wav", ""
        }, {
            "/sound/25.wav", "audio/x-wav", ""
        }, {
            "/sound/26.wav", "audio/x-wav", ""
        }, {
            "/sound/27.wav", "audio/x-wav", ""
        }, {
            "/sound/28.wav", "audio/x-wav", ""
        }, {
            "/sound/29.wav", "audio/x-wav", ""
        }, {
            "/sound/30.wav", "audio/x-wav", ""
        }, {
            "/sound/31.wav", "audio/x-wav", ""
        }, {
            "/sound/32.wav", "audio/x-wav", ""
        }, {
            "/sound/33.wav", "audio/x-wav", ""
        }, {
            "/sound/34.wav", "audio/x-wav", ""
        }
    };
    /**
     * One cached Player per soundTable row, null until that sound is first played.
     */
    private static Player players[] = new Player[soundTable.length];
    private static int volume = 0;
    private static int currentSound = -1;
    private static boolean loopFlag = false;
    private static Class cachedClass;

}
