/*
 * Tilts the whole text block 75° about the X axis with a Camera and moves it away as the animation
 * runs, so the text appears to fly into depth. Each character gets an ObjectAnimator that drives
 * the shared translateZ property from 0 to 80dp. onDraw turns the current value into a matrix
 * pivoted at the bottom center before the characters are drawn.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 3D旋转飞入
 */

public class Camera3DAnimText extends AnimText{

    /**
     * Both are created in iniStartCharAnimState, which must run before onDraw uses them.
     */
    private Matrix matrix;
    private Camera camera;
    private float translateZ = 0;
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        matrix = new Matrix();
        camera = new Camera();
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        float h = DensityUtil.dip2px(PlayerSettings.context, 80);
        // The property is found by name through setTranslateZ, and every character's animator
        // writes this same field.
        ValueAnimator animator = ObjectAnimator.ofFloat(this, "translateZ" , 0 , h );
        animator.setDuration(time);
        charAnim.addStartAnim(animator);
        charAnim.setStartAnimDuration(time);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return time;
    }

    @Override
    public void onDraw(Canvas canvas, long timestamp) {

        matrix.reset();
        camera.save();
        camera.rotateX(75);

        // The Z movement is a sixth of the Y movement. At 240px, the text shifts 240 in Y and 40
        // in Z.
        camera.translate(0,getTranslateZ() ,getTranslateZ()/6);

        camera.getMatrix(matrix);

        camera.restore();

        // The pre and post translations make the bottom-center edge the pivot of the camera
        // matrix.
        matrix.preTranslate(-getWidth() / 2f, -getHeight());
        matrix.postTranslate(getWidth() / 2f, getHeight());
        canvas.concat(matrix);

        super.onDraw(canvas, timestamp);
    }

    /**
     * Reports that the text must not be clipped, because the tilted text extends past the
     * sticker's bounds.
     */
    @Override
    protected boolean isClipAnimText(){
        return false;
    }


    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }

}
