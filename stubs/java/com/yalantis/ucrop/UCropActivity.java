// Stand-in for the uCrop library's crop screen com.yalantis.ucrop.UCropActivity (no registry serves it):
// with no interactive frame, it cuts the centred part of the picture at the asked aspect ratio, scales it
// down to the max result size, writes it to the destination and returns RESULT_OK with the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source = BitmapFactory.decodeFile(((Uri) in.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        if (source != null) {
            float ratio = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1) / in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            int w = source.getWidth(), h = source.getHeight();
            int cw = Math.min(w, Math.round(h * ratio));
            int ch = Math.min(h, Math.round(cw / ratio));
            Bitmap crop = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
            float scale = Math.min(1f, Math.min(in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, cw) / (float) cw,
                    in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, ch) / (float) ch));
            crop = Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), true);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
