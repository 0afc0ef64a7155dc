/*
 * Binds a list of BookItem rows into inflated row layouts for a RecyclerView and reports clicks by
 * product id. setBooks swaps in the list and redraws every row, and onBindViewHolder copies one
 * item's text, button resources and visibility into a recycled holder. Volley's ImageLoader
 * fetches the cover into a NetworkImageView. Each holder attaches its click handlers once, when it
 * is created. At click time a handler looks up the row's current adapter position in books and
 * passes that item's productId to the BookItemListener.
 */
package com.fenteria.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.fenteria.ResourceIds;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    /**
     * The caller's list is held by reference, not copied. It is null until setBooks runs, and
     * getItemCount then reports 0.
     */
    private List<BookItem> books;
    /**
     * Optional. Row and buy clicks are ignored while it is null.
     */
    private BookItemListener listener;

    public BookListAdapter(Context context, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        // position comes from RecyclerView and is below getItemCount, so books is non-null here.
        BookItem item = books.get(position);
        // A null URL clears the cover left from the row's previous binding.
        if (item.thumbnailUrl != null) {
            holder.cover.setImageUrl(item.thumbnailUrl, imageLoader);
        } else {
            holder.cover.setImageUrl(null, imageLoader);
        }
        holder.title.setText(item.title);
        holder.author.setText(item.author);
        holder.publisher.setText(item.publisher);
        holder.buyButton.setBackgroundResource(item.buyButtonDrawable);
        holder.buyButton.setText(item.buyButtonText);
        // With -1 the button keeps whatever text it already had, because setText is skipped.
        if (item.sampleButtonText != -1) {
            holder.sampleButton.setText(item.sampleButtonText);
        }
        
        // Visibility is set on every bind, so a recycled holder does not keep an earlier item's
        // state.
        holder.sampleButton.setVisibility(item.showSampleButton ? View.VISIBLE : View.GONE);
        holder.price.setText(item.localPrice);
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is passed only so
        // the layout params are resolved.
        View view = inflater.inflate(ResourceIds.Layout.row_recents, parent, false);
        return new BookViewHolder(view);
    }

    public void setBooks(List<BookItem> bookItems) {
        this.books = bookItems;
        // Full refresh: every row is rebound, and no diffing is done.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books != null ? books.size() : 0;
    }

    public void setItemListener(BookItemListener listener) {
        this.listener = listener;
    }

    public interface BookItemListener {
        void onItemClicked(String productId);
        void onSampleClicked(String productId);
        void onBuyClicked(String productId);
    }

    public class BookViewHolder extends RecyclerView.ViewHolder {
        private final NetworkImageView cover;
        TextView title;
        TextView author;
        TextView publisher;
        TextView price;
        Button buyButton;
        Button sampleButton;
        
        public BookViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (NetworkImageView) itemView.findViewById(ResourceIds.Id.imgBookCover);
            title = (TextView) itemView.findViewById(ResourceIds.Id.tvTitle);
            author = (TextView) itemView.findViewById(ResourceIds.Id.tvAuthor);
            publisher = (TextView) itemView.findViewById(ResourceIds.Id.tvPublisher);
            price = (TextView) itemView.findViewById(ResourceIds.Id.tvPrice);
        
            buyButton = (Button) itemView.findViewById(ResourceIds.Id.btnBuy);
        
            // The item is read at click time through getAdapterPosition, so the id matches the
            // list as it is now, not as it was when the holder was created.
            itemView.setOnClickListener((view) -> {
                if (listener != null) {
                    listener.onItemClicked(books.get(getAdapterPosition()).productId);
                }
            });
        
            buyButton.setOnClickListener((view) -> onBuyClick(view));
            sampleButton = (Button) itemView.findViewById(ResourceIds.Id.btnSample);
            sampleButton.setOnClickListener((view) -> onSampleClick(view));
        }
    
        /**
         * Passes the productId of the clicked row to the listener's onBuyClicked.
         */
        private void onBuyClick(View view) {
            if (listener != null) {
                listener.onBuyClicked(books.get(getAdapterPosition()).productId);
            }
        }
    
        private void onSampleClick(View view) {
            listener.onSampleClicked(books.get(getAdapterPosition()).productId);
        }
    }
}
