// Stand-in for the com.lorvevio SDK (not served): reply wrapper of a file's upload access.
package com.lorvevio.storage.model;

import com.google.gson.annotations.SerializedName;
import com.lorvevio.core.parser.ResponseParser;

public class LorvevioFileObjectAccessWrap implements ResponseParser.Wrap {
    @SerializedName("blob_object_access")
    private LorvevioFileObjectAccess access;

    @Override
    public Object getEntity() {
        return access;
    }
}
