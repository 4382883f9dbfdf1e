/*
 * Loads poster images into an ImageView with Glide through two methods with the same body. A
 * transparent drawable shows while loading and on error, the disk cache strategy is automatic, and
 * bitmaps decode as ARGB_8888. Strings starting with http, which covers https, are wrapped in a
 * GlideUrl, and anything else goes to Glide as given. An empty or null url starts no load, leaving
 * the view as it was.
 */
package com.sydelix.player.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.sydelix.montage.R;

import me.goldze.mvvmhabit.utils.KLog;

public class GlideUtil {

    public static void showLogoPoster(Context context, ImageView imageView, String url) {
        KLog.d("GlideUtil", "showLogoPoster url:" + url);
        if(!TextUtils.isEmpty(url)) {
            RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.transparent)
                    .format(DecodeFormat.PREFER_ARGB_8888);

            // Strings without an http prefix, such as local paths, are loaded directly; an
            // exception while starting the request is printed and swallowed.
            if(!url.startsWith("http")) {
                try {
                    Glide.with(context).load(url).apply(requestOptions).into(imageView);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The GlideUrl is built with a header set that adds no headers of its own.
                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().build());

                try {
                    Glide.with(context).load(glideUrl).apply(requestOptions).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void showBackPoster(Context context, ImageView imageView, String url) {
        KLog.d("GlideUtil", "showBackPoster url:" + url);
        if(!TextUtils.isEmpty(url)) {
            RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.transparent)
                    .format(DecodeFormat.PREFER_ARGB_8888);

            // Same flow as showLogoPoster; only the logged tag differs.
            if(!url.startsWith("http")) {
                try {
                    Glide.with(context).load(url).apply(requestOptions).into(imageView);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().build());

                try {
                    Glide.with(context).load(glideUrl).apply(requestOptions).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
