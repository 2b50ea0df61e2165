/*
 * Blurs a bitmap with the RenderScript blur intrinsic. The input is copied first unless reuse is
 * allowed, and RGB_565 bitmaps are turned into ARGB_8888 because the script is built for four-byte
 * pixels. The blur runs from one allocation into a second of the same type, and the result is
 * copied back into the bitmap. Every RenderScript object is destroyed in the finally block, and a
 * RenderScript runtime error gives null.
 */
package com.belmemex.mobile.blur;

import android.content.Context;
import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

final class RenderScriptBlur {
    private static final String TAG = "d";
    private RenderScriptBlur() {
    }

    /**
     * Returns a new mutable copy, so the caller's bitmap is left untouched.
     */
    private static Bitmap toArgb8888(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap, Context context) {
        Bitmap retVal;
        if (!canReuseInBitmap)
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        // The conversion makes a new bitmap, so an RGB_565 input is never blurred in place, even
        // when reuse is allowed.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            bitmap = toArgb8888(bitmap);
        }

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur script = null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // The output has the same type (size and element) as the input, so the blur never
            // reads and writes one allocation.
            output = Allocation.createTyped(rs, input.getType());
            script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The intrinsic accepts radii above 0 up to 25; others throw, land in the catch and
            // give null.
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            retVal = bitmap;
        } catch (RSRuntimeException e) {
            retVal = null;
        } finally {
            if (script != null) script.destroy();
            if (output != null) output.destroy();
            if (input != null) input.destroy();
            if (rs != null) rs.destroy();
        }
        return retVal;
    }
}
