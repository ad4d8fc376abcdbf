/*
 * Builds advertising views for app pages and prefetches ad images. getAdView reads an ad JSON:
 * type "sdk" loads an implementation class picked at random from the comma-separated url field and
 * keeps it per page so onDestroy can release it, while any other type becomes an ImageView, built
 * only if a file named by hashing the image URL already exists in the image directory. downAds
 * synchronously loads images for five page keys, then publishes an AdsEvent to handlers registered
 * through subscriber. Failure paths send message 119 to the supplied handler.
 */
package com.jalderix.mobile.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalderix.mobile.data.AdsEvent;
import com.jalderix.mobile.view.DynamicImageView;
import com.jalderix.yic.R;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager {
	private static final String TAG = "ADManager";
	/**
	 * Page codes are both the keys downAds looks up in the ads object and the page argument naming
	 * where an ad is shown; PAGE_LOAD also selects splash handling.
	 */
	public static final String PAGE_TAB_DIAL = "001";// 标签_底部-拨号
	public static final String PAGE_LOAD = "003";// 欢迎页
	public static final String PAGEMORE = "006";// 更多
	public static final String PAGECALL = "002"; // 话务员
	public static final String PAGERECHARGE = "004";// 充值
	public static final String PAGERECHATRECORD = "005";// 充值记录
	public static final String PAGE_CALLLOG_DETAIL = "007";// 通话记录_详情
	public static final String PAGE_TAB_FIND = "008";// 发现列表
	public static final String PAGE_TAB_FIND_TOP = "010";// 发现列表头部焦点图
	public static final String PAGE_TAB_ACCOUNT = "009";// 账户

	/**
	 * Only TYPE_SDK changes the path in getAdView; any other value is just stored on the image
	 * view as its ad-type tag.
	 */
	private static final String TYPE_SDK = "sdk";
	public static final String TYPE_APP = "in-app";
	public static final String TYPE_JAR = "loadjar";
	public static final String TYPE_INNER = "inner";
	public static final String TYPE_OUTER = "outer";

	/**
	 * Built lazily by getOptions, with disk caching only.
	 */
	private DisplayImageOptions options;

	/**
	 * One dynamic ad per page: a newer ad for the same page replaces the entry, and entries are
	 * not removed.
	 */
	public LinkedHashMap<String, IDynamic> dynamicMap;

	/**
	 * The instance is created when getInstance first touches this holder class, and class
	 * initialization is thread-safe.
	 */
	private static class InstanceHolder {
		public static volatile ADManager INSTANCE = new ADManager();
	}

	private ADManager() {
	}

	public static ADManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public void subscriber(Subscriber<AdsEvent> subscriber) {
		NotificationCenter notificationEvent = NotificationCenter
				.defaultCenter();
		notificationEvent.subscriber(AdsEvent.class, subscriber);
	}

	public void unsubscriber(Subscriber<AdsEvent> subscriber) {
		NotificationCenter notificationEvent = NotificationCenter
				.defaultCenter();
		notificationEvent.unsubscribe(AdsEvent.class, subscriber);
	}

	/**
	 * A missing ad_type or url becomes an empty string, which takes the self-ad path. A JSON error
	 * is caught, reported to the handler as 119, and null returned; null also comes back when no
	 * view could be made.
	 */
	public View getAdView(Activity act, ViewGroup vgp, Handler handler,
			String page, JSONObject adjson) {
		View result = null;
		try {
			String type = "";
			if (!adjson.isNull("ad_type")) {
				type = adjson.getString("ad_type");
			}
			String url = "";
			if (!adjson.isNull("url")) {
				url = adjson.getString("url");
			}

			if (type.equals(TYPE_SDK)) {
				result = createAdFromJar(act, vgp, page, url, handler);

			} else {
				String img = "";
				if (!adjson.isNull("img")) {
					img = adjson.getString("img");
				}
				result = createSelfAd(act, page, type, url, img);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(119);
			}
		}
		return result;
	}

	/**
	 * 加载广告jar包第三方sdk
	 */
	private View createAdFromJar(Activity act, ViewGroup vgp, String page,
			String jars, Handler handler) {
		String jar = "";
		try {
			// For "A,B", Math.random() * 2 truncates to 0 or 1, so each suffix is equally likely;
			// an empty string still splits to one empty suffix.
			String[] arr = jars.split(",");
			int len = arr.length;
			jar = arr[(int) (Math.random() * len)];
			NLog.d(TAG, "createAdFromJar page=%1$s, jar=%2$s, jars=%3$s", page,
					jar, jars);
			ClassLoader cloader = act.getClassLoader();
			String pkg = "com.jalderix.mobile.dynamicad";
			// Resolves com.jalderix.mobile.dynamicad.DynamicImpl plus the suffix with the
			// activity's class loader; the class needs a no-arg constructor and must implement
			// IDynamic.
			Class<?> c = cloader.loadClass(pkg + ".DynamicImpl"
					+ jar);
			IDynamic dynamicAd = (IDynamic) c.newInstance();
			// Registered before createAdView runs, so onDestroy can still reach it if view
			// creation throws.
			addDynamic(page, dynamicAd);
			AdType adType = AdType.BANNER;
			if (PAGE_LOAD.equals(page)) {
				adType = AdType.SPLASH;
			}

			return dynamicAd.createAdView(act, vgp, adType, page, handler);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after one of the exceptions above.
		if (handler != null) {
			handler.sendEmptyMessage(119);
		}
		return null;
	}

	private ImageView createSelfAd(Activity act, String page, String type,
			String url, String img) throws Exception {
		ImageView result = null;
		// Names the file with generate(img); if that file is absent, null is returned and no image
		// request is made.
		String httpPath = AppConfigure.getDir("image")
				+ File.separator + generate(img);
		File file = new File(httpPath);
		if (!file.exists()) {
			return result;
		} else {
			// The welcome-page view fills its parent and FIT_XY stretches the image to it; both
			// branches tag the view with the ad type and url.
			if (page.equals(PAGE_LOAD)) {
				// 加载页创建的ImageVIew
				result = new ImageView(act);
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				result.setLayoutParams(layout);
				result.setScaleType(ImageView.ScaleType.FIT_XY);
				result.setTag(R.string.tag_adtype, type);
				result.setTag(R.string.tag_adurl, url);
				// Shows the tab background while loading, and keeps the view's current image when
				// a load starts.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheOnDisk(true)
						.showImageOnLoading(R.drawable.tab_bg)
						.resetViewBeforeLoading(false).build();
				ImageLoader.getInstance().displayImage(img, result, options);
			} else {
				// 非加载页创建的ImageView
				DynamicImageView imageView = new DynamicImageView(act, null);
				result = imageView;
				imageView.setTag(R.string.tag_adtype, type);
				imageView.setTag(R.string.tag_adurl, url);
				ImageLoader.getInstance().displayImage(img, result);
			}
		}
		return result;
	}

	public enum AdType {
		SPLASH, BANNER, INTERSTITIAL
	}

	public void downAds(JSONObject ads) {
		try {
			String [] adkeys = new String[]{
					ADManager.PAGE_LOAD,
					ADManager.PAGE_CALLLOG_DETAIL,
					ADManager.PAGE_TAB_FIND,
					ADManager.PAGE_TAB_FIND_TOP,
					ADManager.PAGE_TAB_ACCOUNT
			};
			for(String key : adkeys){
				// Absent or null page keys are skipped; only these five pages are prefetched.
				JSONArray array = ads.isNull(key) ? null : ads.getJSONArray(key);
				if(array != null){
					downImg(array, "img");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downImg(JSONArray array, String key) throws JSONException {
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject adjson = array.getJSONObject(i);
			String v = adjson.isNull(key) ? "" : adjson.getString(key);
			// Only values longer than ten characters are treated as image URLs.
			if (v != null && v.length() > 10) {
				loadImg(v);
			}
		}
		// Published once after every item has been tried, even if loads failed; not reached if a
		// JSON error is thrown.
		NotificationCenter center = NotificationCenter.defaultCenter();
		AdsEvent ev = new AdsEvent();
		center.publish(ev);
	}

	/**
	 * 同步加载
	 */
	private boolean loadImg(String img) {
		boolean result = false;
		// loadImageSync blocks the calling thread until the image is loaded or fails; null means
		// failure.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(img,
				getOptions());
		if (bitmap != null) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取options
	 */
	private DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		}

		return options;
	}

	public String generate(String fileUrl) {
		byte[] md5 = getMD5(fileUrl.getBytes());
		// The MD5 digest is read as a signed number, made non-negative and written in base 36;
		// getBytes uses the platform default charset.
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(36);
	}

	private byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	/**
	 * 记录sdkmap
	 */
	private void addDynamic(String page, IDynamic dynamicAd) {
		try {
			if (dynamicMap == null) {
				dynamicMap = new LinkedHashMap<String, IDynamic>();
			}
			dynamicMap.put(page, dynamicAd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls onDestroy on the page's stored ad but leaves it in the map; an unknown page does
	 * nothing.
	 */
	public void onDestroy(String page) {
		try {
			NLog.d(TAG, "onDestroy %s", page);
			if (dynamicMap != null) {
				if (dynamicMap.containsKey(page)) {
					IDynamic dynamicAd = dynamicMap.get(page);
					dynamicAd.onDestroy();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Contract for the loaded ad classes: createAdView gets SPLASH for the welcome page and BANNER
	 * otherwise.
	 */
	public interface IDynamic {
		String helloDynamic();

		void onDestroy();

		View createAdView(Activity activity, ViewGroup vgp, AdType adType,
				String page, Handler handler);
	}
}
