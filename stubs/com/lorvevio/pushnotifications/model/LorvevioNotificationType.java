// Stand-in for the com.lorvevio SDK (not served): kinds of notification event.
package com.lorvevio.pushnotifications.model;

public enum LorvevioNotificationType { PUSH }
