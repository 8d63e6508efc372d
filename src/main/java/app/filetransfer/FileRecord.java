/*
 * Represents one file of a transfer: transfer id, direction, relative path, name, content URI
 * string, size and optional WEBP thumbnail bytes, saved through the shared container's
 * fileRecords. addFile reads the name and size from the content resolver and inserts an outgoing
 * record. openRecord looks up the first incoming record of a transfer on the I/O executor and
 * opens it. open checks that the URI can be read, then starts an ACTION_VIEW intent with read
 * permission. On Android Q and later, requestThumbnail loads a small bitmap in the background and
 * saves it by inserting the record again.
 */
package app.filetransfer;

import res.ResString;

import core.AppContainer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.service.SLMService;

import util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FileRecord {

	/**
	 * Stays 0 until insert stores the row id. The DAO binds 0 as NULL, and a nonzero id makes a
	 * later insert replace that same row.
	 */
	long recordId;
	long transferId;
	boolean incoming;

	public String relativePath;
	public String fileName;
	public String contentUri;
	public long fileSize;
	byte[] thumbnail;

	public FileRecord(long transferId, String fileName, String relativePath, String contentUri, long fileSize) {
		this.transferId = transferId;

		this.fileName = fileName;
		this.relativePath = relativePath;
		this.contentUri = contentUri;
		this.fileSize = fileSize;
		// New records start as incoming. addFile sets this to false before inserting.
		incoming = true;
	}

	public static void openRecord(long transferId) {
		SLMService.ioExecutor.execute(() -> {
			// Incoming records with offset 0 give the first file of the transfer, sorted by
			// relative path and then by file name.
			FileRecord fileRecord = AppContainer.getInstance().fileRecords.findFirst(transferId, true, 0);

			if (fileRecord != null) {
				fileRecord.open();
			} else {
				AppUtils.showMessage("Database error: file record not found.");
			}
		});
	}

	/**
	 * Creates an outgoing record for the file and inserts it. If the file cannot be accessed,
	 * an error is reported and no record is created.
	 */
	public static void addFile(long transferId, String fileName, String relativePath, Uri uri) {
		// The local copy keeps a name that was resolved before a failure, so the error message can
		// still show it.
		String fileName_ = fileName;
		long fileSize;

		try {
			if (fileName_ == null)
				fileName_ = queryDisplayName(uri);
			fileSize = queryFileSize(uri);
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();

			// For example, relativePath "docs" with name "a.txt" reports "docs/a.txt". An empty
			// relative path adds no prefix.
			if (!TextUtils.isEmpty(relativePath)) {
				sb.append(relativePath);
				sb.append("/");
			}

			if (TextUtils.isEmpty(fileName_))
				sb.append("file name not available");
			else
				sb.append(fileName_);

			AppUtils.reportError("Error accessing file. " + sb + " Error: " + e.getMessage(), true);
			return;
		}

		FileRecord record = new FileRecord(
			transferId,
			fileName_,
			relativePath,
			uri.toString(),
			fileSize
		);

		record.incoming = false;
		record.insert();
	}

	// Helper method to query file display name
	private static String queryDisplayName(Uri uri) {
		// The last path segment is the fallback when the query returns no row or no DISPLAY_NAME
		// column.
		String displayName = uri.getLastPathSegment();
		Cursor cursor = App.appContext.getContentResolver()
			.query(uri, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			if (nameIndex != -1) {
				displayName = cursor.getString(nameIndex);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		// For example, a null name with MIME type image/png becomes "unnamed.png" when MimeTypeMap
		// knows the type, and plain "unnamed" when it does not.
		if (displayName == null) {
			String mimeType = App.appContext.getContentResolver().getType(uri);
			String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
			displayName = "unnamed";
			if (extension != null)
				displayName += "." + extension;
		}

		return displayName;
	}

	// Helper method to query file size
	private static long queryFileSize(Uri uri) throws Exception {
		long fileSize = 0;
		android.content.res.AssetFileDescriptor assetFileDescriptor = App.appContext.getContentResolver()
			.openAssetFileDescriptor(uri, "r");
		if (assetFileDescriptor != null) {
			// The length can be AssetFileDescriptor.UNKNOWN_LENGTH (-1) when the provider cannot
			// report it; the value is stored unchanged.
			fileSize = assetFileDescriptor.getLength();
			assetFileDescriptor.close();
		} else {
			// Throwing here makes addFile report the error and create no record.
			throw new Exception("Cannot open file descriptor");
		}
		return fileSize;
	}

	// Loads a 10x10 thumbnail, stores it as WEBP and saves the record
	private void loadThumbnail() {
		Size dummySize = new Size(10, 10);
		try {
			// ContentResolver.loadThumbnail exists only from API 29, which is why requestThumbnail
			// checks the version. Any failure, including a null bitmap, is swallowed and leaves
			// thumbnail unchanged.
			Bitmap bitmap = App.appContext.getContentResolver().loadThumbnail(getUri(), dummySize, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			if (bitmap.compress(Bitmap.CompressFormat.WEBP,
				100,
				out)) {
				thumbnail = out.toByteArray();
				// With a nonzero recordId, the DAO's INSERT OR REPLACE overwrites the existing row
				// and does not add a new one.
				insert();
			}
		} catch (Exception ignore) {}
	}

	public void insert() {
		// The returned row id is kept so later inserts replace this same row.
		recordId = AppContainer.getInstance().fileRecords.insert(this);
	}

	/**
	 * The descriptor is opened only to test read access and is closed at once. Any exception
	 * counts as not accessible.
	 */
	public boolean isAccessible() {
		boolean retValue = false;
		try {
			android.content.res.AssetFileDescriptor assetFileDescriptor = App.appContext.getContentResolver()
				.openAssetFileDescriptor(getUri(), "r");

			if (assetFileDescriptor != null) {
				assetFileDescriptor.close();
				retValue = true;
			}
		} catch (Exception ignore) {
			// Cannot access file
		}

		return retValue;
	}

	public String getFormattedSize() {
		return AppUtils.formatSize(fileSize);
	}

	public void requestThumbnail() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// Trying to fetch real thumbnail;

			SLMService.ioExecutor.execute(() -> {
				loadThumbnail();
			});
		}
	}

	public Bitmap getThumbnail() {
		Bitmap bitmap;

		// Null or empty bytes return null without decoding.
		if (thumbnail == null || thumbnail.length == 0)
			bitmap = null;
		else
			bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);

		return bitmap;
	}

	public void open() {
		Context c = App.appContext;

		if (!isAccessible()) {
			AppUtils.showMessage(c.getString(ResString.fileNotAccessible, fileName));
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(getUri(), AppUtils.getMimeType(fileName, false));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			c.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			String shortMimeType = AppUtils.getMimeType(fileName, true);
			AppUtils.showMessage(c.getString(ResString.noAppForType, shortMimeType));
		}
	}

	/**
	 * Content URIs are returned unchanged. Any other scheme is treated as a file path and wrapped
	 * by the app's FileProvider, at the authority package name plus ".provider", so the viewer can
	 * be granted read access.
	 */
	public Uri getUri() {
		Uri uri = Uri.parse(contentUri);

		if (uri.getScheme().equals("content"))
			return uri;

		return FileProvider.getUriForFile(
			App.appContext,
			App.appContext.getPackageName() + ".provider",
			new File(uri.getPath()));
	}
}
