package jalsanor.hamastars.ebook.GoogleDrive;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;

/**
 * Runs Drive REST calls as Tasks off the main thread and reports results through Task listeners.
 */
public class DriveServiceHelper {
    /**
     * One worker thread means queued Drive calls run one at a time, in the order they were
     * submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    /**
     * 建立檔案或資料夾
     */
    public Task<String> createFile(String mineType, String name) {
        return Tasks.call(mExecutor, () -> {
            // The new item goes under the static CURRENT_FOLDER_ID, read when the task runs rather
            // than when it is queued. Passing the Drive folder MIME type makes this a folder.
            File fileMetadata = new File().setParents(Collections.singletonList(GoogleAccountBasedActivity.CURRENT_FOLDER_ID))
                    .setMimeType(mineType)
                    .setName(name);

            File file = mDriveService.files().create(fileMetadata).execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file.getId();
        });
    }

    /**
     * 上傳檔案
     */
    public Task<String> uploadFile(String mineType, String uploadFilePath) {
        return Tasks.call(mExecutor, () -> {
            // The Drive name is the local base name, a dot, then the extension, as the two utility
            // helpers return them.
            String name = FileOperation.getFileName(uploadFilePath) + "." + ImportingBookOperation.getExtension(uploadFilePath);
            java.io.File fileContent = new java.io.File(uploadFilePath);
            FileContent mediaContent = new FileContent(mineType, fileContent);
            File fileMetadata = new File().setParents(Collections.singletonList(GoogleAccountBasedActivity.CURRENT_FOLDER_ID))
                    .setName(name);
            // Metadata and file body are sent in one create request.
            File file = mDriveService.files().create(fileMetadata, mediaContent).execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file.getId();
        });
    }

    /**
     * Downloads the file identified by {@code fileId} into {@code destDirectory} under its Drive
     * name and returns the local file.
     */
    public Task<java.io.File> readFile(String fileId,String destDirectory) {
        return Tasks.call(mExecutor, () -> {
                    // Retrieve the metadata as a File object.
                    File metadata = mDriveService.files().get(fileId).execute();
                    // This name comes from Drive and becomes the local file name, so it is checked
                    // against the destination below.
                    String name = metadata.getName();
                    java.io.File targetFile = null;
                    try {
                        java.io.File candidate = new java.io.File(destDirectory + java.io.File.separator + name);
                        // The separator is appended so a sibling directory sharing the prefix does
                        // not pass. For example, "/data/books2" must not match "/data/books".
                        String basePath = new java.io.File(destDirectory + java.io.File.separator).getCanonicalPath();
                        if (!basePath.endsWith(java.io.File.separator)) {
                            basePath = basePath + java.io.File.separator;
                        }
                        // A Drive name such as "../x" under "/data/books" resolves to "/data/x".
                        // That path does not start with "/data/books/", so it is refused.
                        if (!candidate.getCanonicalPath().startsWith(basePath)) {
                            throw new IOException("File name resolves outside the destination directory.");
                        }
                        // This is assigned only after the path check passes. If the check throws,
                        // null is returned, and callers treat null as a failed download.
                        targetFile = candidate;
                        OutputStream outputStream = new FileOutputStream(targetFile);
                        // The first request fetched only metadata. This second request fetches the
                        // file bytes.
                        InputStream istream = mDriveService.files().get(fileId).executeMediaAsInputStream();
                        byte[] ch = new byte[512];
                        int length = 0;
                        // Copies in 512-byte chunks until read returns -1 at end of stream.
                        while ((length = istream.read(ch)) != -1) {
                            outputStream.write(ch, 0, length);
                        }
                    } catch (Exception e) {
                        // A partial download is not returned as a success.
                        if (targetFile != null) {
                            targetFile.delete();
                            targetFile = null;
                        }
                    }
                    return targetFile;
                });
    }

    /**
     * Updates the file identified by {@code fileId} with the given {@code name} and {@code
     * content}.
     */
    public Task<Void> saveFile(String fileId, String name, String content) {
        // Replaces both the name and the whole content of the file, sending the content as
        // text/plain. Returns null because the Task type is Void.
        return Tasks.call(mExecutor, () -> {
                    // Create a File containing any metadata changes.
                    File metadata = new File().setName(name);

                    // Convert content to an AbstractInputStreamContent instance.
                    ByteArrayContent contentStream = ByteArrayContent.fromString("text/plain", content);

                    // Update the metadata and contents.
                    mDriveService.files().update(fileId, metadata, contentStream).execute();
                    return null;
                });
    }

    /**
     * Returns a {@link FileList} of the non-trashed files in the folder {@code parentId}, or in
     * the root folder when {@code parentId} is null.
     */
    public Task<FileList> queryFiles(String parentId) {
        // A null parentId lists the root folder. Otherwise the id is quoted inside the query
        // string. Trashed items are excluded in both cases.
        if (parentId == null)
            return Tasks.call(mExecutor, () -> mDriveService.files().list().setQ("'root' in parents and trashed=false").execute());
        return Tasks.call(mExecutor, () -> mDriveService.files().list().setQ("'" + parentId + "' in parents and trashed=false").execute());
    }

    /**
     * Returns an {@link Intent} for opening the Storage Access Framework file picker.
     */
    public Intent createFilePickerIntent() {
        // The picker offers only openable documents of type text/plain.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Opens a file from its {@code uri} returned from the Storage Access Framework file picker
     * initiated by {@link #createFilePickerIntent()}.
     */
    public Task<Pair<String, String>> openFileUsingStorageAccessFramework(
            ContentResolver contentResolver, Uri uri) {
        return Tasks.call(
                mExecutor,
                () -> {
                    // Retrieve the document's display name from its metadata.
                    String name;
                    try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            // The display name is taken from the first metadata row. With no row,
                            // the IOException fails the Task.
                            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        } else {
                            throw new IOException("Empty cursor returned for file.");
                        }
                    }

                    // Read the document's contents as a String.
                    String content;
                    try (InputStream is = contentResolver.openInputStream(uri);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        StringBuilder stringBuilder = new StringBuilder();
                        char[] buffer = new char[512];
                        int count;
                        while ((count = reader.read(buffer)) != -1) {
                            // Characters are copied as read, so line terminators are kept.
                            stringBuilder.append(buffer, 0, count);
                        }
                        content = stringBuilder.toString();
                    }

                    return Pair.create(name, content);
                });
    }
}
