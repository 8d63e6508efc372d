/*
 * Holds keyed values in an insertion-ordered map exposed through getExtras and leaves lookup to
 * subclasses. The Empty singleton answers null for every key without reading its map.
 */
package app.viewmodel.extras;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A collection of extras that are passed to
 * [ViewModelProvider.Factory.create].
 */
public abstract class CreationExtras {

   /**
    * Each instance gets its own map; getExtras returns it directly, so callers can change its
    * contents.
    */
   private final Map extras = new LinkedHashMap();

   public final Map getExtras() {
      return this.extras;
   }

   public abstract Object get(CreationExtras.Key key);

   /**
    * Key for the elements of [CreationExtras].
    */
   public interface Key {
   }

   public static final class Empty extends CreationExtras {
      public static final CreationExtras.Empty instance = new CreationExtras.Empty();

      private Empty() {
      }

      @Override
      public Object get(CreationExtras.Key key) {
         Intrinsics.checkNotNullParameter(key, "key");
         return null;
      }

   }
}
