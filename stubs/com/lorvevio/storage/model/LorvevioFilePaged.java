// Stand-in for the com.lorvevio SDK (not served): one page of file records.
package com.lorvevio.storage.model;

import com.lorvevio.core.parser.ResponseParser;

import java.util.ArrayList;

public class LorvevioFilePaged implements ResponseParser.Wrap {
    private ArrayList<LorvevioFile> items = new ArrayList<>();

    @Override
    public Object getEntity() {
        return items;
    }
}
