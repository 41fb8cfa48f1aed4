/*
 * Rotates a view about the Y axis around a given centre while moving it along Z, for a 3D flip.
 * applyTransformation interpolates the angle and depth, builds the matrix with a Camera created in
 * initialize, and shifts the matrix so the rotation pivots at (centerX, centerY).
 */
package com.elnorio.mengmutong.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation {
    private final float fromDegrees; // 开始时角度
    private final float toDegrees;   // 结束时角度
    private final float centerX;     // 中心点的坐标X
    private final float centerY;     // 中心点的坐标Y
    private final float depthZ;      // 深度Z
    private final boolean reverse;   // true->Z轴深度随动画增大, false->Z轴深度随动画减小
    private Camera camera;           // Animation() 通过applyTransformation()转换成矩阵，来实现3d旋转

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation depends on initialize having run.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Example: from 0 to 90 degrees at time 0.5 gives 45.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime; // 计算旋转的角度

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        // save and restore keep the camera's state from building up across frames.
        camera.save();

        // With reverse the depth grows from 0 to depthZ; without it, depth shrinks from depthZ to
        // 0.
        if (this.reverse) {
            camera.translate(0.0f, 0.0f, depthZ * interpolatedTime); //这里直接变换Z的坐标
        } else {
            camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin first and back afterwards centres the rotation on
        // (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
