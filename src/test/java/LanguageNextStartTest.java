import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import static org.junit.Assert.assertEquals;

/**
 * The next start: an earlier run chose ITALIAN and left it in the phone's record store. The
 * store lives on disk here (MicroEmulator's file store in a fresh home folder), so this JVM starts
 * the game the way the phone starts it again: with fresh classes and the record already there.
 */
public class LanguageNextStartTest extends MenuSupport {
    static final int ITALIAN = 3;

    @BeforeClass
    public static void anEarlierRunLeftItalianInTheStore() throws Exception {
        File home = Files.createTempDirectory(Paths.get("target"), "phone").toFile();
        System.setProperty("user.home", home.getPath());
        // Where MicroEmulator's file store keeps the stores of a MIDlet started by class name.
        File suite = new File(home, ".microemulator/suite-null");
        suite.mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(ITALIAN);
        RecordStoreImpl store = new RecordStoreImpl(new MemoryRecordStoreManager(), "languageData");
        store.setOpen(true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(suite, "languageData.rs")))) {
            store.write(out);
        }
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "GameMIDlet", "--propertiesjad", "src/main/resources/game.jad"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void savedLanguageIsShownChosenAndItsTextsAreLoaded() throws Exception {
        waitFor("the language list", 10000, () -> GameScreen.state == -99);
        assertEquals("shown chosen", "ITALIAN", GameScreen.languageNames[GameScreen.menuIndex]);
        press(-5);
        waitFor("the sound prompt", 5000, () -> GameScreen.state == -97);
        assertEquals(ITALIAN, savedLanguage());
        press(-5);
        waitFor("the title", 30000, () -> GameScreen.state == 3);
        assertEquals("language of the loaded texts", ITALIAN, GameScreen.currentLanguage);
    }
}
