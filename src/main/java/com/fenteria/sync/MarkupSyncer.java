/*
 * One-way push of local markup changes: up to 50 deleted rows as delete requests, then up to 50
 * unsynced rows as create requests, each sent with the account token through an asynchronous
 * Retrofit call. On a successful status the callback deletes the local rows or marks them synced,
 * by markup id, through the markupDao field that sync set. Network failures and error statuses
 * leave local rows unchanged.
 */
package com.fenteria.sync;

import android.content.Context;
import android.util.Log;

import com.fenteria.backend.ApiClient;
import com.fenteria.backend.BackendClient;
import com.fenteria.backend.domain.CreateMarkupRequest;
import com.fenteria.backend.domain.DeleteMarkupRequest;
import com.fenteria.markups.Markup;
import com.fenteria.markups.MarkupDao;
import com.fenteria.markups.MarkupDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarkupSyncer implements Syncer {

  private static final String TAG = "f";
  private static final Integer BATCH_SIZE = 50;

  /**
   * Read by the callbacks, which may run after sync returns; a later sync replaces it.
   */
  MarkupDao markupDao;

  public MarkupSyncer() {

  }

  @Override
  public boolean sync(Context context) {
    try {
      MarkupDaoImpl markupDaoImpl = new MarkupDaoImpl(context);
      markupDao = markupDaoImpl;
      // Push deleted markups first
      List<SyncData> deletedMarkups = markupDaoImpl.getDeleted(BATCH_SIZE);
      if (deletedMarkups.size() > 0) {
        pushDeletes(deletedMarkups);
      }

      // Then push the unsynced markups
      List<SyncData> unSyncedMarkups = markupDao.getUnsynced(BATCH_SIZE);
      if (unSyncedMarkups.size() > 0) {
        pushCreates(unSyncedMarkups);
      }
      // True only means both requests were queued without throwing.
      return true;
    } catch (Exception e) {
      Log.e(TAG, "Error syncing markups: " + e.getMessage(), e);
      return false;
    }
  }

  /**
   * deletedMarkups is captured so the callback maps the same rows to ids for local deletion.
   */
  private void pushDeletes(final List<SyncData> deletedMarkups) {
    List<DeleteMarkupRequest> deleteRequests = toDeleteRequests(deletedMarkups);
    ApiClient.bookApi
        .deleteMarkups(deleteRequests, BackendClient.accountState.getToken())
        .enqueue(new Callback<Void>() {
          @Override
          public void onResponse(Call<Void> call, Response<Void> response) {
            // Retrofit calls onResponse for every HTTP status, error codes included, so local
            // rows are removed only on a successful status.
            if (!response.isSuccessful()) {
              return;
            }
            List<String> markupIds = extractMarkupIds(deletedMarkups);
            markupDao.deleteByIds(markupIds);
          }

          @Override
          public void onFailure(Call<Void> call, Throwable t) {
          }
        });
  }

  /**
   * Casts each entry to Markup, so any other SyncData subtype throws ClassCastException.
   */
  private List<String> extractMarkupIds(List<SyncData> markups) {
    List<String> markupIds = new ArrayList<>();
    for (SyncData markup : markups) {
      markupIds.add(((Markup) markup).getMarkupId());
    }
    return markupIds;
  }

  List<DeleteMarkupRequest> toDeleteRequests(List<SyncData> markups) {
    List<DeleteMarkupRequest> deleteRequests = new ArrayList<>();
    for (SyncData shallowDeletedMarkup : markups) {
      deleteRequests.add(toDeleteRequest((Markup) shallowDeletedMarkup));
    }
    return deleteRequests;
  }

  /**
   * The request id joins the account uid, book id and chapter with underscores, using the
   * lower-cased email when the uid is null or empty; e.g. uid abc, book b7, chapter 4 give
   * abc_b7_4. The markup's own id travels separately as markUUID.
   */
  private DeleteMarkupRequest toDeleteRequest(Markup shallowDeletedMarkup) {
    String uid = BackendClient.accountState.getAccount().getFirebaseUID();
    if (uid == null || uid.length() == 0) {
      uid = BackendClient.accountState.getAccount().getEmail().toLowerCase();
    }
    String markupId = uid + "_" + shallowDeletedMarkup.getBookId()
        + "_" + shallowDeletedMarkup.getChapter();
    DeleteMarkupRequest deleteMarkupRequest = new DeleteMarkupRequest();
    deleteMarkupRequest.setId(markupId);
    deleteMarkupRequest.setMarkUUID(shallowDeletedMarkup.getMarkupId());
    deleteMarkupRequest.setText(shallowDeletedMarkup.getText());
    return deleteMarkupRequest;
  }

  /**
   * createRequests is built before the call; markups is captured so success marks exactly those
   * rows synced.
   */
  private void pushCreates(final List<SyncData> markups) {
    List<CreateMarkupRequest> createRequests = toCreateRequests(markups);
    ApiClient.bookApi.createMarkups(createRequests, BackendClient.accountState.getToken())
        .enqueue(new Callback<Void>() {
          @Override
          public void onResponse(Call<Void> call, Response<Void> response) {
            // Also runs on HTTP error responses, so rows are marked synced only on success.
            if (!response.isSuccessful()) {
              return;
            }
            List<String> markupIds = extractMarkupIds(markups);
            markupDao.markAllSynced(markupIds);
          }

          @Override
          public void onFailure(Call<Void> call, Throwable t) {
          }
        });
  }

  private List<CreateMarkupRequest> toCreateRequests(List<SyncData> markups) {
    List<CreateMarkupRequest> createRequests = new ArrayList<>();
    for (SyncData unSyncedMarkup : markups) {
      createRequests.add(toCreateRequest((Markup) unSyncedMarkup));
    }
    return createRequests;
  }

  /**
   * Type is fixed to markup; text and the markup JSON go into a HashMap under text and markupData,
   * which accepts null values.
   */
  private CreateMarkupRequest toCreateRequest(Markup unSyncedMarkup) {
    CreateMarkupRequest createMarkupRequest = new CreateMarkupRequest();
    createMarkupRequest.setMarkupId(unSyncedMarkup.getMarkupId());
    createMarkupRequest.setBookId(unSyncedMarkup.getBookId());
    createMarkupRequest.setChapter(unSyncedMarkup.getChapter());
    createMarkupRequest.setType("markup");
    Map<String, String> data = new HashMap<>();
    data.put("text", unSyncedMarkup.getText());
    data.put("markupData", unSyncedMarkup.getMarkupDataJson());
    createMarkupRequest.setData(data);
    return createMarkupRequest;
  }
}
