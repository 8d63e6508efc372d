/*
 * Declares storage for file records keyed by transfer id and direction: insert, paged listing,
 * single lookup, deletion and re-keying.
 */
package app.filetransfer;

import java.util.List;

public interface FileRecordDao {
	long insert(FileRecord record);

	List<FileRecord> listFiles(long fileTransferId, boolean isIncoming, int limit, int offset);

	void deleteByTransferId(long fileTransferId);

	FileRecord findFirst(long fileTransferId, boolean isIncoming, int offset);

	void updateTransferId(long oldId, long newId);
}
