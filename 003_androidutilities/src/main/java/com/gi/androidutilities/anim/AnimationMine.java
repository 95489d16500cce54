package com.gi.androidutilities.anim;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;

/**
 * Mis animaciones propias
 * 
 * 
 */
public class AnimationMine {

    /**
     * Crea una animacion q va para dentro y para fuera de la misma pantalla sin empezar
     * 
     * @param view
     *            Vista que se animara
     * @param initX
     *            Origen en X
     * @param finishX
     *            Destino en X
     * @param initY
     *            Origen en Y
     * @param finishY
     *            Destino en Y
     * @param animationDuration
     *            Duracion de la animacion
     * @param startOffset
     *            Offset para empezar la animacion
     * @param cyclic
     *            Si es ciclica (dentro, fuera, dentro, fuera)
     * @return La animacion
     */
    public static Animation goInAndGoOutNotStartAnimation(View view, float initX, float finishX, float initY, float finishY, int animationDuration,
            int startOffset, boolean cyclic) {
        // This is the same animation as goInAndGoOutNoStart, and it is returned without being
        // started.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, initX, Animation.RELATIVE_TO_SELF, finishX,
                Animation.RELATIVE_TO_SELF, initY, Animation.RELATIVE_TO_SELF, finishY);
        animation.setDuration(animationDuration);
        if (cyclic) {
            // A repeat count of 1 means two runs. With REVERSE mode, that is forward and then
            // back. When cyclic is false it plays forward once only.
            animation.setRepeatCount(1);
        }

        animation.setStartOffset(startOffset);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Crea una animacion q va para dentro y para fuera de la misma pantalla sin empezar
     * 
     * @param initX
     *            Origen en X
     * @param finishX
     *            Destino en X
     * @param initY
     *            Origen en Y
     * @param finishY
     *            Destino en Y
     * @param animationDuration
     *            Duracion de la animacion
     * @param startOffset
     *            Offset para empezar la animacion
     * @param cyclic
     *            Si es ciclica (dentro, fuera, dentro, fuera)
     * @return La animacion
     */
    public static Animation goInAndGoOutNoStart(float initX, float finishX, float initY, float finishY, int animationDuration, int startOffset,
            boolean cyclic) {
        // RELATIVE_TO_SELF makes the values fractions of the view's own size. For example, initX 0
        // and finishX 1 moves the view one full width to the right.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, initX, Animation.RELATIVE_TO_SELF, finishX,
                Animation.RELATIVE_TO_SELF, initY, Animation.RELATIVE_TO_SELF, finishY);
        animation.setDuration(animationDuration);
        if (cyclic) {
            animation.setRepeatCount(1);
        }

