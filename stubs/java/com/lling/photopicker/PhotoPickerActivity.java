// Stand-in for com.lling.photopicker.PhotoPickerActivity (PhotoPicker library, not served by Maven
// Central), a small working replacement written from the project's callers: show(Activity) starts
// it for result 666; it lists the device's images (MediaStore) and a tap on one returns RESULT_OK
// with its absolute path in the ArrayList<String> extra "picker_result". The UI is built in code
// (a ListView, id android.R.id.list, of thumbnail + file name rows).
package com.lling.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_CODE = 666;
    private static final String KEY_RESULT = "picker_result";

    public static void show(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = queryImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextColor(0xFF333333);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(12), 0, dp(12));
        root.addView(title);

        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setTextColor(0xFF333333);
        empty.setGravity(Gravity.CENTER);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        list.setEmptyView(empty);
        list.setAdapter(new ImageRowAdapter(this, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picked = new ArrayList<String>();
                picked.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, picked));
                finish();
            }
        });
        setContentView(root);
    }

    /** Absolute paths of the device's images, newest first; files that are gone are left out. */
    private ArrayList<String> queryImages() {
        ArrayList<String> paths = new ArrayList<String>();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return paths;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } finally {
            c.close();
        }
        return paths;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private static class ImageRowAdapter extends ArrayAdapter<String> {
        ImageRowAdapter(Context context, ArrayList<String> paths) {
            super(context, 0, paths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(size / 8, size / 8, size / 8, size / 8);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(getContext());
                name.setTextColor(0xFF333333);
                name.setPadding(size / 4, 0, 0, 0);
                row.addView(name);
            }
            String path = getItem(position);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (bounds.outWidth / (opts.inSampleSize * 2) >= size && bounds.outHeight / (opts.inSampleSize * 2) >= size) {
                opts.inSampleSize *= 2;
            }
            ((ImageView) row.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(path, opts));
            ((TextView) row.getChildAt(1)).setText(new File(path).getName());
            return row;
        }
    }
}
