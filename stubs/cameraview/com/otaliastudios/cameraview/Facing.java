/*
 * Stand-in for the otaliastudios CameraView library (1.x API), written for this project: which
 * camera the CameraView uses.
 */
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