        animation.setStartOffset(startOffset);
        animation.setRepeatMode(Animation.REVERSE);
        // fillAfter keeps the final transform drawn when the animation ends. The layout position
        // is not changed, so touches still land on the original area.
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Crea una animacion q va para dentro y para fuera de la misma pantalla
     * 
     * @param view
     *            Vista que se animara
     * @param initX
     *            Origen en X
     * @param finishX
     *            Destino en X
     * @param initY
     *            Origen en Y
     * @param finishY
     *            Destino en Y
     * @param animationDuration
     *            Duracion de la animacion
     * @param startOffset
     *            Offset para empezar la animacion
     * @param cyclic
     *            Si es ciclica (dentro, fuera, dentro, fuera)
     * @return La animacion
     */
    public static Animation goInAndGoOut(View view, float initX, float finishX, float initY, float finishY, int animationDuration, int startOffset,
            boolean cyclic) {
        Animation animation = goInAndGoOutNoStart(initX, finishX, initY, finishY, animationDuration, startOffset, cyclic);
        // The animation starts at once; startOffset only delays the visible movement.
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Crea una animacion de escala centrada en la vista
     * 
     * @param view
     *            Vista que se animara
     * @param initX
     *            Escala inicial en X
     * @param finishX
     *            Escala final en X
     * @param initY
     *            Escala inicial en Y
     * @param finishY
     *            Escala final en Y
     * @param animationDuration
     *            Duracion de la animacion
     * @param startOffset
     *            Offset para empezar la animacion
     * @param dx
     *            Pivote en X (no se usa)
     * @param dy
     *            Pivote en Y (no se usa)
     * @return La animacion
     */
    public static Animation scaleOut(View view, float initX, float finishX, float initY, float finishY, int animationDuration, int startOffset,
            float dx, float dy) {
        // Pivot 0.5 relative to self scales around the view's center.
        Animation animation = new ScaleAnimation(initX, finishX, initY, finishY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(animationDuration);

        animation.setStartOffset(startOffset);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Crea una animacion q va para dentro y para fuera de la misma pantalla
     * 
     * @param listView
     *            Vista que se animara
     * @param initX
     *            Origen en X
     * @param finishX
     *            Destino en X
     * @param initY
     *            Origen en Y
     * @param finishY
     *            Destino en Y
     * @param animationDuration
     *            Duracion de la animacion de cada vista
     * @param delayBetweenViews
     *            Retardo entre vistas
     * @param cyclic
     *            Si es ciclica (dentro, fuera, dentro, fuera)
     * @return La ultima animacion
     */
    public static Animation goInAndOutMultiple(List<View> listView, int initX, int finishX, int initY, int finishY, int animationDuration,
            int delayBetweenViews, boolean cyclic) {
        // Each view starts delayBetweenViews ms after the previous one. With 200, the third view
        // starts at 400 ms. The method returns the last view's animation, or null for an empty
        // list.
        int delayActual = 0;
        Animation animationMine = null;
        for (View view : listView) {
            animationMine = goInAndGoOut(view, initX, finishX, initY, finishY, animationDuration, delayActual, cyclic);
            delayActual += delayBetweenViews;
            view.startAnimation(animationMine);
        }
        return animationMine;
    }

    /**
     * Animate alpha without start
     * 
     * @param in
     *            In
     * @param duration
     *            Duraration
     * @param offsetDelay
     *            Delay in ms
     * @return The animation
     */
    public static Animation alphaAnimationInNoStart(boolean in, int duration, int offsetDelay) {
        Animation animation = null;
        if (in) {
            // 0 to 1 fades in and 1 to 0 fades out. Visibility is not changed, so a view faded out
            // with fillAfter stays invisible but keeps its layout space.
            animation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setDuration(duration);
        animation.setStartOffset(offsetDelay);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Animate alpha
     * 
     * @param view
     *            The view
     * @param in
     *            In
     * @param duration
     *            Duraration
     * @param offsetDelay
     *            Delay in ms
     * @return The animation
     */
    public static Animation alphaAnimationIn(View view, boolean in, int duration, int offsetDelay) {
        Animation animation = alphaAnimationInNoStart(in, duration, offsetDelay);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * Animate alpha
     * 
     * @param view
     *            The view
     * @param in
     *            In
     * @param duration
     *            Duraration
     * @param offsetDelay
     *            Delay in ms
     * @param forcePutVisible
     *            Force be visible before animation
     * @return The animation
     */
    public static Animation alphaAnimationIn(View view, boolean in, int duration, int offsetDelay, boolean forcePutVisible) {
        if (forcePutVisible) {
            // Making the view visible first lets a fade-in show on a view that was GONE or
            // INVISIBLE.
            view.setVisibility(View.VISIBLE);
        }
        Animation animation = null;
        if (in) {
            animation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            animation = new AlphaAnimation(1.0f, 0.0f);
        }
        animation.setDuration(duration);
        animation.setStartOffset(offsetDelay);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return animation;
    }

    /**
     * AlphaAnimation
     * 
     * @param listView
     *            Vista que se animara
     */
    public static Animation alphaAnimation(List<View> listView) {
        // One instance is shared by every view, so they blink in step, one second each way. It
        // repeats until the animation is cleared or replaced.
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        for (View view : listView) {
            view.startAnimation(alphaAnimation);
        }
        return alphaAnimation;
    }

    /**
     * AlphaAnimation
     * 
     * @param listView
     *            Vista que se animara
     * @param times
     *            Number of times
     */
    public static Animation alphaAnimation(List<View> listView, int times) {
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        // times counts repeats after the first run. For example, times 1 with REVERSE fades out
        // and then back in once. fillAfter is not set, so each view returns to full alpha at the
        // end.
        alphaAnimation.setRepeatCount(times);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        for (View view : listView) {
            view.startAnimation(alphaAnimation);
        }
        return alphaAnimation;
    }

    /**
     * AlphaAnimation
     * 
     * @param view
     *            The view
     * @param minimumAlpha
     *            Minimum alpha value
     */
    public static Animation alphaAnimation(View view, float minimumAlpha) {
        // After one second the view stays at minimumAlpha because of fillAfter.
        Animation alphaAnimation = new AlphaAnimation(1, minimumAlpha);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
        return alphaAnimation;
    }
    
    /**
     * Cambia la visibilidad de las vistas
     * 
     * @param listView
     *            Vistas a cambiar
     * @param visibility
     *            Nueva visibilidad
     */
    public static void changeVisibility(List<View> listView, final int visibility) {
        for (final View view : listView) {
        		if (view != null) {
        			// Posting runs the change on the view's UI thread, so this method can be
        			// called from any thread. The change happens after work already queued on that
        			// thread. Null entries are skipped.
        			view.post(new Runnable() {
						
						@Override
						public void run() {
							view.setVisibility(visibility);
						}
					});
        		}
        }
    }
    
    /**
     * AlphaAnimation
     * 
     * @param listView
     *            Vista que se animara
     * @param init
     *            Alpha inicial
     * @param out
     *            Alpha final
     * @param listener
     * 			   Listener llamado al terminar la animacion
     */
    public static void alphaAnimation(List<View> listView, final float init, final float out, final OnClickListener listener) {
        for (final View view : listView) {
            // Each view gets its own animation and listener, so listener.onClick fires once per
            // view with that view as its argument.
            AlphaAnimation alphaAnimation = new AlphaAnimation(init, out);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing drops the animated alpha, so the view returns to its unanimated
					// look before the listener runs.
					view.clearAnimation();
					if (listener != null) {
						listener.onClick(view);
					}
				}
			});
            view.startAnimation(alphaAnimation);
        }
    }
}
