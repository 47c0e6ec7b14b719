/*
 * Replaces an existing stored file's contents in a blocking call. It sends the metadata request,
 * uploads the bytes with the returned access parameters, then declares the upload size, each
 * through runPerformer in that order. One cbFile, built at construction, carries the id, name and
 * content type and collects the server's fields along the way.
 */
package com.lorvevio.storage.task;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.helper.ContentType;
import com.lorvevio.core.task.TaskSync;
import com.lorvevio.storage.LorvevioStorage;
import com.lorvevio.storage.model.LorvevioFile;
import com.lorvevio.storage.model.LorvevioFileStatus;

import java.io.File;

public class TaskSyncUpdateFile extends TaskSync<LorvevioFile> {
    private File file;
    private LorvevioFile cbFile;
    private LorvevioProgressCallback progressCallback;
    private int fileSize;

    public TaskSyncUpdateFile(File f, int id) {
        this.file = f;
        initCbFile(f, id);
    }

    public TaskSyncUpdateFile(File f, int id, LorvevioProgressCallback progressCallback) {
        this(f, id);
        this.progressCallback = progressCallback;
    }

    private void initCbFile(File f, int id) {
        String content_type = ContentType.getContentType(f);
        cbFile = new LorvevioFile();
        cbFile.setId(id);
        cbFile.setName(f.getName());
        cbFile.setContentType(content_type);
    }

    @Override
    public LorvevioFile execute() throws ResponseException {
        // There is no check here that the file exists or has a content type; the request is made
        // with whatever initCbFile produced.
        LorvevioFile cbFileResult = runPerformer(LorvevioStorage.updateFileBlob(cbFile));
        // The upload below needs the access parameters copied in by this step, so the order of
        // these calls must stay as it is.
        cbFileResult.copyFieldsTo(cbFile);

        String file_parameters = cbFile.getFileObjectAccess().getParams();
        runPerformer(LorvevioStorage.uploadFile(file, file_parameters, progressCallback));

        // The length is read after the upload, and that same value is both declared and set on the
        // returned object.
        fileSize = (int) file.length();
        runPerformer(LorvevioStorage.declareFileUploaded(cbFile.getId(), fileSize));

        cbFile.setSize(fileSize);
        cbFile.setStatus(LorvevioFileStatus.COMPLETE);
        return cbFile;
    }
}
