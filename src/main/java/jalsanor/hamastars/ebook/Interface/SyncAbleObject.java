/*
 * Contract for identified objects that send sync commands and start syncing to a named target.
 */
package jalsanor.hamastars.ebook.Interface;

public interface SyncAbleObject {
	String getIdentifier();
	void sendBookSyncMessage(final String SYNC_COMMAND);
	void startSync(String destObjName);
}
