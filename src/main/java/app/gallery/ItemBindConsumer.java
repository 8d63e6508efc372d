/*
 * Consumer that delivers a loaded FileRecord to MediaGridAdapter.bindItemFromConsumer with the
 * holder and the position captured at request time, so binding can drop the record if the holder
 * has moved since.
 */
package app.gallery;

import app.filetransfer.FileRecord;

import java.util.function.Consumer;

public final class ItemBindConsumer implements Consumer {
   public final MediaGridAdapter adapter;
   public final MediaGridAdapter.MediaViewHolder holder;
   public final int position;

   public ItemBindConsumer(MediaGridAdapter adapter, MediaGridAdapter.MediaViewHolder holder, int position) {
      this.adapter = adapter;
      this.holder = holder;
      this.position = position;
   }

   public Consumer andThen(Consumer consumer) {
      return Consumer.super.andThen(consumer);
   }

   @Override
public void accept(Object record) {
      MediaGridAdapter.bindItemFromConsumer(this.adapter, this.holder, this.position, (FileRecord) record);
   }
}
