/*
 * Creates a ViewModel from a factory by trying three create overloads in turn. An
 * AbstractMethodError from the KClass-with-extras call leads to the call with
 * JvmClassMappingKt.a(modelClass) and extras. A second such error leads to the call without
 * extras.
 */
package app.viewmodel.extras;

import internal.Intrinsics;

import jvm.JvmClassMappingKt;

import reflect.KClass;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public abstract class ViewModelCreator {
   // Falls back to the older create overloads when the factory does not implement the newer one
   public static final ViewModel create(ViewModelProvider.Factory factory, KClass modelClass, CreationExtras extras) {
      Intrinsics.e(factory, "factory");
      Intrinsics.e(modelClass, "modelClass");
      Intrinsics.e(extras, "extras");

      ViewModel viewModel;
      try {
         viewModel = factory.create(modelClass, extras);
      } catch (AbstractMethodError error) {
         try {
            viewModel = factory.create(JvmClassMappingKt.a(modelClass), extras);
         } catch (AbstractMethodError fallbackError) {
            // Any other exception, or an error from this last call, propagates to the caller.
            viewModel = factory.create(JvmClassMappingKt.a(modelClass));
         }
      }

      return viewModel;
   }
}
