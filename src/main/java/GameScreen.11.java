/*
 * Turns packed sprite records into images and draws them on the canvas relative to a shared view
 * origin, and also loads sound resources and reacts to the canvas being hidden. buildSprite
 * splices one sprite record with one palette row into an in-memory PNG that is cached in
 * sprites[palette][sprite]. releaseSpriteData then drops the data only that step needs, so it must
 * run after every buildSprite call that uses it. drawSprite reads only the first four record bytes
 * and applies flips or rotations through DirectGraphics. The static state fields are shared with
 * whatever code reads the game state.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
    GameMIDlet midlet;
    DirectGraphics directGraphics;
    public static byte state = 0;
    public static byte lastStatus = 0;
    public static int menuIndex;
    public static byte inputMode = 6;
    private Image backImage;
    public Graphics graphics;
    private DirectGraphics backDirectGraphics;
    public static int viewX;
    public static int viewY;
    /**
     * Per-sprite records: bytes 0 to 3 serve as size and anchor values, and the bytes from 4 on
     * are PNG content, kept only until releaseSpriteData.
     */
    public static byte[][] spriteInfo;
    public byte[][] palette;
    public Image[][] sprites;
    private static final byte[] pngSignature =
            new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static final byte[] pngHeader = new byte[]{0, 0, 0, 1, 116, 82,
            78, 83, 0, 64, -26, -40, 102};
    private static final byte[] pngTrailer =
            new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    // Assembles a PNG in memory from the sprite's header and pixel data and the chosen palette.
    private void buildSprite(int spriteIndex, int paletteIndex) {
        byte[] info = spriteInfo[spriteIndex];
        byte[] paletteData = this.palette[paletteIndex];
        // Byte count taken from the record, e.g. info[0]=15 and info[1]=10 give 16*10+23=183. The
        // array adds 838 fixed bytes (8+25+780+13+12), for 1021 in total.
        int dataLength = (info[0] + 1) * info[1] + 23;
        byte[] png = new byte[dataLength + 838];

        int i;
        for (i = 0; i < 8; ++i) {
            png[i] = pngSignature[i];
        }

        for (i = 0; i < 25; ++i) {
            png[i + 8] = info[i + 4];
        }

        for (i = 0; i < 780; ++i) {
            png[i + 33] = paletteData[i];
        }

        for (i = 0; i < 13; ++i) {
            png[i + 813] = pngHeader[i];
        }

        // Record bytes from index 29 go at offset 826, so the record must hold at least
        // 29+dataLength bytes.
        for (i = 0; i < dataLength; ++i) {
            png[i + 826] = info[i + 29];
        }

        for (i = 0; i < 12; ++i) {
            png[i + 826 + dataLength] = pngTrailer[i];
        }

        this.sprites[paletteIndex][spriteIndex] =
                Image.createImage(png, 0, png.length);
    }

    // Keeps only the first four bytes of the sprite's info and drops the palette data.
    private void releaseSpriteData(int spriteIndex) {
        byte[] shortInfo = new byte[4];

        for (int i = 0; i < 4; ++i) {
            shortInfo[i] = spriteInfo[spriteIndex][i];
        }

        // After this, only drawSprite can use the record; calling buildSprite for this sprite
        // again would index past the four bytes.
        spriteInfo[spriteIndex] = shortInfo;
        // Clears every palette row, not just one, so no later buildSprite call for any sprite can
        // run.
        this.palette = (byte[][]) null;
        System.gc();
    }

    public final void drawSprite(int x, int y, int spriteIndex, int paletteIndex, int transform) {
        byte[] info = spriteInfo[spriteIndex];
        if (transform == 0) {
            // Anchor 20 is top-left. The anchor bytes shift the image, e.g. x=100, viewX=40 and
            // info[2]=5 place its left edge at 55.
            this.graphics.drawImage(this.sprites[paletteIndex][spriteIndex],
                    x - viewX - info[2], y - viewY - info[3], 20);
            return;
        }
        int offsetX = 0;
        int offsetY = 0;
        int manipulation = 0;
        // DirectGraphics rotation and flip flags for each transform
        switch (transform) {
            case 1:
                // Rotated and flipped images swap or mirror the anchor, so each case recomputes
                // both offsets from the first four record bytes. Unknown transforms fall to
                // default and draw unshifted with no manipulation.
                offsetX = info[1] - info[3];
                offsetY = info[2];
                manipulation = 270;
                break;
            case 2:
                offsetX = info[0] - info[2];
                offsetY = info[1] - info[3];
                manipulation = 180;
                break;
            case 3:
                offsetX = info[3];
                offsetY = info[0] - info[2];
                manipulation = 90;
                break;
            case 4:
                offsetX = info[0] - info[2];
                offsetY = info[3];
                manipulation = 8192;
                break;
            case 5:
                offsetX = info[2];
                offsetY = info[1] - info[3];
                manipulation = 16384;
                break;
            case 6:
                offsetX = info[3];
                offsetY = info[2];
                manipulation = 16474;
                break;
            case 7:
                offsetX = info[1] - info[3];
                offsetY = info[0] - info[2];
                manipulation = 8282;
                break;
            default:
                break;
        }

        this.backDirectGraphics.drawImage(this.sprites[paletteIndex][spriteIndex],
                x - viewX - offsetX, y - viewY - offsetY, 20, manipulation);
    }

    private void drawOverlay(Graphics g, int x, int y) {
        g.drawImage(this.backImage, x, y, 20);
    }

    protected final void hideNotify() {
        // Only these states are paused. The current state is saved in lastStatus before switching
        // to state 12 with the menu index reset.
        if (state == 0 || state == 50 || state == 51 || state == -2) {
            inputMode = 6;
            lastStatus = state;
            state = 12;
            menuIndex = 0;
        }

    }

    private static Sound loadSound(GameMIDlet owner, String resource, byte[] buffer) throws Exception {
        DataInputStream stream = new DataInputStream(owner.getClass().getResourceAsStream(resource));
        // A single read call fills the buffer. Only the bytes actually read are copied into the
        // sound data.
        int read = stream.read(buffer);
        byte[] data = new byte[read];
        System.arraycopy(buffer, 0, data, 0, data.length);
        Sound sound = new Sound(data, 1);
        stream.close();
        return sound;
    }
}
