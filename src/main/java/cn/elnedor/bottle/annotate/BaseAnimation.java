/*
 * Single-method contract that returns the animators to run for a given view.
 */
package cn.elnedor.bottle.annotate;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {

    Animator[] getAnimators(View view);
}
