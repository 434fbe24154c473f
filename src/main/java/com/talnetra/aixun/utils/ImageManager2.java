/*
 * Process-wide singleton that shows network images in ImageViews. displayImage answers from the
 * memory cache when it can; otherwise one of three pool threads reads the disk cache or downloads
 * into it, decodes, caches in memory and posts the bitmap to the main thread. The wanted map stops
 * a view showing an image it no longer asks for.
 */
package com.talnetra.aixun.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 头像异步加载：内存 LruCache + 磁盘缓存(getCacheDir，文件名为 url 的 MD5)
 * */
public class ImageManager2 {

	private static ImageManager2 instance;

	private final Context context;
	private final LruCache<String, Bitmap> memCache;
	// 每个 ImageView 最后请求的 url，只在 UI 线程读写
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageManager2( Context context ){
		// Application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		// The budget is one eighth of the maximum heap in bytes, matching the byte count from
		// sizeOf.
		memCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageManager2 from( Context context ){
		if( instance == null ){
			instance = new ImageManager2(context);
		}
		return instance;
	}

	/**
	 * defaultResId <= 0 保留当前图片；width/height <= 0 不缩小
	 * */
	public void displayImage( final ImageView iv,final String url,int defaultResId,final int width,final int height ){
		if( url == null || url.length() == 0 ){
			// An empty url also cancels any pending load for this view, since its callback will no
			// longer match.
			wanted.remove(iv);
			return;
		}
		if( defaultResId > 0 ){
			iv.setImageResource(defaultResId);
		}
		// Recorded before the cache check, so a load started earlier for this view is dropped when
		// it finishes.
		wanted.put(iv, url);
		Bitmap cached = memCache.get(url);
		if( cached != null ){
			iv.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bm = load(url, width, height);
				if( bm == null ){
					return;
				}
				memCache.put(url, bm);
				handler.post(new Runnable() {
					public void run() {
						// Views recycled in a list may have moved to another url; only the latest
						// request is applied.
						if( url.equals(wanted.get(iv)) ){
							iv.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap load( String url,int width,int height ){
		// The file name is the url's MD5, so the same url always reaches the same file.
		File file = new File(context.getCacheDir(), md5(url));
		try {
			if( !file.exists() ){
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				if( conn.getResponseCode() != HttpURLConnection.HTTP_OK ){
					conn.disconnect();
					return null;
				}
				// Written to a .tmp file and then renamed, so a partial download never sits under
				// the final name.
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while( (n = in.read(buf)) != -1 ){
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				tmp.renameTo(file);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if( width > 0 && height > 0 ){
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				int sample = 1;
				// Largest power of two keeping both sides at least the target: 1000x800 for
				// 200x200 gives 4, decoding about 250x200.
				while( opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height ){
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			Bitmap bm = BitmapFactory.decodeFile(file.getPath(), opts);
			if( bm == null ){
				// An undecodable file is removed so the next request downloads it again.
				file.delete();
			}
			return bm;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, and the view keeps its current image.
			return null;
		}
	}

	private static String md5( String s ){
		try {
			StringBuilder sb = new StringBuilder();
			for( byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")) ){
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Falls back to the hash code in hex if MD5 or UTF-8 is unavailable.
			return Integer.toHexString(s.hashCode());
		}
	}
}
