// Stand-in for the com.lorvevio SDK (not served): file storage requests.
package com.lorvevio.storage;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.server.Performer;
import com.lorvevio.storage.model.LorvevioFile;
import com.lorvevio.storage.query.QueryCreateFile;
import com.lorvevio.storage.query.QueryDeclareFileUploaded;
import com.lorvevio.storage.query.QueryUpdateFile;
import com.lorvevio.storage.query.QueryUploadFile;

import java.io.File;

public class LorvevioStorage {
    public static Performer<LorvevioFile> createFile(LorvevioFile file) {
        return new QueryCreateFile(file);
    }

    public static Performer<LorvevioFile> updateFileBlob(LorvevioFile file) {
        return new QueryUpdateFile(file);
    }

    public static Performer<Void> uploadFile(File file, String params, LorvevioProgressCallback callback) {
        return new QueryUploadFile(file, params, callback);
    }

    public static Performer<Void> declareFileUploaded(int fileId, int size) {
        return new QueryDeclareFileUploaded(fileId, size);
    }
}
