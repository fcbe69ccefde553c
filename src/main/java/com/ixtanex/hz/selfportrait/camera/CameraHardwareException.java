/*
 * Checked exception that wraps another throwable as its cause and adds no fields of its own.
 */
package com.ixtanex.hz.selfportrait.camera;

public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
