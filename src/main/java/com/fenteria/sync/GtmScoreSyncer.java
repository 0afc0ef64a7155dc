/*
 * Two-step score sync. Every local score is uploaded and, if the upload reports success, each row
 * is saved back with status 0; then, when the account's score update time is positive and differs
 * from the stored one, every fetched score is inserted with status 0 and that time is stored. A
 * flag in default preferences, set once a sync completes without throwing, controls the second
 * upload argument.
 */
package com.fenteria.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.AccountConfig;
import com.fenteria.backend.domain.GTMScoreDTO;
import com.fenteria.book.BookDatabase;
import com.fenteria.guessthemove.GtmScoreDao;
import com.fenteria.guessthemove.GtmScoreEntity;
import com.fenteria.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class GtmScoreSyncer extends SyncPreferences implements Syncer {

  private static final String TAG = "d";
  public static final String GTM_TIME_KEY = "la_gtm_sc_mo_tm";
  public static final String GTM_ON_KEY = "gtm_sc_on_tm_sy";

  private GtmScoreDao gtmScoreDao;

  @Override
  public boolean sync(Context context) {
    try {
      BookDatabase database = BookDatabase.getInstance(context);
      gtmScoreDao = database.getGuessTheMoveDao();
      List<GtmScoreEntity> moves = gtmScoreDao.getAllScores();
      if (moves != null && moves.size() > 0) {
        List<GTMScoreDTO> dtos = new ArrayList<>();
        for (GtmScoreEntity score : moves) {
          dtos.add(toDto(score));
        }
        // The flag argument is true until a sync has completed once, since isSyncDone reads false
        // until markSyncDone runs.
        boolean success = BackendClient.saveGtmScores(dtos, !isSyncDone(context));
        if (success) {
          for (GtmScoreEntity score : moves) {
            score.status = 0;
            gtmScoreDao.update(score);
          }
        }
      }

      // Check if server has anything newer
      AccountConfig accountConfig = BackendClient.loadAccountConfig();

      // A null config skips the fetch but still lets the flag be set below.
      if (accountConfig != null) {
        long lastSyncTime = getPreferenceLong(context, GTM_TIME_KEY);
        // Fetch from server if the server time is set and differs from the last synced time
        if ((accountConfig.getLastGtmScoreUpdateTime() > 0) &&
            (accountConfig.getLastGtmScoreUpdateTime() != lastSyncTime)) {
          List<GTMScoreDTO> serverScores = BackendClient.fetchGtmScores();

          if (serverScores != null && serverScores.size() > 0) {
            for (GTMScoreDTO dto : serverScores) {
              GtmScoreEntity score = toEntity(dto);
              score.status = 0;
              gtmScoreDao.insert(score);
            }
          }
          // Stored even when the server returns no scores, so the same time is not fetched again.
          putPreferenceLong(context, GTM_TIME_KEY, accountConfig.getLastGtmScoreUpdateTime());
        }
      }

      // Remember that a sync has run
      markSyncDone(context);

      return true;
    } catch (Exception e) {
      Log.e(TAG, "Error syncing GTM scores: " + e.getMessage(), e);
      return false;
    }
  }

  /**
   * Copies the six shared fields; callers set status.
   */
  private GtmScoreEntity toEntity(GTMScoreDTO dto) {
    GtmScoreEntity score = new GtmScoreEntity();
    score.bookId = dto.bookId;
    score.correct = dto.correct;
    score.attempts = dto.attempts;
    score.duration = dto.duration;
    score.createdOn = dto.createdOn;
    score.lastUpdate = dto.lastUpdate;
    return score;
  }

  private GTMScoreDTO toDto(GtmScoreEntity score) {
    GTMScoreDTO dto = new GTMScoreDTO();
    dto.bookId = score.bookId;
    dto.correct = score.correct;
    dto.attempts = score.attempts;
    dto.duration = score.duration;
    dto.createdOn = score.createdOn;
    dto.lastUpdate = score.lastUpdate;
    // perMoveTimeSeconds is always sent as null.
    dto.perMoveTimeSeconds = null;
    return dto;
  }

  /**
   * Reads false when the key has never been written.
   */
  boolean isSyncDone(Context context) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getBoolean(GTM_ON_KEY, false);
  }

  void markSyncDone(Context context) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(GTM_ON_KEY, true);
    PrefsUtils.apply(editor);
  }
}
