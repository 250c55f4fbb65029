/*
 * Holds the screen size, title and splash images, one MIDI player and static helpers for record
 * stores. The constructor sets a 240 by 320 screen and creates the player. loadTitle,
 * loadSplashImages and loadButtons fill image fields mostly from /logo/, and startLogo drops the
 * title set before loading the splash set. playMusic and stopMusic share midiPlayer, and stopMusic
 * closes it for good. readRecord returns a store's first record, which readByte and readShort walk
 * using a one-element cursor array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public class Resources
{

    /**
     * centerX and centerY are half the screen, 120 and 160. If creating the player throws, the
     * trace is printed and midiPlayer stays null, which makes playMusic do nothing.
     */
    public Resources(SnowGameCanvas game)
    {
        screenWidth = 240;
        screenHeight = 320;
        splashStep = 0;
        awaitingSoundChoice = true;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        logoImages = new Image[2];
        leftLabelIndex = 0;
        midLabelIndex = 1;
        rightLabelIndex = 2;
        midiPlayer = null;
        this.game = game;
        try
        {
            if(midiPlayer != null)
                return;
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("sound/g.mid"), "audio/midi");
        }
        catch(Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    /**
     * Failures are swallowed, and loadImage returns null for a missing file, so a logo slot can be
     * null afterwards.
     */
    public final void loadTitle()
    {
        try
        {
            titleImage = Image.createImage("/Title/0.png");
            logoImages = new Image[2];
            for(int i = 0; i < 2; i++)
                logoImages[i] = loadImage((new StringBuffer()).append("s").append(i).toString());

        }
        catch(Exception exception) { }
        // splashStep is reset even if image loading failed part way.
        splashStep = 0;
    }

    public final void unloadImages()
    {
        logoImages = null;
        titleImage = null;
    }

    /**
     * Resolves s to /logo/<s>.png, so s0 becomes /logo/s0.png. Prints a message and returns null
     * when creation fails.
     */
    private static Image loadImage(String s)
    {
        try
        {
            return Image.createImage((new StringBuffer()).append("/logo/").append(s).append(".png").toString());
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("load_Image:").append(s).append(" don't exist!").toString());
        }
        return null;
    }

    /**
     * Key -7 drops the first two button images and sets menuSelection to 5 and game.state to 2.
     * Key -6 destroys the midlet and notifies the platform. Other keys do nothing.
     */
    public final void handleExitKey(int i)
    {
        switch(i)
        {
        default:
            break;

        case -7:
            buttonImages[0] = null;
            buttonImages[1] = null;
            game.menuSelection = 5;
            game.state = 2;
            break;

        case -6:
            SnowMidlet.instance.destroyApp(true);
            SnowMidlet.instance.notifyDestroyed();
            break;
        }
    }

    /**
     * Button images come from /logo/00.png to /logo/03.png.
     */
    public final void loadButtons()
    {
        loadImage("exit");
        buttonImages = new Image[4];
        for(int i = 0; i < 4; i++)
            buttonImages[i] = loadImage((new StringBuffer()).append("0").append(i).toString());

    }

    /**
     * Loads bg, five digit images from files 0 to 4 and three label images from files 5 to 7. An
     * exception leaves the remaining images unloaded.
     */
    public final void loadSplashImages()
    {
        try
        {
            bgImage = loadImage("bg");
            digitImages = new Image[5];
            for(int i = 0; i < digitImages.length; i++)
                digitImages[i] = loadImage((new StringBuffer()).append(i).toString());

            labelImages = new Image[3];
            for(int i = 0; i < labelImages.length; i++)
                labelImages[i] = loadImage((new StringBuffer()).append(i + 5).toString());

        }
        catch(Exception exception) { }
    }

    /**
     * Volume is soundLevel times 19, so level 5 gives 95. Level 0 gives volume 0, which
     * SoundPlayer treats as silent, and sets soundMuted to 1.
     */
    public final void applySoundChoice()
    {
        SoundPlayer.setVolume(game.soundLevel * 19);
        game.soundMuted = game.soundLevel == 0 ? 1 : 0;
    }

    public final void startLogo()
    {
        unloadImages();
        loadSplashImages();
    }

    /**
     * Only track 5 plays; any other value stops and closes the player. The player is realized and
     * prefetched, then played once at level 100. Once stopMusic has closed it, midiPlayer is null
     * and this returns silently.
     */
    public final synchronized void playMusic(int i)
    {
        if(i == 5)
            try
            {
                if(midiPlayer == null)
                    return;
                midiPlayer.realize();
                midiPlayer.prefetch();
                VolumeControl volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
                volumeControl.setLevel(100);
                midiPlayer.setLoopCount(1);
                midiPlayer.start();
            }
            catch(MediaException mediaexception) { }
        else
            stopMusic();
    }

    /**
     * Closing releases the player, and nulling it makes later play and stop calls return early.
     */
    public final void stopMusic()
    {
        try
        {
            if(midiPlayer == null)
                return;
            midiPlayer.stop();
            midiPlayer.close();
            midiPlayer = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public Resources()
    {
    }

    /**
     * Opening with create set to true makes the store if it is absent. An empty store is closed
     * and deleted, so a check leaves no empty store behind. Returns false on any exception.
     */
    public static boolean recordExists(String storeName)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if(store.getNumRecords() > 0)
            {
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes only stores that have at least one record; recordExists has already deleted an empty
     * one.
     */
    public static void deleteRecord(String storeName)
    {
        try
        {
            if(!recordExists(storeName))
            {
                return;
            } else
            {
                RecordStore.deleteRecordStore(storeName);
                return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the bytes of record ID 1, or null when the store has no records or an exception
     * occurs before the copy. available() on a byte-array stream is the full remaining length, so
     * the whole record is copied.
     */
    public static byte[] readRecord(String storeName)
    {
        byte abyte0[] = null;
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if(store.getNumRecords() > 0)
            {
                ByteArrayInputStream tmpInStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream tmpDataIn = new DataInputStream(tmpInStream);
                abyte0 = new byte[tmpDataIn.available()];
                tmpDataIn.read(abyte0, 0, tmpDataIn.available());
                tmpInStream.close();
                store.closeRecordStore();
            } else
            {
                store.closeRecordStore();
                return null;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return abyte0;
    }

    /**
     * cursor[0] is the read position shared across calls and moves past each byte read.
     */
    public static byte readByte(byte data[], int cursor[])
    {
        byte byte0 = data[cursor[0]];
        cursor[0]++;
        return byte0;
    }

    public static short readShort(byte data[], int cursor[])
    {
        // Little-endian: bytes {0x34, 0x12} give 0x1234. The position in cursor[0] advances by 2,
        // as it does by 1 in readByte.
        short word0 = (short)((data[cursor[0] + 1] & 0xff) << 8 | data[cursor[0]] & 0xff);
        cursor[0] += 2;
        return word0;
    }

    int screenWidth;
    int screenHeight;
    public int splashStep;
    boolean awaitingSoundChoice;
    int centerX;
    int centerY;
    Image titleImage;
    Image bgImage;
    Image digitImages[];
    Image labelImages[];
    Image logoImages[];
    Image buttonImages[];
    int leftLabelIndex;
    int midLabelIndex;
    int rightLabelIndex;
    private Player midiPlayer;
    SnowGameCanvas game;
}
