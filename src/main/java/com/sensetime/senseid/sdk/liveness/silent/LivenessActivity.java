/*
 * Camera activity that reverses the base camera orientation when the front camera is in use, e.g.
 * 90 becomes 270.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.app.CameraActivity;

public class LivenessActivity extends CameraActivity {

    @Override
    public int getCameraOrientation() {
        int orientation = super.getCameraOrientation();
        if (isUsingFrontCamera()) {
            // 前置摄像头时将方向反向旋转
            return 360 - orientation;
        }
        return orientation;
    }
}
