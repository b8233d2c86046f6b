/*
 * Static helpers that set up the Fresco image pipeline and load images into SimpleDraweeView
 * instances from network URLs, app resources, files and animated sources. init must run first,
 * because Fresco and the stored application context are used by most other methods, and release
 * undoes both. Each loader remembers the last Uri it loaded in the view's R.id.ic__uri tag and
 * skips the reload when the same Uri arrives again, which keeps list rebinding cheap. The file
 * also prefetches images, reports the disk cache size by walking a cache directory, and finds the
 * cached file for a URL.
 */
package com.daimajia.slider.library.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.daimajia.slider.library.R;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FrescoUtils {


    /**
     * Set by init and cleared by release; setImageResource, setAnimatedResource and getCacheSize
     * dereference it, so calling them before init or after release throws.
     */
    static Context appContext;
    /**
     * One worker thread, so prefetch subscribers are called off the caller's thread, one at a time
     * and in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Attached only by setResizedLocalImage; the intermediate and failure callbacks do nothing.
     */
    public static ControllerListener imageInfoListener = new BaseControllerListener() {
        @Override
        public final void onIntermediateImageSet(String id, Object imageInfo) {}

        @Override
        public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
            ImageInfo imageInfo1 = (ImageInfo)imageInfo;
            if (imageInfo1 != null) {
                imageInfo1.getQualityInfo();
            }
        }

        @Override
        public final void onFailure(String id, Throwable throwable) {}
    };


    /**
     * Turns on downsampling and routes network fetches through HttpUrlConnectionNetworkFetcher
     * before Fresco is initialized.
     */
    public static void init(Context context) {
        appContext = context;
        Fresco.initialize(context, ImagePipelineConfig
                .newBuilder(context)
                .setDownsampleEnabled(true)
                .setNetworkFetcher(
                        new HttpUrlConnectionNetworkFetcher()
                )
                .build());
    }

    /**
     * A string that isNetworkUrl rejects clears both the image and the tag, so a later valid URL
     * is always loaded.
     */
    public static void setImageUrl(SimpleDraweeView image, String url) {
        if(image != null) {
            if(UrlChecker.isNetworkUrl(url)) {
                Uri tag = (Uri) image.getTag(R.id.ic__uri);
                // url cannot be null here, because isNetworkUrl returns false for null.
                if(tag == null || url == null || !url.equals(tag.toString())) {
                    final Uri fUrl = Uri.parse(url);
                    image.setImageURI(fUrl,null);
                    image.setTag(R.id.ic__uri, fUrl);
                }
            } else {
                image.setImageURI((Uri) null);
                image.setTag(R.id.ic__uri, null);
            }
        }
    }

    public static final String buildResizedUrl(String url,int width,int height) {
        StringBuilder prepare_urlBuilder = new StringBuilder(url);
        prepare_urlBuilder.append(url.indexOf('?') >= 0 ? "&w=" : "?w=").append(width).append("&h=").append(height);
        return prepare_urlBuilder.toString();
    }

    /**
     * Builds a request for the resized URL with matching ResizeOptions and the given
     * postprocessor, and passes the view's current controller as the old one so Fresco can reuse
     * it. The tag check compares against the plain url, but this method does not write the tag.
     */
    public static void setProcessedImage(SimpleDraweeView image, String url, Postprocessor processor,int width,int height){

        if(image != null && UrlChecker.isNetworkUrl(url)) {

            Uri tag = (Uri) image.getTag(R.id.ic__uri);
            if(tag == null || url == null || !url.equals(tag.toString())) {

                String prepare_url = buildResizedUrl(url, width, height);

                final Uri fUrl = Uri.parse(prepare_url);
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(fUrl)
                        .setPostprocessor(processor)
                        .setResizeOptions(new ResizeOptions(width, height))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(image.getController())
                        .build();
                image.setController(controller);
            }
        }

    }

    public static void setImageResource(SimpleDraweeView image, int resId) {
        if(image != null) {
            if(resId <= 0) {
                image.setImageURI((Uri) null);
                image.setTag(R.id.ic__uri, null);
            } else {
                Uri fUrl = Uri.parse("res://" + appContext.getPackageName() + "/" + resId);
                Uri tag = (Uri) image.getTag(R.id.ic__uri);
                if(tag == null || fUrl == null || !fUrl.toString().equals(tag.toString())) {
                    image.setImageURI(fUrl);
                    image.setTag(R.id.ic__uri, fUrl);
                }
            }
        }
    }

    /**
     * Same Uri and tag handling as setImageResource, but it builds a controller with auto-play so
     * an animated resource starts on its own once it is loaded.
     */
    public static void setAnimatedResource(SimpleDraweeView image, int resId) {
        if(image != null) {
            if(resId <= 0) {
                image.setImageURI((Uri) null);
                image.setTag(R.id.ic__uri, null);
            } else {
                Uri fUrl = Uri.parse("res://" + appContext.getPackageName() + "/" + resId);
                Uri tag = (Uri) image.getTag(R.id.ic__uri);
                if(tag == null || fUrl == null || !fUrl.toString().equals(tag.toString())) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(fUrl)
                            .setOldController(image.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    image.setController(controller);
                    image.setTag(R.id.ic__uri, fUrl);
                }
            }
        }
    }

    public static void setImageFile(SimpleDraweeView image, File file) {
        if(image != null) {
            if(!file.exists()) {
                image.setImageURI((Uri) null);
                image.setTag(R.id.ic__uri, null);
            } else {
                Uri fUrl = Uri.parse("file://" + file.getAbsolutePath());
                Uri tag = (Uri) image.getTag(R.id.ic__uri);
                if(tag == null || fUrl == null || !fUrl.toString().equals(tag.toString())) {
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(fUrl)
                            .setOldController(image.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    image.setController(controller);
                    image.setTag(R.id.ic__uri, fUrl);
                }
            }
        }
    }

    /**
     * A null or empty url clears the image and tag; any other string is parsed as is, with no
     * scheme check.
     */
    public static void setAnimatedUrl(SimpleDraweeView image, String url) {
        if(image != null && !TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Uri tag = (Uri) image.getTag(R.id.ic__uri);
            if(tag == null || uri == null || !uri.toString().equals(tag.toString())) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setOldController(image.getController())
                        .setAutoPlayAnimations(true)
                        .build();
                image.setController(controller);
                image.setTag(R.id.ic__uri,uri);
            }
        } else if(image != null){
            image.setImageURI((Uri) null);
            image.setTag(R.id.ic__uri,null);
        }
    }

    public static void setLocalImageFile(SimpleDraweeView image, String path) {
        final Uri fUrl = Uri.parse("file://" + path);
        Uri tag = (Uri) image.getTag(R.id.ic__uri);
        if(tag == null || fUrl == null || !fUrl.toString().equals(tag.toString())) {
            image.setImageURI(fUrl);
            image.setTag(R.id.ic__uri, fUrl);
        }
    }

    public static void setImageSmart(SimpleDraweeView image, String urlOrFile) {
        if(urlOrFile != null) {
            String lowerUrl = urlOrFile.toLowerCase();
            if(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
                setImageUrl(image, urlOrFile);
            } else {
                setLocalImageFile(image, urlOrFile);
            }
        }
    }

    /**
     * ResizeOptions asks the pipeline to decode the file near width by height instead of at full
     * size, and imageInfoListener is attached to the new controller.
     */
    public static void setResizedLocalImage(SimpleDraweeView image, String path, int width, int height) {

        final Uri fUrl = Uri.parse("file://" + path);
        final Uri tag = (Uri) image.getTag(R.id.ic__uri);

        if(tag == null || fUrl == null || !fUrl.toString().equals(tag.toString())) {

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(fUrl)
                    .setResizeOptions(
                            new ResizeOptions(width, height))
                    .build();

            DraweeController controller =
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(image.getController())
                            .setControllerListener(imageInfoListener)
                            .build();

            image.setController(controller);

            image.setTag(R.id.ic__uri, fUrl);

        }

    }

    /**
     * Only http or https URIs are fetched; for anything else the method returns null and the
     * subscriber is never called. When a fetch is made, results reach the subscriber on the
     * single-thread executor.
     */
    public static DataSource<?> prefetchImage(String uri, Object callerContext, BaseBitmapDataSubscriber subscriber) {

        DataSource<CloseableReference<CloseableImage>> dataSource = null;

        if(uri != null && !"".equals(uri.trim()) && (uri.trim().startsWith("http://") || uri.trim().startsWith("https://"))) {
            // 可以是网络图片的uri
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, callerContext);
        }

        if(dataSource != null)dataSource.subscribe(subscriber, executor);

        return dataSource;

    }

    /**
     * Shuts Fresco down and drops the context; init must run again before the view helpers are
     * used.
     */
    public static void release() {
        Fresco.shutDown();
        appContext = null;
    }

    public static void clearCache(){
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * Measures only the "image_cache" folder inside the application's cache directory and returns
     * the total in bytes.
     */
    public static long getCacheSize() {
        long cacheSize = 0;
        File cacheDir = appContext.getApplicationContext().getCacheDir();
        cacheSize = directorySize(new File(cacheDir,"image_cache"));
        return cacheSize;
    }

    /**
     * Walks the tree recursively and adds up file lengths; a path that does not exist counts as 0.
     */
    private static long directorySize(File dir) {
        long result = 0;
        if(!dir.exists())return result;
        if(dir.isDirectory()) {
            for(File file : dir.listFiles()) {
                result += directorySize(file);
            }
        } else {
            result = dir.length();
        }
        return result;
    }

    /**
     * Looks up the encoded-image cache key for the URL in the main disk cache and returns the
     * backing file, or null when the URL is blank or not cached.
     */
    public static File getCachedFile(String url) {

        File imageFile = null;

        boolean isEmpty = TextUtils.isEmpty(url) || TextUtils.isEmpty(url.toString().trim());

        if(!isEmpty) {
            ImageRequest request = ImageRequest.fromUri(url);
            CacheKey cacheKey =
                    DefaultCacheKeyFactory.getInstance()
                            .getEncodedCacheKey(request, null);
            BinaryResource resource = ImagePipelineFactory.getInstance()
                    .getMainFileCache()
                    .getResource(cacheKey);
            if (resource != null) {
                imageFile = ((FileBinaryResource) resource).getFile();
            }
        }

        return imageFile;

    }

}
