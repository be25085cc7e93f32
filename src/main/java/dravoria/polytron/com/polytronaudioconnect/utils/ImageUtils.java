/*
 * Produces a blurred, downsampled copy of a bitmap as a Drawable by running a RenderScript blur
 * intrinsic over a re-decoded template bitmap.
 */
package dravoria.polytron.com.polytronaudioconnect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context,
                                                        int inSampleSize) {

        RenderScript rs = RenderScript.create(context);

        // Handle options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize shrinks each dimension while decoding; a value of 4 turns a 1000x800 bitmap
        // into about 250x200, leaving far fewer pixels to blur.
        options.inSampleSize = inSampleSize;

        // Re-decode the bitmap through JPEG with the sample size applied
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Options only take effect during decoding, so the bitmap is first compressed to JPEG at
        // quality 100 and then decoded again; JPEG keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        Bitmap blurTemplate = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray), null, options);

        final Allocation input = Allocation.createFromBitmap(rs, blurTemplate);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        /*
         * Set the blur radius
         *
         * NOTE: Valid value must be within the range 1-25.
         */
        script.setRadius(8.f);
        script.setInput(input);
        script.forEach(output);
        // Writes the blurred pixels back over the template, so the decoded bitmap becomes the
        // result and the caller's bitmap is left unchanged.
        output.copyTo(blurTemplate);
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return new BitmapDrawable(context.getResources(), blurTemplate);
    }
}
