/*
 * Schedules and runs backend syncs through WorkManager. Each sync type is enqueued as its own
 * one-time request tagged with its WorkType name; when the worker runs, SyncTaskFactory maps each
 * tag to a Syncer that is run with the application context. Nothing syncs while logged out, and a
 * syncer returning false makes the work retry.
 */
package com.fenteria.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenteria.backend.BackendClient;

public class SyncWorker extends Worker {

  private static final String LOG_TAG = "SyncWorker";

  public SyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * Enqueues eight separate requests with no dependency between them, so this call order does not
   * fix the order in which they run.
   */
  public static void syncAll(Context context) {
    syncMarkup(context);
    syncNotes(context);
    syncReviews(context);
    syncBookmarks(context);
    syncUserBookConfig(context);
    syncPuzzleHistory(context);
    syncReadingProgress(context);
    syncGtmScore(context);
  }

  public static void syncBookmarks(Context context) {
    enqueueWork(context, WorkType.BOOKMARKS);
  }

  public static void syncGtmScore(Context context) {
    enqueueWork(context, WorkType.GTM_SCORE);
  }

  public static void syncMarkup(Context context) {
    enqueueWork(context, WorkType.MARKUP);
  }

  public static void syncNotes(Context context) {
    enqueueWork(context, WorkType.NOTES);
  }

  public static void syncPuzzleHistory(Context context) {
    enqueueWork(context, WorkType.PUZZLE_HISTORY);
  }

  public static void syncReadingProgress(Context context) {
    enqueueWork(context, WorkType.READING_PROGRESS);
  }

  public static void syncReviews(Context context) {
    enqueueWork(context, WorkType.REVIEWS);
  }

  public static void syncUserBookConfig(Context context) {
    enqueueWork(context, WorkType.USER_BOOK_CONFIG);
  }

  @NonNull
  @Override
  public ListenableWorker.Result doWork() {
    ListenableWorker.Result result = ListenableWorker.Result.success();
    // Logged-out runs report success, so WorkManager does not retry them.
    if (!BackendClient.isLoggedIn()) {
      return result;
    }
    // getTags can hold tags WorkManager adds besides the WorkType name; a null task is simply
    // skipped.
    for (String workTypeName : getTags()) {
      Syncer task = SyncTaskFactory.create(workTypeName);
      // Stops at the first sync that fails
      if (task != null && !task.sync(getApplicationContext())) {
        result = ListenableWorker.Result.retry();
        break;
      }
    }
    return result;
  }

  /**
   * One request per call, so calling syncBookmarks twice queues two bookmark runs.
   */
  private static void enqueueWork(Context context, WorkType workType) {
    WorkRequest workRequest = new OneTimeWorkRequest.Builder(SyncWorker.class)
        .addTag(workType.name())
        .build();
    WorkManager.getInstance(context).enqueue(workRequest);
  }

  enum WorkType {
    MARKUP,
    NOTES,
    REVIEWS,
    BOOKMARKS,
    USER_BOOK_CONFIG,
    PUZZLE_HISTORY,
    READING_PROGRESS,
    GTM_SCORE
  }
}
