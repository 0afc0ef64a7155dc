/*
 * Callbacks for a book load: start, progress, cover, text, chapters, finish.
 */
package com.fenteria;

import android.text.SpannableStringBuilder;

public interface BookLoadListener {
    void onLoadStarted();

    void onProgress(int id);

    void onImageLoaded(byte[] image);
    void onTextLoaded(SpannableStringBuilder data);
    void onChaptersLoaded(String[] chapters);

    void onLoadFinished();
}
