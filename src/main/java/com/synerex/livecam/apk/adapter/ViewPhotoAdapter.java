/*
 * Pages through image files by path, one zoomable PhotoView per page, loaded by Universal Image
 * Loader from file URIs without memory or disk caching. A tap on any page sends message 1 to the
 * caller's handler. Each page build writes the file's pixel size, name, path, byte size,
 * modification time and the device model into static fields of ViewPhotoActivity. The static
 * CheckRotate, reset to 1 by the constructor, decides whether new pages are upright or turned 90
 * degrees.
 */
package com.synerex.livecam.apk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synerex.livecam.apk.activity.ViewPhotoActivity;
import com.synerex.livecam.apk.convert.Convert;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPhotoAdapter extends PagerAdapter {

	private ArrayList<String> files = new ArrayList<String>();
	/**
	 * 1 means upright and any other value rotates by 90 degrees; it is read only when a page is
	 * built, so pages that already exist keep their orientation.
	 */
	public static int CheckRotate = 1;

	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private PhotoViewAttacher mAttacher;
	private Handler handler;
	private Context context;

	/**
	 * The raw list is expected to hold file path strings.
	 */
	public ViewPhotoAdapter(Context context, ArrayList files, Handler handler) {
		this.context = context;
		this.files = files;
		this.handler = handler;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisc(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();

		// ImageLoader is a process-wide singleton, and it keeps the configuration from its first
		// init.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		CheckRotate = 1;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the view is its own key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final PhotoView view = new PhotoView(context);

		if (CheckRotate == 1) {
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					handler.sendEmptyMessage(1);
					
				}
			});
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			imageLoader.displayImage("file://" + files.get(position), view);

		} else {
			view.setRotation(90);
			view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					handler.sendEmptyMessage(1);
					
				}
			});
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			
			imageLoader.displayImage("file://" + files.get(position), view);
		}

		// Runs on every page build. Because the pager also builds neighbouring pages ahead of
		// time, the details in ViewPhotoActivity hold the last page built.
		senDataInfo(position, Build.MODEL);

		container.addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem added for this position.
		container.removeView((View) object);
	}

	public void senDataInfo(int position, String phoneName) {
		Uri myUri = Uri.parse("file://" + files.get(position));
		Log.d("what", files.get(position));
		getDataInfo(myUri, position, phoneName);
	}

	@SuppressWarnings("deprecation")
	private void getDataInfo(final Uri uri, int position, String phoneName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the header, so no bitmap is allocated but outHeight and outWidth are
		// filled.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(),
				options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		// Height comes first; a 3000-high, 4000-wide image gives "3000*4000px".
		String Size = imageHeight + "*" + imageWidth + "px";

		File file = new File(uri.getPath());

		Date lastModDate = new Date(file.lastModified());

		SimpleDateFormat formatter = new SimpleDateFormat(
				" hh:mm:ss MM/dd/yyyy a");
		String newFormat = formatter.format(lastModDate);
		ViewPhotoActivity.nameImage = file.getName();
		ViewPhotoActivity.sizeImage = Size;
		ViewPhotoActivity.path = "file://" + files.get(position);
		ViewPhotoActivity.phoneName = phoneName;
		ViewPhotoActivity.date = newFormat;
		ViewPhotoActivity.dungLuong = Convert.readableFileSize(getFolderSize(file));
	}
	/**
	 * Sums sizes recursively: a directory adds up its children and a plain file returns its
	 * length.
	 */
	public static long getFolderSize(File f) {
	    long size = 0;
	    if (f.isDirectory()) {
	        for (File file : f.listFiles()) {
	            size += getFolderSize(file);
	        }
	    } else {
	        size=f.length();
	    }
	    return size;
	}
}
