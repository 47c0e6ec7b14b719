package com.minoza.axdroid.library.interfaces;

/**
 * A translatable text: its key in the remote language pack and its bundled string resource.
 */
public interface IAxLangResourceKey {
    String remoteRes();

    int localRes();
}
