/*
 * AsyncTask base that swaps a content ViewGroup to a progress overlay while work runs and back
 * afterwards. onPreExecute hides the children (unless told to keep them visible), records them,
 * inflates a progress layout into the container and hides the android.R.id.empty child;
 * onPostExecute calls showContent, which brings the recorded children back and removes the
 * overlay, with fades when smooth is set. Subclasses can call showEmpty to show a message in the
 * empty child's android.R.id.text1.
 */
package com.gi.androidutilities.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gi.androidutilities.R;

import java.util.ArrayList;

public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = ProgressAsyncTask.class.getSimpleName();

    private static final int PROGRESS_BAR_ID = 20140114;

    private Context mContext;
    private ViewGroup mContentView;
    private View mProgressContainer;
	private ViewGroup mEmptyContainer;
    private ArrayList<View> mContentContainer;
    private boolean mSmooth;
    private boolean mContentViewVisible;

    private boolean mProgressViewVisible;

    private boolean mLocked;

    /**
     * The constructor chain defaults to smooth true, content hidden, not locked and progress
     * shown.
     */
    public ProgressAsyncTask(Context context, ViewGroup contentView) {
        this(context, contentView, true);
    }

    public ProgressAsyncTask(final Context context, ViewGroup contentView, boolean smooth) {
        this(context, contentView, smooth, false, false);
    }

    public ProgressAsyncTask(Context context, ViewGroup contentView, boolean smooth, boolean contentViewVisible, boolean locked) {
        this(context, contentView, smooth, contentViewVisible, locked, true);

    }

    public ProgressAsyncTask(final Context context, final ViewGroup contentView, boolean smooth, boolean contentViewVisible, boolean locked, boolean progressVisible) {

        mContext = context;

        mContentView = contentView;

        mSmooth = smooth;
        mContentViewVisible = contentViewVisible;
        mContentContainer = new ArrayList<View>();

        mLocked = locked;

        mProgressViewVisible = progressVisible;

		try {
        	// The empty child is used only if it is a ViewGroup; any other view type leaves the
        	// empty handling off.
        	mEmptyContainer = (ViewGroup)contentView.findViewById(android.R.id.empty);
        } catch (ClassCastException cce) {
        	mEmptyContainer = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mProgressViewVisible) {
            showProgress();
        }

		// Runs even when no progress is shown, so any earlier empty message is cleared at each
		// start.
		hideEmpty();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        showContent();
    }

    protected void showProgress() {

        for(int i = 0; i < mContentView.getChildCount(); i++) {

            View view = mContentView.getChildAt(i);

            if (!mContentViewVisible) {
                view.setVisibility(View.GONE);
            }

            // The empty child is hidden with the rest but not recorded, so showContent never makes
            // it visible again.
            if (view.getId() != android.R.id.empty) {
                mContentContainer.add(view);
            }
        }

        addProgressBar();
    }

	public void showEmpty(int resId) {

		if (mEmptyContainer != null) {
			TextView text = (TextView)mEmptyContainer.findViewById(android.R.id.text1);
            if (text != null) {
            	text.setText(resId);
                mEmptyContainer.setVisibility(View.VISIBLE);
            }
        }

	}

	public void hideEmpty() {

		if (mEmptyContainer != null) {

            TextView text = (TextView)mEmptyContainer.findViewById(android.R.id.text1);
            if (text != null) {
            	text.setText("");
            }

            mEmptyContainer.setVisibility(View.GONE);
        }

	}

    private void addProgressBar() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Removes an overlay left by an earlier run so only one progress container exists.
        mProgressContainer = mContentView.findViewById(R.id.progress_async_task_bar_container);
        if (mProgressContainer != null) {
            mContentView.removeView(mProgressContainer);
            mProgressContainer = null;
        }

        ViewGroup viewGroup;
        if (mLocked) {
            // inflate with a root attaches the layout and returns that root, so viewGroup is
            // mContentView and the lookup below finds the new container.
            viewGroup = (ViewGroup) inflater.inflate(R.layout.progress_async_task_locked, mContentView);
        } else {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.progress_async_task, mContentView);
        }

        mProgressContainer = viewGroup.findViewById(R.id.progress_async_task_bar_container);
    }

    protected void showContent() {
        showContent(0);
    }



    protected void showContent(long startOffset) {
        if (mSmooth) {
            Animation fadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
            fadeOut.setStartOffset(startOffset);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // In smooth mode the overlay is taken out of the hierarchy only after the
                    // fade-out ends.
                    removeAllProgressBar();
                }
            });
            if (mProgressContainer != null) {
            	mProgressContainer.startAnimation(fadeOut);
            }

            if (!mContentViewVisible) {
                    for(View view : mContentContainer) {
                        Animation fadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                        view.startAnimation(fadeIn);
                        view.setVisibility(View.VISIBLE);
                    }
            }

            if (mProgressContainer != null) {
                // Hidden right away, so it is no longer visible by the time the fade-out finishes.
                mProgressContainer.setVisibility(View.GONE);
            }
        } else {

            if (mProgressContainer != null) {
                mContentView.removeView(mProgressContainer);
            }

            if (!mContentViewVisible) {
                for (View view : mContentContainer) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            removeAllProgressBar();
        }
    }

    private void removeAllProgressBar() {
        for(int i = 0; i < mContentView.getChildCount(); i++) {

            View view = mContentView.getChildAt(i);

            // Matches every child with the container id, covering overlays added more than once.
            if (view.getId() == R.id.progress_async_task_bar_container) {
                view.setVisibility(View.GONE);
                mContentView.removeView(view);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

}
