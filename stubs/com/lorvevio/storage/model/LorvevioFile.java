// Stand-in for the com.lorvevio SDK (not served): a stored file record.
package com.lorvevio.storage.model;

import com.google.gson.annotations.SerializedName;

public class LorvevioFile {
    private int id;
    private String uid;
    private String name;
    @SerializedName("content_type")
    private String contentType;
    @SerializedName("public")
    private Boolean isPublic;
    @SerializedName("public_url")
    private String publicUrl;
    private int size;
    private LorvevioFileStatus status;
    @SerializedName("blob_object_access")
    private LorvevioFileObjectAccess fileObjectAccess;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(LorvevioFileStatus status) {
        this.status = status;
    }

    public LorvevioFileObjectAccess getFileObjectAccess() {
        return fileObjectAccess;
    }

    public void copyFieldsTo(LorvevioFile to) {
        to.id = id;
        to.uid = uid;
        to.name = name;
        to.contentType = contentType;
        to.isPublic = isPublic;
        to.publicUrl = publicUrl;
        to.size = size;
        to.status = status;
        to.fileObjectAccess = fileObjectAccess;
    }
}
