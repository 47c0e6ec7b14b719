// Stand-in for the com.lorvevio SDK (not served): upload access of a file: the upload URL with its form fields.
package com.lorvevio.storage.model;

import com.google.gson.annotations.SerializedName;

public class LorvevioFileObjectAccess {
    @SerializedName("blob_id")
    private int fileId;
    private String params;

    public int getFileId() {
        return fileId;
    }

    public String getParams() {
        return params;
    }
}
