/*
 * Fetches images for ImageView backgrounds and writes downloaded image bytes under a per-user
 * folder on external storage. Drawables loaded from an http URL or a file path go into a
 * soft-reference map, so memory pressure can reclaim them. User bitmaps are held strongly, next to
 * a second map that records the online flag each one was built for. Paths are built from the
 * external storage root, Constants.currentUserid and a subfolder, and missing parent folders are
 * created before a path is returned. onDestroy recycles the stored bitmaps and drops all three
 * maps, so it should be the last call.
 */
package com.gardevik.im.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.gardevik.im.bean.Constants;
import com.gardevik.im.util.UpdateUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * 图片加载，网络或者手机
 * 
 */
public class AsyncImageLoader {
	/**
	 * Keyed by URL or file path; an entry whose drawable was reclaimed counts as a miss and is
	 * reloaded.
	 */
	private HashMap<String, SoftReference<Drawable>> mImageCache=new HashMap<String, SoftReference<Drawable>>();
	/**
	 * A strong bitmap cache and, under the same key, the online flag each bitmap was built with;
	 * the second loadDrawable writes both maps together.
	 */
	private HashMap<String, Bitmap> mImageBitmaps = new HashMap<String, Bitmap>();
	private HashMap<String, Boolean> mStatusMaps = new HashMap<String, Boolean>();
	
	/**
	 * 加载主要是图片的CACCHE
	 * @param drawableUrl
	 * @param imageView
	 * @return
	 */
	public Drawable loadDrawable(final String drawableUrl, ImageView imageView) {
		if (mImageCache.containsKey(drawableUrl)) {
			SoftReference<Drawable> softReference = mImageCache.get(drawableUrl);
			// get() returns null once the drawable was reclaimed; the stale entry stays and the
			// reload below overwrites it.
			Drawable drawable = softReference.get();
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
				return drawable;
			}
		}
		
		// The load runs on the calling thread. A null result leaves the view untouched and is not
		// cached, so the next call tries again.
		Drawable resultDrawable = loadImageFromUrl(drawableUrl);
		if(resultDrawable != null) {
			mImageCache.put(drawableUrl, new SoftReference<Drawable>(resultDrawable));
			imageView.setBackgroundDrawable(resultDrawable);
		}

		return resultDrawable;
	}
	
	/**
	 * Reuses a bitmap only when one is cached for this path with the same online flag. Otherwise
	 * UpdateUI builds one, and it is stored with that flag before it is shown.
	 */
	public void loadDrawable(Activity context, String imagePath, ImageView imageView, boolean isOnline) {
		
		if (mImageBitmaps.containsKey(imagePath)) {
			Bitmap bitmap = mImageBitmaps.get(imagePath);
			// A cached bitmap is reused only when it was built for the same online state;
			// otherwise it is dropped and rebuilt.
			if (bitmap != null && mStatusMaps.get(imagePath) == isOnline) {
			    imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			    return;
			} else if (bitmap != null && mStatusMaps.get(imagePath) != isOnline) {
			    // Not recycled: other rows may still be showing it.
			    mImageBitmaps.remove(imagePath);
			}
			
		}
		
		Bitmap resultBitmap = UpdateUI.getUserImageBitmap(context, imagePath, isOnline);
		if (resultBitmap != null) {
		    mImageBitmaps.put(imagePath, resultBitmap);
            mStatusMaps.put(imagePath, isOnline);
            imageView.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
		}
	}
	
	/**
	 * 将图片数据保存到手机中
	 * @param data
	 * @return
	 */
	public String download(byte[] data) {
		// Each call gets a fresh random name, so downloads do not overwrite each other. The path
		// is returned even if the write throws.
		String path = generatePath();
		try{  
            File netfile = new File(path);  
            FileOutputStream out=new FileOutputStream(netfile);
            out.write(data, 0, data.length);
            out.close();
        } catch (Exception e){  
            e.printStackTrace();  
        }
        return path; 
	}

    /**
     * Example: for user 42 this gives <external root>/GardevikIM/42/shortcuticon/<uuid>.jpg, and
     * the shortcuticon folder is created if it is absent.
     */
    public String generatePath() {
        String name = UUID.randomUUID().toString();
        String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" 
            + Constants.currentUserid + "/shortcuticon/" + name + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }
    
    /**
     * Unlike generatePath, the caller supplies the name, so saving the same name again replaces
     * the earlier file.
     */
    public String generateUserImagePath(String name) {
        String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" 
            + Constants.currentUserid + "/userimage/" + name + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }
    
    /**
     * Deletes only the plain files directly inside the shortcut folder. Subfolders are left alone,
     * and a missing folder does nothing.
     */
    public void deleteAllShortcuticon() {
        String path = Environment.getExternalStorageDirectory() + "/GardevikIM/" 
            + Constants.currentUserid + "/shortcuticon";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            for (File currentFile : file.listFiles()) {
                if (currentFile.isFile()) {
                    currentFile.delete();
                }
            }
        }
    }
    
    public String downloadUserImage(byte[] data, String imageName) {
        String path = generateUserImagePath(imageName);
        try{  
            File netfile = new File(path);  
            FileOutputStream out=new FileOutputStream(netfile);
            out.write(data, 0, data.length);
            out.close();
        } catch (Exception e){  
            e.printStackTrace();  
        }
        return path; 
    }
	
	private Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		Drawable d = null;
		try {
			if (url.startsWith("http")) {
    			if (!url.equals("http://") && url.startsWith("http")) {
    				URL m = new URL(url);
    				in = (InputStream) m.getContent();
    				d = Drawable.createFromStream(in, "src");
    			}
			} else {
			    in = new FileInputStream(new File(url));
			    d = Drawable.createFromStream(in, "src");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
		    // The stream is closed whether decoding succeeded or threw.
		    if (in != null) {
		        try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		    }
		}
		return d;
	}
	
	/**
	 * Bitmaps are recycled before their map is cleared; all three fields are null afterwards.
	 */
	public void onDestroy() {
	    if (mImageCache != null) {
	        mImageCache.clear();
	        mImageCache = null;
	    }
	    if (mImageBitmaps != null) {
	        for (Iterator<String> iterator = mImageBitmaps.keySet().iterator(); iterator.hasNext(); ) {
	            String key = iterator.next();
	            Bitmap bitmap = mImageBitmaps.get(key);
	            if (bitmap != null) {
	                bitmap.recycle();
	            }
	        }
	        mImageBitmaps.clear();
	        mImageBitmaps = null;
	    }
	    if (mStatusMaps != null) {
	        mStatusMaps.clear();
	        mStatusMaps = null;
	    }
	}
}
