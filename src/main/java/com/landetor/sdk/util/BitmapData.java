/*
 * Pairs an image URL with its Bitmap in public fields.
 */
package com.landetor.sdk.util;

import android.graphics.Bitmap;

public class BitmapData {
    public String url;
    public Bitmap bitmap;
}
