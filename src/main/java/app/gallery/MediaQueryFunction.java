/*
 * BiFunction handed to ThumbnailLoader as the page query: it casts offset and limit to Integer and
 * returns MediaGridAdapter.queryMedia for the fixed bucket.
 */
package app.gallery;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class MediaQueryFunction implements BiFunction {
   public final long bucketId;

   public MediaQueryFunction(long bucketId) {
      this.bucketId = bucketId;
   }

   public BiFunction andThen(Function function) {
      return BiFunction.super.andThen(function);
   }

   @Override
public Object apply(Object offset, Object limit) {
      return MediaGridAdapter.queryMedia(this.bucketId, (Integer)offset, (Integer)limit);
   }
}
