package app.viewmodel.extras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of [CreationExtras] that allows filling it with
 * values.
 */
public final class MutableCreationExtras extends CreationExtras {
   /**
    * Creates an empty instance.
    */
   public MutableCreationExtras() {
   }

   /**
    * Creates a mutable collection of [CreationExtras] with the initial
    * [initialExtras] values.
    */
   public MutableCreationExtras(CreationExtras initialExtras) {
      Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
      // The entries are copied at construction. Later changes to initialExtras are not seen here.
      this.getExtras().putAll(initialExtras.getExtras());
   }

   // Bit 0 of the mask selects the empty extras instead of the given ones
   public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? CreationExtras.Empty.instance : initialExtras);
   }

   @Override
   public Object get(CreationExtras.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this.getExtras().get(key);
   }

   /**
    * This overwrites any earlier value for the key. A stored null reads back the same as an absent
    * key.
    */
   public final void set(CreationExtras.Key key, Object value) {
      Intrinsics.checkNotNullParameter(key, "key");
      this.getExtras().put(key, value);
   }
}
