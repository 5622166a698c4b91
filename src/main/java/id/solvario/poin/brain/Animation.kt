/*
 * Slides a view in from the right by its own width, or back out to the right, each over 300 ms,
 * and switches its visibility around the slide.
 */
package id.solvario.poin.brain

import android.view.View
import android.view.animation.TranslateAnimation

class Animation {
    fun push(view: View){
        view.visibility = View.VISIBLE
        // The start offset is the view's current width, so a view not yet laid out (width 0)
        // appears without any visible slide.
        val animation = TranslateAnimation(view.width.toFloat(), 0f, 0f, 0f)
        animation.duration = 300
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    fun pop(view: View){
        val animation = TranslateAnimation(0f, view.width.toFloat(), 0f, 0f)
        animation.duration = 300
        animation.fillAfter = false
        view.startAnimation(animation)
        // This is set right after the slide starts, and with fillAfter false the off-screen end
        // position is not kept.
        view.visibility = View.INVISIBLE
    }
}
