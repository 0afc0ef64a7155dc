package bookmarkstore;

import com.fenteria.backend.domain.Bookmark;

import java.util.List;

/**
 * Result of a bookmark call to the server: save and delete report success or an error message;
 * load and sync hand back the server's bookmarks.
 */
public interface BookmarkListener {
    void onSuccess();

    void onError(String message);

    interface BookmarkResultListener {
        void onBookmarksLoaded(List<Bookmark> bookmarks);

        void onBookmarksError();
    }
}
