/*
 * Checks helpers used across the app: extraction of an AES-encrypted book zip, where chapters are
 * re-encrypted for this device and other files stay plain; the per-user credential cipher; the
 * bit-flag and mask helpers; and the board read from FEN together with pawn-promotion detection,
 * on a normal and a rotated board. Each test builds its own input, and the zip tests share
 * makeZip.
 */
package com.fenteria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenteria.ChapterComparator;
import com.fenteria.MyApplication;
import com.fenteria.controller.ChessGameController;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes book.zip into the external files dir, each entry holding "<html>" + its name +
     * "</html>" so extracted content can be checked by name; one parameter object serves all
     * entries with only the name changed.
     */
    private File makeZip(char[] password, String... names) throws Exception {
        File file = new File(context.getExternalFilesDir(null), "book.zip");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zip = new ZipFile(file, password)) {
            for (String name : names) {
                params.setFileNameInZip(name);
                zip.addStream(new ByteArrayInputStream(("<html>" + name + "</html>").getBytes(StandardCharsets.UTF_8)), params);
            }
        }
        return file;
    }

    @Test
    public void extractedChaptersReadBackOnThisDeviceOnly() throws Exception {
        File zip = makeZip(AppConstants.ZIP_PASSWORD, "10.html", "2.html", "1.html", "styles.css");
        String[] chapters = AppUtils.extractZip(context, zip, AppConstants.ZIP_PASSWORD);
        // ChapterComparator orders by number, so 10 comes after 2 rather than between 1 and 2 as
        // plain string order would put it.
        Arrays.sort(chapters, new ChapterComparator());
        // Only the html entries come back as chapters; styles.css is extracted but not listed.
        assertArrayEquals(new String[]{"1.html", "2.html", "10.html"}, chapters);

        File dir = new File(context.getExternalFilesDir(null), "book");
        String chapter = new File(dir, "10.html").getPath();
        // A chapter on disk is not its plain text: it was encrypted after extraction.
        assertNotEquals("<html>10.html</html>", FileUtils.readFile(chapter));
        // The stylesheet is left in plain text.
        assertEquals("<html>styles.css</html>", FileUtils.readFile(new File(dir, "styles.css").getPath()));
        // Decrypting with this device's id gives back the original chapter.
        FileDecryptor.decrypt(chapter, chapter + ".fcb", MyApplication.deviceId);
        assertEquals("<html>10.html</html>", FileUtils.readFile(chapter + ".fcb"));
        // With another device's id, decryption either fails on padding or gives other text; both
        // outcomes are accepted.
        try {
            FileDecryptor.decrypt(chapter, chapter + ".x", "another-device");
            assertNotEquals("<html>10.html</html>", FileUtils.readFile(chapter + ".x"));
        } catch (javax.crypto.BadPaddingException expected) {
        }
    }

    @Test(expected = ZipException.class)
    public void wrongZipPasswordFails() throws Exception {
        // The zip is made with SAMPLE_PASSWORD but opened with ZIP_PASSWORD, so zip4j throws.
        AppUtils.extractZip(context, makeZip(AppConstants.SAMPLE_PASSWORD, "1.html"), AppConstants.ZIP_PASSWORD);
    }

    @Test
    public void storedChessPubPasswordDecryptsForItsUserOnly() {
        // The cipher is keyed by user name: the result differs from the plain text and only the
        // same user gets it back; another user either gets other text or an IllegalStateException.
        String stored = new CredentialCipher("anna").encrypt("s3cret");
        assertNotEquals("s3cret", stored);
        assertEquals("s3cret", new CredentialCipher("anna").decrypt(stored));
        try {
            assertNotEquals("s3cret", new CredentialCipher("bob").decrypt(stored));
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void flagsAndSectionMasks() {
        // setFlag(16, 1) sets bit 16 in 1, giving 17; clearFlag(16, 17) gives 1 again, so bit 1
        // survives.
        byte touchFlags = (byte) AppUtils.setFlag(16, 1);
        assertTrue(AppUtils.isFlagSet(16, touchFlags));
        touchFlags = (byte) AppUtils.clearFlag(16, touchFlags);
        assertFalse(AppUtils.isFlagSet(16, touchFlags));
        assertTrue(AppUtils.isFlagSet(1, touchFlags));
        // a subscription without payload unlocks its first n sections
        int sections = Integer.parseInt(AppConstants.getTitleForSku("com.fenteria.chesspub3"));
        assertTrue(AppUtils.isFlagSet(1 << 2, sections));
        assertFalse(AppUtils.isFlagSet(1 << 3, sections));
        // Toggling bit 1 of 7 (binary 111) gives binary 101, that is 5.
        assertEquals(5, BitMasks.toggle(1 << 1, 7));
    }

    @Test
    public void boardFromFenAndPromotion() {
        // The standard starting position must match INITIAL_BOARD.
        byte[] board = ChessGameController.fenToBoard("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
        assertArrayEquals(AppConstants.INITIAL_BOARD, board);
        // Row 0 is rank 8: a white pawn stands on e7 at (4,1) and a black pawn on d2 at (3,6).
        byte[] pawns = ChessGameController.fenToBoard("8/4P3/8/8/8/8/3p4/8 w - - 0 1");
        // e7 to e8 promotes; e7 to e6 (row 2) does not; d2 to d1 (row 7) promotes the black pawn.
        assertTrue(BoardUtils.isPawnPromotion(4, 1, 4, 0, pawns, false));
        assertFalse(BoardUtils.isPawnPromotion(4, 1, 4, 2, pawns, false));
        assertTrue(BoardUtils.isPawnPromotion(3, 6, 3, 7, pawns, false));
        // Index i moves to 63 - i, turning the board by 180 degrees, so (x, y) becomes (7 - x, 7 -
        // y) and d2 at (3,6) lands on (4,1).
        byte[] flipped = new byte[64];
        for (int i = 0; i < 64; i++) {
            flipped[63 - i] = pawns[i];
        }
        // the black pawn of d2 now stands on the second row from the top and moves up
        assertTrue(BoardUtils.isPawnPromotion(4, 1, 4, 0, flipped, true));
        // The same move on the board that was not turned, where a white pawn stands on (4,1), is
        // not a promotion when the board is said to be flipped.
        assertFalse(BoardUtils.isPawnPromotion(4, 1, 4, 0, pawns, true));
    }
}
