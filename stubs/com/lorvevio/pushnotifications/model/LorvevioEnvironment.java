// Stand-in for the com.lorvevio SDK (not served): push environments.
package com.lorvevio.pushnotifications.model;

public enum LorvevioEnvironment { PRODUCTION }
