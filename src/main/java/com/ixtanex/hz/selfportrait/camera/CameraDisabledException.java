/*
 * Checked exception that carries no message, cause or fields; callers tell it apart only by its
 * type.
 */
package com.ixtanex.hz.selfportrait.camera;

public class CameraDisabledException extends Exception {
}
