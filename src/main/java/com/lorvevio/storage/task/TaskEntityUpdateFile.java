/*
 * Replaces the contents of an existing stored file without blocking, as a chain of three requests.
 * The first sends the id, name and content type from cbFile. The second uploads the local file's
 * bytes using access parameters returned by the first. The third declares the upload with its byte
 * length. Each step's success callback starts the next through setPerformer, and an error at any
 * step ends the task with that error. The shared cbFile gathers server fields between steps and is
 * finally handed to the caller marked COMPLETE.
 */
package com.lorvevio.storage.task;

import android.os.Bundle;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.EntityCallback;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.helper.ContentType;
import com.lorvevio.core.server.Performer;
import com.lorvevio.core.task.TaskAsyncEntity;
import com.lorvevio.storage.LorvevioStorage;
import com.lorvevio.storage.model.LorvevioFile;
import com.lorvevio.storage.model.LorvevioFileStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskEntityUpdateFile extends TaskAsyncEntity<LorvevioFile> {
    /**
     * First stage: once the metadata request succeeds, this callback starts the byte upload.
     */
    EntityCallback<LorvevioFile> updateFileCallback = new EntityCallback<LorvevioFile>() {
        @Override
        public void onSuccess(LorvevioFile result, Bundle params) {
            // The returned fields are copied into cbFile rather than replacing it, so the one
            // object built in the constructor is the one finally returned.
            result.copyFieldsTo(cbFile);
            String file_parameters = cbFile.getFileObjectAccess().getParams();
            setPerformer(
                    LorvevioStorage.uploadFile(file, file_parameters, progressCallback),
                    uploadFileCallback);
        }

        @Override
        public void onError(ResponseException error) {
            completeTaskErrors(error);
        }
    };
    /**
     * Second stage: after the bytes are sent, this callback declares the upload for the same id.
     */
    EntityCallback<Void> uploadFileCallback = new EntityCallback<Void>() {
        @Override
        public void onSuccess(Void result, Bundle bundle) {
            int id = cbFile.getId();
            // The length is stored in a field so the last stage records exactly the size that was
            // declared.
            fileSize = (int) file.length();
            setPerformer(
                    LorvevioStorage.declareFileUploaded(id, fileSize),
                    declareFileUploadedCallback);
        }

        @Override
        public void onError(ResponseException error) {
            completeTaskErrors(error);
        }
    };
    EntityCallback<Void> declareFileUploadedCallback = new EntityCallback<Void>() {

        @Override
        public void onSuccess(Void result, Bundle params) {
            // Size and status are set locally after the declaration succeeds, not read back from
            // the server.
            cbFile.setSize(fileSize);
            cbFile.setStatus(LorvevioFileStatus.COMPLETE);
            completeTaskSuccess(cbFile, null);
        }

        @Override
        public void onError(ResponseException error) {
            completeTaskErrors(error);
        }
    };
    private File file;
    private LorvevioFile cbFile;
    /**
     * This stays null when the three-argument constructor is used, and is passed to uploadFile as
     * it is.
     */
    private LorvevioProgressCallback progressCallback;
    private int fileSize;

    public TaskEntityUpdateFile(File f, int id, EntityCallback<LorvevioFile> callback) {
        this.file = f;
        setEntityCallback(callback);
        // Content type is resolved here and may be null; performTaskAsync rejects that case before
        // any request is made.
        initCbFile(f, id);
    }

    public TaskEntityUpdateFile(File f, int id, EntityCallback<LorvevioFile> callback, LorvevioProgressCallback progressCallback) {
        this(f, id, callback);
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
    public Performer performTaskAsync(EntityCallback<LorvevioFile> myCallback) {
        // The callback given here replaces the one passed to the constructor.
        setEntityCallback(myCallback);
        String content_type = cbFile.getContentType();

        // Each failed check appends its own reason after a leading summary entry. For a path that
        // does not exist, both exists() and isFile() are false, so the list holds three messages.
        if (!file.exists() || !file.isFile() || content_type == null) {
            List<String> errors = new ArrayList<>();
            errors.add("File upload onError");

            if (!file.exists()) {
                errors.add("File does not exist");
            }
            if (!file.isFile()) {
                errors.add("Passed object is not file");
            }
            if (content_type == null) {
                errors.add("Incorrect content type");
            }

            completeTaskErrors(new ResponseException(errors));
            // No request has been set up in this case, so the performer field is returned as it
            // already stood.
            return performer;
        }

        setPerformer(LorvevioStorage.updateFileBlob(cbFile), updateFileCallback);
        return performer;
    }
}
