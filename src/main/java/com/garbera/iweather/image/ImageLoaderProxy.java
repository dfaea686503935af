/*
 * Forwards each laodImage call unchanged to the wrapped ImageLoader. Its own init is empty and
 * does not call the wrapped loader's init.
 */
package com.garbera.iweather.image;

import android.net.Uri;
import android.widget.ImageView;

public class ImageLoaderProxy implements ImageLoader {

    /**
     * The delegate; with a null value, every laodImage call throws NullPointerException.
     */
    private ImageLoader loader;

    public ImageLoaderProxy(ImageLoader loader){
        this.loader=loader;
        init();
    }

    @Override
    public void init() {

    }

    @Override
    public void laodImage(String url, ImageView imageView) {
        loader.laodImage(url,imageView);
    }

    @Override
    public void laodImage(int resId, ImageView imageView) {
        loader.laodImage(resId,imageView);
    }

    @Override
    public void laodImage(Uri uri, ImageView imageView) {
        loader.laodImage(uri,imageView);
    }
}
