/*
 * Document in a granted tree, addressed by its URI; the display name is looked up through
 * DocumentNames on every call, not cached.
 */
package app.files;

import android.content.Context;
import android.net.Uri;

class TreeDocumentFile extends DocumentFile {
	   private Context context;
	   private Uri uri;

	   TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
	      super(parent);
	      this.context = context;
	      this.uri = uri;
	   }

	   @Override
	   public String getDisplayName() {
	      return DocumentNames.queryDisplayName(this.context, this.uri);
	   }
	}
