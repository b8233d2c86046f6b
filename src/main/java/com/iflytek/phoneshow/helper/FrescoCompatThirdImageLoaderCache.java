/*
 * A lazily created singleton that answers the cache directory manager's image-cache lookups by
 * asking the slider library's Fresco helper for the cached file of a URL.
 */
package com.iflytek.phoneshow.helper;

import com.daimajia.slider.library.image.FrescoUtils;
import com.iflytek.common.system.CacheDirManager;

import java.io.File;

public class FrescoCompatThirdImageLoaderCache implements CacheDirManager.ThirdImageCacheProvider {
	private static volatile FrescoCompatThirdImageLoaderCache instance;
	private FrescoCompatThirdImageLoaderCache(){}
	
	public static FrescoCompatThirdImageLoaderCache getInstance(){
		// Double-checked locking on a volatile field ensures that at most one instance is created
		// across threads.
		if(instance == null){
			synchronized (FrescoCompatThirdImageLoaderCache.class) {
				if(instance == null){
					instance = new FrescoCompatThirdImageLoaderCache();
				}
			}
		}
		return instance;
	}

	@Override
	public File getThirdImageCacheFile(String url) {
		return FrescoUtils.getCachedFile(url);
	}
}
