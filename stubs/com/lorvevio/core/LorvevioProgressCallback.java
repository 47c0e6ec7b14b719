// Stand-in for the com.lorvevio SDK (not served): progress listener type handed to transfer requests.
package com.lorvevio.core;

public interface LorvevioProgressCallback {
}
