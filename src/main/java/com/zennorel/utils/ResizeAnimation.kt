/*
 * Animates a view's width and height from their sizes when the animation is built to the given
 * targets, writing layout params and requesting layout on each frame. For one diagonal view it
 * also lowers the tilt angle while the height changes.
 */
package com.zennorel.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

import com.galrelix.tndplus.AppResources
import com.zennorel.layouts.AwesomeDiagonal

class ResizeAnimation(

    private var targetView: View,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private var useAngle: Boolean
) : Animation() {

    private var angle = 15f
    /**
     * The start size is read when the animation is built, so the view should already be laid out
     * by then.
     */
    private val startWidth: Int = targetView.width
    private val startHeight: Int = targetView.height

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

        // Linear interpolation: a start of 100, a target of 300 and a time of 0.5 give 200.
        val newWidth = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
        val newHeight = (startHeight + (targetHeight - startHeight) * interpolatedTime).toInt()

        // A target of 0 leaves that dimension untouched.
        if (targetWidth != 0) {
            targetView.layoutParams.width = newWidth
        }
        if (targetHeight != 0) {

            if (useAngle && targetView.id == AppResources.Ids.vSwitcherDiagonal) {
                // The angle drops by 0.25 on each frame, not per unit of time, starting from 15,
                // so after 20 frames it is 10.
                angle -= 0.25f
                (targetView as AwesomeDiagonal).setAngle(angle)
            }

            targetView.layoutParams.height = newHeight
        }

        targetView.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
