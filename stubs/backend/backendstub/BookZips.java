/*
 * Makes the book files from the chapter pages this project writes (stubs/backend/data/books/<id>/
 * 0.html cover, 1.html contents, then the chapters): each page's move lists (<p class="moves"
 * data-game="n"></p>) are filled with GoToGame/SetMove links from the page's hidden MOVETEXTn
 * input, the contents keep only the links to chapters the zip holds (a sample's are fewer), and the
 * pages go into a zip4j AES zip under a password. The stand-in server builds its
 * zips this way on request (BookRoutes); main() writes the app's bundled samples the same way:
 * AppConstants.BOOK_ZIP_NAMES (pages CHESS_DATA, password ZIP_PASSWORD) and their covers
 * (ASSET_PATHS) into src/main/assets.
 *
 * Run: mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backendstub.BookZips
 */
package backendstub;

import com.fenteria.util.AppConstants;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BookZips {
    private static final Pattern MOVES = Pattern.compile("<p class=\"moves\" data-game=\"(\\d+)\"></p>");
    private static final Pattern MOVE_NUMBER = Pattern.compile("(\\d+)\\.(\\.\\.)?");
    private static final Pattern CONTENTS_LINK = Pattern.compile("<p><a href=\"file://contents_href:(\\d+)\">[^<]*</a></p>\n?");

    /** The pages of dir, in the given order and with their moves filled in, zipped under password. */
    static byte[] zip(Path dir, List<String> pages, char[] password) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipOutputStream zip = new ZipOutputStream(bytes, password)) {
            for (String page : pages) {
                params.setFileNameInZip(page);
                zip.putNextEntry(params);
                zip.write(heldOnly(withMoves(Files.readString(dir.resolve(page))), pages).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Each move list as links: GoToGame(g), then SetMove(g,ply,0) per move, with the ply counted as
     * BoardController.parseMoveNumber and ChessGameController.buildNodeMap count it (1.e4 is ply 1,
     * 1...e5 ply 2); the link id g<g>m<ply>v0 is the anchor the reader highlights.
     */
    static String withMoves(String html) {
        Matcher list = MOVES.matcher(html);
        StringBuffer out = new StringBuffer();
        while (list.find()) {
            String game = list.group(1);
            Matcher text = Pattern.compile("id=\"MOVETEXT" + game + "\" value=\"([^\"]*)\"").matcher(html);
            if (!text.find()) throw new IllegalArgumentException("no MOVETEXT" + game);
            StringBuilder links = new StringBuilder("<a href=\"file://GoToGame(" + game + ")\">Show on board</a>:");
            int ply = 1;
            String number = "";
            for (String token : text.group(1).trim().split("\\s+")) {
                Matcher n = MOVE_NUMBER.matcher(token);
                if (n.matches()) {
                    ply = 2 * Integer.parseInt(n.group(1)) - (n.group(2) == null ? 1 : 0);
                    number = token;
                    continue;
                }
                links.append(" <a id=\"g").append(game).append('m').append(ply).append("v0\" href=\"file://SetMove(")
                        .append(game).append(',').append(ply).append(",0)\">").append(number).append(token).append("</a>");
                number = "";
                ply++;
            }
            list.appendReplacement(out, Matcher.quoteReplacement("<p class=\"moves\">" + links + "</p>"));
        }
        list.appendTail(out);
        return out.toString();
    }

    /** The page without the contents links to chapters that pages (a sample's) does not hold. */
    static String heldOnly(String html, List<String> pages) {
        Matcher link = CONTENTS_LINK.matcher(html);
        StringBuffer out = new StringBuffer();
        while (link.find()) {
            link.appendReplacement(out, pages.contains(link.group(1) + ".html") ? Matcher.quoteReplacement(link.group()) : "");
        }
        link.appendTail(out);
        return out.toString();
    }

    /** A plain cover: one solid colour, told apart by the book id. */
    static byte[] cover(String id) throws IOException {
        BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.75f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Writes the bundled samples: the zip of AppConstants.BOOK_IDS[i] is made from books/<that id>. */
    public static void main(String[] args) throws IOException {
        Path books = Paths.get("stubs/backend/data/books");
        Path assets = Paths.get("src/main/assets");
        for (int i = 0; i < AppConstants.BOOK_ZIP_NAMES.length; i++) {
            String name = AppConstants.BOOK_ZIP_NAMES[i];
            String id = AppConstants.BOOK_IDS[i];
            Files.createDirectories(assets);
            Files.write(assets.resolve(name),
                    zip(books.resolve(id), Arrays.asList(AppConstants.CHESS_DATA[i]), AppConstants.ZIP_PASSWORD));
            Path cover = assets.resolve(AppConstants.ASSET_PATHS[i]);
            Files.createDirectories(cover.getParent());
            Files.write(cover, cover(id));
            System.out.println("wrote " + name + " and " + cover);
        }
    }
}
