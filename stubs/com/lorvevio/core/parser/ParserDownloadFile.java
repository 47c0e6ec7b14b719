// Stand-in for the com.lorvevio SDK (not served): hands a downloaded body back as a stream.
package com.lorvevio.core.parser;

import com.lorvevio.core.query.JsonQuery;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ParserDownloadFile extends ResponseParser {
    public ParserDownloadFile(JsonQuery<InputStream> query) {
    }

    @Override
    public Object parse(byte[] body, Object original) {
        return new ByteArrayInputStream(body);
    }
}
