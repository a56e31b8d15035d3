/*
 * Gives static access to the running ChatService, which the service stores when it is started.
 * getService returns null before the service starts, and it still returns the old service after
 * that service stops. initImageLoader sets up the global ImageLoader with a 100 MB disk cache,
 * MD5-based cache file names and newest-first task order.
 */
package com.talbevel.chatlibrary.chat;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ChatServiceInstance {

    private static boolean initialized = false;
    private static ChatServiceInstance instance = new ChatServiceInstance();
    public static ChatService service;

    private ChatServiceInstance() {
    }

    public static ChatService getService() {

        return service;
    }

    public static void setService(ChatService _service) {

        service = _service;
    }

    /**
     * ImageLoader must be initialised before any image is loaded. A lower thread priority keeps
     * image decoding from competing with the UI thread.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
