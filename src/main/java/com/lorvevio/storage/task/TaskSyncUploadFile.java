/*
 * Creates a new stored file from a local file in a blocking call, with public access set by the
 * constructor flag. It creates the record, uploads the bytes with the access parameters from that
 * response, then declares the uploaded size. The field cbfile is filled in place at each step and
 * returned marked COMPLETE.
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

public class TaskSyncUploadFile extends TaskSync<LorvevioFile> {

    private File file;
    private LorvevioProgressCallback progressCallback;

    /**
     * Stays 0 until execute reaches the upload-declaration step.
     */
    private int fileSize = 0;
    private boolean publicAccess;
    private LorvevioFile cbfile = new LorvevioFile();

    public TaskSyncUploadFile(File f, boolean isPublic) {
        file = f;
        publicAccess = isPublic;
    }

    public TaskSyncUploadFile(File f, boolean isPublic, LorvevioProgressCallback progressCallback) {
        this(f, isPublic);
        this.progressCallback = progressCallback;
    }


    @Override
    public LorvevioFile execute() throws ResponseException {
        // Name, public flag and content type are filled in here when execute runs, not in the
        // constructor.
        String contentType = ContentType.getContentType(file);
        cbfile.setName(file.getName());
        cbfile.setPublic(publicAccess);
        cbfile.setContentType(contentType);

        LorvevioFile cbFileResult = runPerformer(LorvevioStorage.createFile(cbfile));
        // Copying the server's fields, including the id and access parameters, into cbfile is what
        // lets the next two calls use cbfile.
        cbFileResult.copyFieldsTo(cbfile);

        String file_parameters = cbfile.getFileObjectAccess().getParams();
        runPerformer(LorvevioStorage.uploadFile(file, file_parameters, progressCallback));

        fileSize = (int) file.length();
        // If any earlier runPerformer throws, this declaration and the status update are skipped.
        runPerformer(LorvevioStorage.declareFileUploaded(cbfile.getId(), fileSize));

        cbfile.setSize(fileSize);
        cbfile.setStatus(LorvevioFileStatus.COMPLETE);
        return cbfile;
    }
}
