/*
 * Plays an audio program split into mp3 chunks, using one JSON file in the same manifest for each
 * chunk's duration and timed marks, and presents the chunks as one continuous timeline in
 * milliseconds. playManifest sorts the URLs by numeric chunk name and hands the list to a single
 * background executor, which fetches and parses the JSON, computes each chunk's global start and
 * each mark's global time, and posts the results to the main thread. startPlayback then builds one
 * concatenated player source from chunks in the same order, so player item index i is
 * chunks.get(i). While playing, a main-thread runnable converts the item index and in-item
 * position into a global position, reports it and fires each mark once. Seeks turn a global time
 * back into an item index and offset, and identity checks against currentManifest drop loads that
 * were stopped or replaced.
 */
package com.fenteria.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlaybackManager {
    private static final String TAG = "AudioPlaybackManager";
    private ExoPlayer player;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so manifest loads run one at a time in the order they were requested;
     * release() shuts it down with shutdownNow.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read only when the player is built; setPlaybackRate changes the player directly and does not
     * write this field.
     */
    private float playbackRate = 1.0f;
    /**
     * Kept in player item order; startTime and duration are both in milliseconds.
     */
    private List<AudioChunkMetadata> chunks = new ArrayList<>();
    private List<AudioEvent> events = new ArrayList<>();
    /**
     * Keyed by mark name, so two events that share a name fire only once between clears.
     */
    private Set<String> firedMarks = Collections.synchronizedSet(new HashSet<>());
    private AudioPlaybackListener listener;
    private Map<String, AudioChunkData> chunkData = new HashMap<>();
    /**
     * Both in milliseconds; position changes only when progressUpdater polls and is reset to 0 by
     * stop() and by a finished load.
     */
    private long totalDuration = 0;
    private long position = 0;
    /**
     * A sorted copy of the caller's list; loads compare against it by reference, not by equals.
     */
    private List<String> currentManifest;
    private Gson gson = new Gson();

    /**
     * Despite being a double, duration holds milliseconds: loadManifest multiplies the JSON
     * seconds by 1000.
     */
    public static class AudioChunkMetadata {
        public String url;
        public double duration;
        public long startTime;

        public AudioChunkMetadata(String url, double duration, long startTime) {
            this.url = url;
            this.duration = duration;
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "AudioChunkMetadata{" +
                    "url='" + url + '"' +
                    ", duration=" + duration +
                    ", startTime=" + startTime +
                    '}';
        }
    }

    /**
     * Value type of the JSON object, one per chunk name; duration here is in seconds.
     */
    public static class AudioChunkData {
        @SerializedName("duration")
        public double duration;
        @SerializedName("events")
        public List<AudioEvent> events;

        @Override
        public String toString() {
            return "AudioChunkData{" +
                    "duration=" + duration +
                    ", events=" + events +
                    '}';
        }
    }

    /**
     * timeSeconds is relative to its own chunk's start; globalTime is filled in after parsing as a
     * program-wide millisecond offset.
     */
    public static class AudioEvent {
        @SerializedName("markName")
        public String markName;
        @SerializedName("timeSeconds")
        public double timeSeconds;
        public long globalTime;

        @Override
        public String toString() {
            return "AudioEvent{" +
                    "markName='" + markName + '"' +
                    ", timeSeconds=" + timeSeconds +
                    ", globalTime=" + globalTime +
                    '}';
        }
    }

    // Tracks the position across all chunks and fires marks that have been reached
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once playback stops; onIsPlayingChanged posts it again when
            // playing resumes.
            if (player != null && player.isPlaying() && listener != null) {
                int index = player.getCurrentMediaItemIndex();
                if (index >= 0 && index < chunks.size()) {
                    AudioChunkMetadata chunk = chunks.get(index);
                    // Example: item 2 starting at 60,000 ms with the player 4,500 ms into it gives
                    // a position of 64,500 ms.
                    position = chunk.startTime + player.getCurrentPosition();
                } else {
                    position = player.getCurrentPosition();
                }
                listener.onProgress(position, totalDuration);
                // Marks are checked only on each poll, so at normal speed a mark can fire up to
                // one 500 ms interval after its time.
                for (AudioEvent event : events) {
                    if (position >= event.globalTime && !firedMarks.contains(event.markName)) {
                        listener.onMarkFired(event.markName, event.globalTime);
                        firedMarks.add(event.markName);
                    }
                }

                handler.postDelayed(this, 500);
            }
        }
    };

    public interface AudioPlaybackListener {
        void onPlayingChanged(boolean playing, boolean loading);

        void onPlaybackEnded();

        void onProgress(long positionMs, long totalDurationMs);

        void onMarkFired(String markName, long globalTime);
    }

    /**
     * The player is built immediately, so the other methods can use it until release().
     */
    public AudioPlaybackManager(Context context, float initialRate) {
        this.context = context;
        this.playbackRate = initialRate;
        initPlayer();
    }

    private void initPlayer() {
        if (player == null) {
            player = new ExoPlayer.Builder(context).build();
            player.setPlaybackParameters(new PlaybackParameters(playbackRate));

            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (listener != null) {
                        // The loading flag comes from the player, since this callback only carries
                        // the playing state.
                        listener.onPlayingChanged(isPlaying, player.isLoading());
                    }
                    if (isPlaying) {
                        handler.post(progressUpdater);
                    } else {
                        handler.removeCallbacks(progressUpdater);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED && listener != null) {
                        listener.onPlaybackEnded();
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                }
            });
        }
    }

    /**
     * After this, player is null: a load still in flight is interrupted, and startPlayback returns
     * early if its post still arrives.
     */
    public void release() {
        handler.removeCallbacks(progressUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        executor.shutdownNow();
    }

    /**
     * A list that is not equal to the current one starts a new load; an equal list resumes when
     * idle after some progress, restarts from 0 when ended, and otherwise does nothing.
     */
    public void playManifest(List<String> manifest, long startTimeSeconds) {
        boolean isNewManifest = currentManifest == null || !currentManifest.equals(manifest);
        if (manifest == null || manifest.isEmpty()) return;
        if (isNewManifest) {
            stop();
            // Sorts the caller's list in place; names that do not parse, such as the JSON entry,
            // compare as 0, and the stable sort keeps their order, so "9.mp3" comes before
            // "10.mp3".
            Collections.sort(manifest, (o1, o2) -> compareChunkNames(o1, o2));
            currentManifest = new ArrayList<>(manifest);
            if (listener != null) {
                // Reports loading before the background work starts so the UI can show it right
                // away.
                listener.onPlayingChanged(player.isPlaying(), true);
            }
            // The captured reference ties this load to this exact list object, which the later
            // identity checks rely on.
            List<String> loadingManifest = currentManifest;
            executor.execute(() -> loadAndStart(loadingManifest, startTimeSeconds));
        } else {
            if (player.getPlaybackState() == Player.STATE_IDLE && position > 0) {
                resume();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                seekToSeconds(0);
                resume();
            }
        }
    }


    private int compareChunkNames(String url1, String url2) {
        String chunk1 = extractChunkName(url1);
        String chunk2 = extractChunkName(url2);
        try {
            int num1 = chunk1 != null ? Integer.parseInt(chunk1) : 0;
            int num2 = chunk2 != null ? Integer.parseInt(chunk2) : 0;
            return Integer.compare(num1, num2);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Clearing currentManifest makes any load still in flight throw away its results in both the
     * state swap and startPlayback.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        chunks.clear();
        events.clear();
        firedMarks.clear();
        chunkData.clear();
        currentManifest = null;
        totalDuration = 0;
        position = 0;
    }

    public void resume() {
        if (player != null) {
            // An ended player would not restart on play(), so it is moved back to the beginning
            // first.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                seekToSeconds(0);
            }
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void setPlaybackRate(float speed) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    /**
     * The last polled value; it can lag up to 500 ms and does not change on a seek until the next
     * poll.
     */
    public long getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekForward(long milliseconds) {
        if (player != null) {
            // Clamped to the end of the program.
            long newPosition = Math.min(totalDuration, position + milliseconds);
            // Rounding up to whole seconds keeps the target at or after the current position: at
            // 12,700 ms, seeking forward 5,000 lands at 18,000 ms.
            seekToSeconds((newPosition + 999) / 1000);
        }
    }

    public void seekBackward(long milliseconds) {
        if (player != null) {
            long newPosition = Math.max(0, position - milliseconds);
            // Rounds down to whole seconds: at 12,700 ms, going back 5,000 lands at 7,000 ms.
            seekToSeconds(newPosition / 1000);
        }
    }

    /**
     * Works in whole seconds; chunk ranges are half-open, so a target exactly at totalDuration
     * matches no chunk and no seek happens. Example: chunks of 30,000 and 45,000 ms with seconds
     * 40 give chunk 1, offset 10,000.
     */
    public void seekToSeconds(long seconds) {
        if (player == null || chunks.isEmpty()) return;
        long targetMs = Math.min(seconds * 1000, totalDuration);
        targetMs = Math.max(0, targetMs);

        // Find the chunk containing the target time and the offset within it
        int targetChunkIndex = -1;
        long offsetInChunk = 0;
        for (int i = 0; i < chunks.size(); i++) {
            AudioChunkMetadata chunk = chunks.get(i);
            if (targetMs >= chunk.startTime && targetMs < chunk.startTime + chunk.duration) {
                targetChunkIndex = i;
                offsetInChunk = targetMs - chunk.startTime;
                break;
            }
        }
        if (targetChunkIndex != -1) {
            // Marks at or before the target count as fired, so seeking back lets later marks fire
            // again and seeking forward skips the ones passed.
            firedMarks.clear();
            for (AudioEvent event : events) {
                if (event.globalTime <= targetMs) {
                    firedMarks.add(event.markName);
                }
            }
            player.seekTo(targetChunkIndex, offsetInChunk);
        }
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Uses the first event with that name; truncating to seconds lands just before the mark, so
     * 12,345 ms seeks to 12,000 and the mark fires on reaching it. An unknown name does nothing.
     */
    public void seekToMark(String markName) {
        for (AudioEvent event : events) {
            if (event.markName.equals(markName)) {
                seekToSeconds(event.globalTime / 1000);
                break;
            }
        }
    }

    public void setListener(AudioPlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Both this post and the state swap in loadManifest go to the main looper in that order, so
     * chunks are already filled when startPlayback runs.
     */
    private void loadAndStart(List<String> manifest, long startTimeSeconds) {
        loadManifest(manifest);
        new Handler(Looper.getMainLooper()).post(() -> startPlayback(manifest, startTimeSeconds));

    }

    private void startPlayback(List<String> manifest, long startTimeSeconds) {
        // A load that was stopped, replaced or released before it finished does not start.
        if (player == null || manifest != currentManifest) return;
        if (listener != null) {
            // Clears the loading flag set in playManifest.
            listener.onPlayingChanged(player.isPlaying(), false);
        }
        buildMediaSource(manifest);
        player.prepare();
        // The seek comes after prepare and uses chunks, which the earlier state swap has filled; 0
        // starts from the beginning.
        if (startTimeSeconds > 0) {
            seekToSeconds(startTimeSeconds);
        }
        player.play();
    }

    private void loadManifest(List<String> manifest) {
        // Runs on the executor and builds this manifest's chunks and events apart from the state,
        // which is replaced on the main thread only while this manifest is still current.
        List<AudioChunkMetadata> loadedChunks = new ArrayList<>();
        List<AudioEvent> loadedEvents = new ArrayList<>();
        Map<String, AudioChunkData> loadedData = new HashMap<>();

        String jsonUrl = null;
        List<String> mp3Urls = new ArrayList<>();

        // URLs are sorted by substring: the last JSON entry wins, and URLs with neither extension
        // are ignored.
        for (String url : manifest) {
            if (url.contains(".json")) {
                jsonUrl = url;
            } else if (url.contains(".mp3")) {
                mp3Urls.add(url);
            }
        }

        if (jsonUrl != null) {
            try {
                String json = fetchText(jsonUrl);
                if (json != null) {
                    Type type = new TypeToken<Map<String, AudioChunkData>>() {
                    }.getType();
                    // The JSON is one object whose keys are chunk names as extractChunkName
                    // returns them.
                    Map<String, AudioChunkData> parsed = gson.fromJson(json, type);
                    if (parsed != null) {
                        loadedData.putAll(parsed);
                    }
                }
            } catch (IOException | JsonParseException e) {
                // After a failed fetch or parse the loaded data stays empty, every chunk is skipped
                // below and totalDuration stays 0.
                Log.e(TAG, "Error fetching or parsing JSON manifest: " + e.getMessage(), e);
            }
        }

        // Shadows the field; it accumulates in double milliseconds. Example: chunks of 12.5 s and
        // 7.25 s start at 0 and 12,500, the total is 19,750, and a mark 3.1 s into the second
        // chunk gets 15,600.
        double totalDuration = 0;
        for (String url : mp3Urls) {
            String chunkName = extractChunkName(url);
            AudioChunkData data = chunkName != null ? loadedData.get(chunkName) : null;
            double chunkDuration = data != null ? data.duration : 0;
            // A chunk with no JSON entry or zero duration goes into neither chunks nor the media
            // source, which keeps item indexes aligned.
            if (chunkDuration == 0) continue;
            long startTime = (long) totalDuration;
            loadedChunks.add(new AudioChunkMetadata(url, chunkDuration * 1000, startTime));
            if (data != null && data.events != null) {
                for (AudioEvent event : data.events) {
                    // The parsed event objects are updated in place and shared with loadedData.
                    event.globalTime = (long) (event.timeSeconds * 1000 + totalDuration);
                    loadedEvents.add(event);
                }
            }
            totalDuration += chunkDuration * 1000;
        }
        long loadedTotal = (long) totalDuration;
        handler.post(() -> {
            if (manifest != currentManifest) return;
            chunks.clear();
            chunks.addAll(loadedChunks);
            events.clear();
            events.addAll(loadedEvents);
            firedMarks.clear();
            chunkData.clear();
            chunkData.putAll(loadedData);
            this.totalDuration = loadedTotal;
            position = 0;
        });
    }

    /**
     * Reads the whole body with the platform default charset; a connection or HTTP failure
     * surfaces as an IOException to loadManifest, and the connection is always disconnected.
     */
    private String fetchText(String urlString) throws IOException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(connection.getInputStream());
            StringBuilder text = new StringBuilder();
            int read;
            char[] buffer = new char[1024];
            while ((read = in.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
            in.close();
            return text.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void buildMediaSource(List<String> manifest) {
        ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);

        for (AudioChunkMetadata chunk : chunks) {
            String url = chunk.url;
            // One item per chunk in chunks order, because player item indexes are mapped to chunks
            // by position.
            if (!url.contains(".mp3")) continue;
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            ProgressiveMediaSource mediaSourceItem = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            mediaSource.addMediaSource(mediaSourceItem);
        }
        // Replaces any source the player had before.
        player.setMediaSource(mediaSource);
    }

    /**
     * Returns the text between the last slash and the last ".mp3", cut at a '?' if there is one,
     * so "/chunks/07.mp3" gives "07". It returns null when ".mp3" does not follow the last slash,
     * as with the JSON URL.
     */
    private String extractChunkName(String url) {
        int lastSlash = url.lastIndexOf('/');
        int mp3Index = url.lastIndexOf(".mp3");
        if (lastSlash != -1 && mp3Index != -1 && mp3Index > lastSlash) {
            String chunkName = url.substring(lastSlash + 1, mp3Index);
            int queryIndex = chunkName.indexOf('?');
            if (queryIndex != -1) {
                return chunkName.substring(0, queryIndex);
            }
            return chunkName;
        }
        return null;
    }
}
