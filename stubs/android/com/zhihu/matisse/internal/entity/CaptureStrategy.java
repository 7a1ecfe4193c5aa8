// Stand-in for the Matisse image picker (not served by any registry here): where a photo taken
// from the picker would be stored; the system picker offers its own camera.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
