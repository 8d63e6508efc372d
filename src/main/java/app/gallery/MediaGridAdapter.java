/*
 * Shows the file records of one bucket in a RecyclerView, loading them page by page through
 * ThumbnailLoader with MediaQueryFunction as the page query. Binding stores the position in the
 * holder and requests the record. When it arrives, bindItem fills the texts, then a single-thread
 * executor checks accessibility and a two-thread pool loads a thumbnail, each posting results back
 * to the UI thread. The holder's position acts as a token: each stage compares it with the
 * position it began for, and recycling sets it to -1, so late results for a reused holder are
 * dropped.
 */
package app.gallery;

import core.AppContainer;
import databinding.ItemBinding;
import app.filetransfer.FileRecord;
import loading.ThumbnailLoader;
import res.DrawableIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MediaGridAdapter extends RecyclerView.Adapter {

   Executor checkExecutor;

   long bucketId;

   int itemCount;

   Activity activity;

   int originalPaintFlags = 0;

   Executor thumbnailExecutor;

   Size thumbnailSize;

   ThumbnailLoader thumbnailLoader;

   public static List queryMedia(final long bucketId, Integer offset, Integer limit) {
      // The upper bound is offset + limit - 1, so offset 30 with limit 30 passes 30 and 59 as the
      // range bounds.
      return AppContainer.getInstance().fileRecords.listFiles(bucketId, true, offset, offset + limit - 1);
   }

   public MediaGridAdapter(Activity activity, long bucketId, int itemCount) {
      thumbnailExecutor = Executors.newFixedThreadPool(2);
      checkExecutor = Executors.newSingleThreadExecutor();
      this.activity = activity;
      this.bucketId = bucketId;
      this.itemCount = itemCount;
      ItemBinding binding = ItemBinding.inflate(LayoutInflater.from(activity), null, false);
      // Measuring with 0 specs (UNSPECIFIED) gives the item's natural size; the page size is 30
      // screens' worth of rows, e.g. 30 * 2400 px / 160 px = 450 records.
      binding.getRoot().measure(0, 0);
      int pageSize = binding.getRoot().getMeasuredHeight();
      pageSize = 30 * activity.getResources().getDisplayMetrics().heightPixels / pageSize;
      thumbnailSize = new Size(binding.thumbnail.getMeasuredWidth(), binding.thumbnail.getMeasuredHeight());
      thumbnailLoader = new ThumbnailLoader(activity, itemCount, pageSize, new MediaQueryFunction(bucketId));

   }

   public static void bindItemFromConsumer(MediaGridAdapter adapter, MediaGridAdapter.MediaViewHolder holder, int position, FileRecord record) {
      adapter.bindItem(holder, position, record);
   }

   private void strikeThrough(MediaGridAdapter.MediaViewHolder holder, int position) {
      if (holder.position != position) {
         return;
      }

      // Zero means the plain flags are not captured yet, so the first struck title supplies them
      // and unbindItem can later restore them.
      if (this.originalPaintFlags == 0) {
         this.originalPaintFlags = holder.titleView.getPaintFlags();
      }

      // 16 is the strike-through paint flag
      holder.titleView.setPaintFlags(this.originalPaintFlags | 16);
   }

   private void strikeIfUnloaded(MediaGridAdapter.MediaViewHolder holder, int position, FileRecord record) {
      if (holder.position == position) {
         // isAccessible() runs on checkExecutor, off the UI thread; only the paint change is
         // posted back.
         if (!record.isAccessible()) {
            this.activity.runOnUiThread(() -> {
               MediaGridAdapter.this.strikeThrough(holder, position);
            });
         }
      }
   }

   private void loadThumbnailAsync(MediaGridAdapter.MediaViewHolder holder, int position, FileRecord record) {
      if (holder.position == position) {
         try {
            // ContentResolver.loadThumbnail exists only from API 29, which is why bindItem
            // schedules this only there; any failure leaves the current image in place.
            Bitmap bitmap = holder.itemView.getContext().getContentResolver().loadThumbnail(record.getUri(), thumbnailSize, null);
            activity.runOnUiThread(() -> {
               // Checked again on the UI thread because the holder may have been recycled while
               // the thumbnail loaded.
               if (holder.position == position) {
                  holder.thumbnailView.setImageBitmap(bitmap);
               }
            });
         } catch(Exception ex) {
            return;
         }
      }
   }

   private void bindItem(MediaGridAdapter.MediaViewHolder holder, int position, FileRecord record) {
      if (holder.position == position) {
         // Path and file name are joined as they are, with no separator added.
         String path = record.relativePath + record.fileName;
         holder.titleView.setText(path);
         holder.subtitleView.setText(record.getFormattedSize());
         Bitmap bitmap = record.getThumbnail();
         // A thumbnail the record already holds is shown at once, before the asynchronous load
         // replaces it.
         if (bitmap != null) {
            holder.thumbnailView.setImageBitmap(bitmap);
         }

         checkExecutor.execute(() -> strikeIfUnloaded(holder, position, record));
         holder.itemView.setOnClickListener((View.OnClickListener) (clicked) -> {
            record.open();
         });
         if (Build.VERSION.SDK_INT >= 29) {
            thumbnailExecutor.execute(() -> loadThumbnailAsync(holder, position, record));
         }
      }
   }

   public void bindPosition(MediaGridAdapter.MediaViewHolder holder, int position) {
      holder.position = position;
      // The position is set before the request so the consumer's captured position matches until
      // the holder is recycled or rebound.
      thumbnailLoader.request(position, new ItemBindConsumer(this, holder, position));
   }

   @Override
   public MediaGridAdapter.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new MediaGridAdapter.MediaViewHolder(ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
   }

   public void unbindItem(MediaGridAdapter.MediaViewHolder holder) {
      // The pending request is dropped by the old position, so this must run before the position
      // is reset to -1.
      thumbnailLoader.pending.remove(holder.position);
      holder.position = -1;
      holder.titleView.setText(null);
      holder.subtitleView.setText(null);
      holder.itemView.setOnClickListener(null);
      holder.thumbnailView.setImageResource(DrawableIds.mediaPlaceholder);
      // Flags are restored only once strikeThrough has captured a plain value.
      if (this.originalPaintFlags != 0) {
         holder.titleView.setPaintFlags(this.originalPaintFlags);
      }

   }

   @Override
public int getItemCount() {
      return itemCount;
   }

   @Override
public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindPosition((MediaGridAdapter.MediaViewHolder) holder, position);
   }

   @Override
public void onViewRecycled(RecyclerView.ViewHolder holder) {
      unbindItem((MediaGridAdapter.MediaViewHolder) holder);
   }

   public static class MediaViewHolder extends RecyclerView.ViewHolder {
      /**
       * -1 marks an unbound holder, which no asynchronous result matches because bound positions
       * start at 0.
       */
      int position = -1;
      final TextView titleView;
      final ImageView thumbnailView;
      final TextView subtitleView;

      MediaViewHolder(ItemBinding binding) {
         super(binding.getRoot());
         titleView = binding.title;
         subtitleView = binding.subtitle;
         thumbnailView = binding.thumbnail;
      }
   }
}
