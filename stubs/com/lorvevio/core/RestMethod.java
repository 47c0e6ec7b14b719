// Stand-in for the com.lorvevio SDK (not served): HTTP methods of a request.
package com.lorvevio.core;

public enum RestMethod { GET, POST, PUT, DELETE }
