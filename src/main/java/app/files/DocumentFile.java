/*
 * Abstract document node with an optional parent. fromTreeUri resolves the tree's own document id,
 * builds that document's URI inside the tree and wraps it as a parentless TreeDocumentFile.
 */
package app.files;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {

	   private final DocumentFile parent;

	   DocumentFile(DocumentFile parent) {
	      this.parent = parent;
	   }

	   public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
	      String documentId = DocumentsContract.getTreeDocumentId(treeUri);
	      return new TreeDocumentFile((DocumentFile)null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
	   }

	   public abstract String getDisplayName();

	}
