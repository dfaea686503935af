/*
 * Implements ImageLoader with a Picasso instance built in the constructor, which gets its own
 * LruCache memory cache sized from the context. Each laodImage overload starts an asynchronous
 * Picasso load for its source and binds the result to the given ImageView.
 */
package com.garbera.iweather.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicassoImageLoader implements ImageLoader {

    private Picasso picasso;

    public PicassoImageLoader(Context context){
        picasso=new Picasso.Builder(context).memoryCache(new LruCache(context)).build();
    }

    @Override
    public void init(){

    }

    @Override
    public void laodImage(String url,ImageView imageView) {
        picasso.load(url).into(imageView);
    }

    @Override
    public void laodImage(int resId, ImageView imageView) {
        picasso.load(resId).into(imageView);
    }

    @Override
    public void laodImage(Uri uri, ImageView imageView) {
        picasso.load(uri).into(imageView);
    }
}
