/*
 * Binds a list of NoteItem rows into a RecyclerView, showing each row's title, note text and cover
 * image. A cover comes from a locally stored thumbnail when one exists, and otherwise through a
 * Volley ImageLoader backed by a BitmapCache. Row taps and delete-button taps go to a
 * NoteActionListener, which the fragment sets, along with the row's adapter position. The list is
 * replaced whole through setNotes, which either animates a single removal or refreshes everything.
 */
package com.fenteria.notes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fenteria.BitmapCache;
import com.fenteria.BookDownloadTask;
import com.fenteria.ResourceIds;
import com.fenteria.ui.CustomNetworkImageView;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {
    private static final String TAG = "f";
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private NoteActionListener listener;
    private List<NoteItem> notes;

    /**
     * Both callbacks receive the position that getAdapterPosition reports at the moment of the
     * click.
     */
    public interface NoteActionListener {
        void onDelete(int position);

        void onOpen(int position);
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView snippet;
        CustomNetworkImageView cover;
        Button deleteButton;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(ResourceIds.Id.tvBookTitle);
            snippet = itemView.findViewById(ResourceIds.Id.tvNote);
            cover = itemView.findViewById(ResourceIds.Id.imgBookCover);
            // The whole row opens the note. The listener field is read at click time, so a
            // listener set after binding still gets the click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onOpen(position);
                    }
                }
            });
            deleteButton = itemView.findViewById(ResourceIds.Id.btnDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                }
            });
        }
    }

    public NotesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Each adapter builds its own request queue and bitmap cache from the given context.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        NoteItem item = this.notes.get(position);
        holder.title.setText(item.bookTitle);
        holder.snippet.setText(item.noteText);
        // A null URL takes the else branch, which passes null so a recycled view drops any earlier
        // cover.
        if (item.iconUrl != null) {
            // Prefer a locally stored thumbnail over loading from the network
            byte[] bImage = BookDownloadTask.loadThumbnail(inflater.getContext(), item.iconUrl);
            if (bImage != null) {
                // Returning here skips setImageUrl, so this row makes no network request.
                holder.cover.setLocalBitmap(BitmapFactory.decodeByteArray(bImage, 0, bImage.length));
                return;
            }
            holder.cover.setImageUrl(item.iconUrl, imageLoader);
        } else {
            holder.cover.setImageUrl(null, imageLoader);
        }
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches rows itself.
        return new NoteViewHolder(inflater.inflate(ResourceIds.Layout.row_list_notes, parent, false));
    }

    /**
     * A deletedPosition of zero or more animates the removal of just that row. A value of -1,
     * which the presenter passes after a reload, redraws every row. The new list must already lack
     * the removed item.
     */
    public void setNotes(List<NoteItem> notes, int deletedPosition) {
        this.notes = notes;
        if (deletedPosition >= 0) {
            notifyItemRemoved(deletedPosition);
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeAt(int position) {
        // This only notifies RecyclerView. The item must already be gone from the list held here.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Before the first setNotes the list is null, so the adapter shows no rows.
        return this.notes != null ? this.notes.size() : 0;
    }

    public void setListener(NoteActionListener listener) {
        this.listener = listener;
    }
}
