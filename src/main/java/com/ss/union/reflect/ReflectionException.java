/*
 * Unchecked wrapper that `Reflector` throws around reflection failures, keeping the original as
 * cause.
 */
package com.ss.union.reflect;

public class ReflectionException extends RuntimeException {

    public ReflectionException(Throwable throwable) {
        super(throwable);
    }

}
