/*
 * Shows a fixed list of image files in a Gallery that seems endless, since getCount reports
 * Integer.MAX_VALUE and getView wraps each position back onto the list. Each file is decoded only
 * the first time its slot is shown and is then kept in a Drawable array with the same index as its
 * path. Item views are always new ImageViews whose size is worked out once, lazily, by
 * setImageDimensions.
 */
package com.gi.androidutilities.gui.gallery.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gi.androidutilities.util.gui.Conversors;

public class InfiniteGalleryCachedAdapter extends BaseAdapter {
	private static final int G_ITEM_WIDTH = 120;
	private static final int G_ITEM_HEIGHT = 80;
	
	private Context mContext;
	private int imageWidth;
	private int imageHeight;
	private final String[] imagePaths;
	/**
	 * Cache parallel to imagePaths; a slot stays null until its image is first shown, and entries
	 * are never cleared.
	 */
	private Drawable[] images;
	
	public InfiniteGalleryCachedAdapter(Context c, String[] imagePaths) {
		mContext = c;
		this.imagePaths = imagePaths;
		images = new Drawable[imagePaths.length];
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
		
		// With no paths the modulo below would divide by zero, so an empty sized view is returned.
		if(imagePaths.length == 0) {
			return getImageView();
		}
		int itemPos;
		try {
			// Wraps the endless position onto the list, e.g. 3 paths and position 7 give index 1.
			itemPos = position%imagePaths.length;
			if(images[itemPos] == null) {
				String path = imagePaths[itemPos];
				BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(path));
				drawable.setAntiAlias(true);
				images[itemPos] = drawable;
			}
		} catch (OutOfMemoryError e) {
			Log.e("InfiniteGalleryCachedAdapter", "Out of memory decoding image. Using empty view.", e);
			return getImageView();
		}
		ImageView i = getImageView();
		i.setImageDrawable(images[itemPos]);
		return i;
	}
	
	
	private ImageView getImageView() {
		
		setImageDimensions();
		ImageView i = new ImageView(mContext);
		i.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
		i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return i;
	}

	private void setImageDimensions() {
		// Computes the pixel size only while either value is still 0, so normally only once per
		// adapter.
		if (imageWidth == 0 || imageHeight == 0) {
			imageWidth = Conversors.convertToPix(mContext, G_ITEM_WIDTH);
			imageHeight = Conversors.convertToPix(mContext, G_ITEM_HEIGHT);
		}
	}
}
