/*
 * Stand-in backend: chapter narration (api.BookConfigApi). A chapter's manifest lists its JSON
 * index and its audio chunks; the narration is made here at request time from the chapter page
 * (data/books/<id>/<chapter>): one mark per move link of the page (SetMove(g,ply,0), as BookZips
 * writes them), SLOT_S seconds apart, MARKS_PER_CHUNK marks to a chunk. The chunks are MP3 files
 * of silent frames (MPEG-1 Layer III, 48 kHz mono, 32 kbit/s: 96 bytes and 24 ms a frame) as long
 * as the index says. A chapter without moves has no narration (an empty manifest).
 */
package backendstub;

import backendstub.BackendServer.HttpError;
import backendstub.BackendServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AudioRoutes {
    static final double SLOT_S = 1.2;
    static final int MARKS_PER_CHUNK = 5;
    private static final Pattern MOVE_LINK = Pattern.compile("href=\"file://(SetMove\\(\\d+,\\d+,\\d+\\))\"");
    private static final int FRAME_BYTES = 96;
    private static final double FRAME_S = 0.024;

    private final BackendServer server;
    private final Data data;
    private final Path books;

    AudioRoutes(BackendServer server, Data data, Path dataDir) {
        this.server = server;
        this.data = data;
        books = dataDir.resolve("books");
        server.route("GET", "/audio/{bookId}/{chapterId}", this::manifest);
        server.route("GET", "/audio/files/{bookId}/{chapter}/{file}", this::file);
    }

    /** The move marks of the chapter page, in page order. */
    private List<String> marks(String bookId, String chapterFile) {
        Path page = books.resolve(bookId.toLowerCase()).resolve(chapterFile).normalize();
        if (!page.startsWith(books) || !Files.isRegularFile(page)) throw new HttpError(404, "No such chapter");
        List<String> marks = new ArrayList<>();
        try {
            Matcher m = MOVE_LINK.matcher(BookZips.withMoves(Files.readString(page)));
            while (m.find()) marks.add(m.group(1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return marks;
    }

    private Object manifest(Request r) {
        if (r.token() == null || data.tokens.get(r.token()) == null) throw new HttpError(403, "Not signed in");
        String chapter = r.var("chapterId");
        int chunks = (marks(r.var("bookId"), chapter).size() + MARKS_PER_CHUNK - 1) / MARKS_PER_CHUNK;
        List<String> files = new ArrayList<>();
        if (chunks == 0) return files;
        String base = server.url() + "/audio/files/" + r.var("bookId").toLowerCase().replace(" ", "%20") + "/"
                + chapter.replace(".html", "") + "/";
        files.add(base + "index.json");
        for (int i = 1; i <= chunks; i++) files.add(base + i + ".mp3");
        return files;
    }

    /** Chunk name ("1", "2" ...) to its duration and its marks, in seconds from the chunk's start. */
    private Map<String, Map<String, Object>> index(List<String> marks) {
        Map<String, Map<String, Object>> index = new LinkedHashMap<>();
        for (int first = 0; first < marks.size(); first += MARKS_PER_CHUNK) {
            List<Map<String, Object>> events = new ArrayList<>();
            List<String> inChunk = marks.subList(first, Math.min(marks.size(), first + MARKS_PER_CHUNK));
            for (int i = 0; i < inChunk.size(); i++) {
                Map<String, Object> event = new LinkedHashMap<>();
                event.put("markName", inChunk.get(i));
                event.put("timeSeconds", SLOT_S / 2 + i * SLOT_S);
                events.add(event);
            }
            Map<String, Object> chunk = new LinkedHashMap<>();
            chunk.put("duration", inChunk.size() * SLOT_S);
            chunk.put("events", events);
            index.put(String.valueOf(first / MARKS_PER_CHUNK + 1), chunk);
        }
        return index;
    }

    private Object file(Request r) {
        Map<String, Map<String, Object>> index = index(marks(r.var("bookId"), r.var("chapter") + ".html"));
        String file = r.var("file");
        if (file.equals("index.json")) return index;
        Map<String, Object> chunk = file.endsWith(".mp3") ? index.get(file.substring(0, file.length() - 4)) : null;
        if (chunk == null) throw new HttpError(404, "No such file");
        return silentMp3((Double) chunk.get("duration"));
    }

    /** Frames whose side information and main data are all zero: each decodes to 1152 silent samples. */
    static byte[] silentMp3(double seconds) {
        int frames = (int) Math.round(seconds / FRAME_S);
        byte[] bytes = new byte[frames * FRAME_BYTES];
        for (int f = 0; f < frames; f++) {
            int at = f * FRAME_BYTES;
            bytes[at] = (byte) 0xFF;
            bytes[at + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
            bytes[at + 2] = (byte) 0x14; // 32 kbit/s, 48 kHz, no padding
            bytes[at + 3] = (byte) 0xC0; // mono
        }
        return bytes;
    }
}
