// Stand-in for the com.lorvevio SDK (not served): marks a stats field with its report type and value name.
package com.lorvevio.videochat.stats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RTCFieldType {
    String type();

    String value();
}
