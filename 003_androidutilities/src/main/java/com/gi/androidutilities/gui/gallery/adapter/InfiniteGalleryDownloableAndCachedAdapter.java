/*
 * Base for an endless Gallery whose items are looked up by int id, where a subclass decides how
 * each image is fetched and put into a view. getView wraps the position onto the id array, hands
 * downloadOrLoadImage a new ImageView sized from two dimension resources, and forces FIT_XY on the
 * view it returns. An empty id array or an OutOfMemoryError gives a plain sized view instead.
 */
package com.gi.androidutilities.gui.gallery.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public abstract class InfiniteGalleryDownloableAndCachedAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private int imageWidth;
	private int imageHeight;
	private final int[] imageIds;
	
	public InfiniteGalleryDownloableAndCachedAdapter(Context c, int[] imagePaths, int widthDimeResId, int heightDimenResId) {
		mContext = c;
		this.imageIds = imagePaths;
		// getDimension returns pixels as a float; the cast truncates the fraction.
		this.imageWidth = (int)c.getResources().getDimension(widthDimeResId);
		this.imageHeight = (int)c.getResources().getDimension(heightDimenResId);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Guards the modulo below against division by zero.
		if(imageIds.length == 0) {
			return getImageView();
		}
		ImageView result;
		try {
			int itemPos = position%imageIds.length;
			result = downloadOrLoadImage(imageIds[itemPos], getImageView());
			result.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (OutOfMemoryError e) {
			Log.e("InfiniteGalleryCachedAdapter", "Out of memory decoding image. Using empty view.", e);
			result = getImageView();
		}
		
		return result;
	}
	
	
	/**
	 * Gets the id for the wrapped position and a fresh sized view; must return the view to show,
	 * and FIT_XY is then set on it.
	 */
	protected abstract ImageView downloadOrLoadImage(final int imageId, final ImageView imageView);
	
	
	private ImageView getImageView() {
		
		ImageView i = new ImageView(mContext);
		i.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		i.setBackgroundResource(android.R.drawable.list_selector_background);
		return i;
	}

}
