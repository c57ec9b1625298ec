/*
 * Runs view animations on behalf of one held Activity: a fade, a circular reveal and hide of a
 * root layout, and an expand or collapse of a TextView. The reveal and hide methods check the API
 * level and finish the activity below Lollipop. The hide also finishes the activity, but only
 * after its shrinking circle ends.
 */
package app.com.startoor.extras

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView

class CustomAnimations(var activity : Activity) {

    fun startFadeOutAnimation(view: View){
        val animation= AnimationUtils.loadAnimation(activity,android.R.anim.fade_in)
        view.startAnimation(animation)
    }


    fun revealActivity(x : Int, y : Int, rootLayout: View){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The radius is 1.1 times the larger side, so the circle grows past the layout's
            // edges. For example, 1080 by 1920 gives 2112.0.
            val finalRadius =
                Math.max(rootLayout.width, rootLayout.height) * 1.1

            val circularReveal =
                ViewAnimationUtils.createCircularReveal(
                    rootLayout,
                    x,
                    y,
                    0f,
                    finalRadius.toFloat()
                )
            circularReveal.duration = 400
            circularReveal.interpolator = AccelerateInterpolator()

            // make the view visible and start the animation
            rootLayout.visibility = View.VISIBLE
            circularReveal.start()

        }
        else {
            activity.finish()
        }
    }



    fun unRevealActivity(rootLayout: View, revealX : Int, revealY : Int) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.finish()
        }
        else{

            val finalRadius = Math.max(rootLayout.width, rootLayout.height) * 1.1
            val circularReveal = ViewAnimationUtils.createCircularReveal(
                rootLayout, revealX, revealY, finalRadius.toFloat(), 0f)

            circularReveal.duration = 400
            circularReveal.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    // The layout stays invisible once the circle reaches zero, so it does not show
                    // again before the activity closes.
                    rootLayout.visibility = View.INVISIBLE
                    activity.finish()
                }
            })

            circularReveal.start()
        }
    }

    fun expandCollapsTextview( tv : TextView, DEFAULT_MAX_LINES : Int) {
        // This toggles the line limit. If maxLines equals the default, it animates up to the full
        // line count, and otherwise back down to the default. With a default of 3 and 10 lines of
        // text, one call goes from 3 to 10 and the next from 10 to 3.
        val animation: ObjectAnimator =
            ObjectAnimator.ofInt(
                tv, "maxLines", if (tv.getMaxLines()
                    == DEFAULT_MAX_LINES
                ) tv.getLineCount() else DEFAULT_MAX_LINES
            )
        animation.interpolator = LinearInterpolator()
        animation.setDuration(200).start()
    }
}
