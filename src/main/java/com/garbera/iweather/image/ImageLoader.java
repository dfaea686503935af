/*
 * Loads an image into an ImageView from a URL string, a resource id or a Uri, with an init hook
 * for setup.
 */
package com.garbera.iweather.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void init();

    void laodImage(String url,ImageView imageView);

    void laodImage(int resId,ImageView imageView);

    void laodImage(Uri uri,ImageView imageView);
}
