/*
 * Stand-in for the otaliastudios CameraView library (1.x API), written for this project: the
 * callback that receives each captured picture as JPEG bytes.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
