// Part of the stand-in for com.sprite.imageutil.Crop (not served by Maven Central): the crop
// screen that Crop.start opens. It decodes the input image, crops it centred to the asked aspect,
// scales it to fit the max size, and shows it; "确定" (android.R.id.button1) writes it as a JPEG to
// the output Uri and returns RESULT_OK with that Uri in MediaStore.EXTRA_OUTPUT, "取消"
// (android.R.id.button2) returns RESULT_CANCELED. The UI is built in code.
package com.sprite.imageutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private Bitmap cropped;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cropped = crop(intent.getData(),
                intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0),
                intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
        if (cropped == null || output == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(cropped);
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(button(android.R.id.button2, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(android.R.id.button1, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(int id, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    private void save() {
        try {
            OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        finish();
    }

    /**
     * The centre of the image at the given aspect (the whole image when no aspect is given),
     * scaled down to fit maxX x maxY (no limit when 0). Null when the image cannot be read.
     */
    private Bitmap crop(Uri source, int aspectX, int aspectY, int maxX, int maxY) {
        if (source == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(source, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            // Decode at the coarsest power-of-two step that still leaves at least the max size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (maxX > 0 && maxY > 0 && bounds.outWidth / (opts.inSampleSize * 2) >= maxX
                    && bounds.outHeight / (opts.inSampleSize * 2) >= maxY) {
                opts.inSampleSize *= 2;
            }
            Bitmap src = decode(source, opts);
            if (src == null) {
                return null;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            int cw = w;
            int ch = h;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) w * aspectY > (long) h * aspectX) {
                    cw = Math.max(1, (int) ((long) h * aspectX / aspectY));
                } else {
                    ch = Math.max(1, (int) ((long) w * aspectY / aspectX));
                }
            }
            float scale = 1f;
            if (maxX > 0 && cw > maxX) {
                scale = (float) maxX / cw;
            }
            if (maxY > 0 && ch * scale > maxY) {
                scale = (float) maxY / ch;
            }
            Matrix matrix = new Matrix();
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options opts) throws IOException {
        InputStream in = Crop.open(this, source);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
