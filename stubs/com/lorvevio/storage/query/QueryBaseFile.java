// Stand-in for the com.lorvevio SDK (not served): base of the queries that answer with a file record.
package com.lorvevio.storage.query;

import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.storage.model.LorvevioFile;

public abstract class QueryBaseFile extends JsonQuery<LorvevioFile> {
    protected LorvevioFile file;

    public QueryBaseFile(LorvevioFile file) {
        this.file = file;
        setOriginalObject(file);
        getParser().setDeserializer(LorvevioFile.class);
    }
}
