// Stand-in for the lzy ImagePicker library (image picking): a small working replacement.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Pick screen: lists the images the phone's media store holds, newest first, lets the user tick
 * up to ImagePicker's select limit and returns them. The list is android.R.id.list and the done
 * button android.R.id.button1.
 */
public class ImageGridActivity extends Activity {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    private final ArrayList<ImageItem> mImages = new ArrayList<>();
    private ListView mList;
    private Button mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        ArrayList<String> names = new ArrayList<>();
        for (ImageItem image : mImages) {
            names.add(image.name);
        }
        mList = new ListView(this);
        mList.setId(android.R.id.list);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows only the image's display name, and the ImageLoader set on ImagePicker is
        // never called here, unlike the lzy library's pick screen, which draws a grid of
        // thumbnails through that loader.
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int limit = ImagePicker.getInstance().getSelectLimit();
                if (mList.getCheckedItemCount() > limit) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(ImageGridActivity.this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        mDone = new Button(this);
        mDone.setId(android.R.id.button1);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicked();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mDone, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem image = new ImageItem();
                image.name = cursor.getString(0);
                image.path = cursor.getString(1);
                image.size = cursor.getLong(2);
                image.width = cursor.getInt(3);
                image.height = cursor.getInt(4);
                image.mimeType = cursor.getString(5);
                image.addTime = cursor.getLong(6);
                mImages.add(image);
            }
        } finally {
            cursor.close();
        }
    }

    private void updateDone() {
        mDone.setText("完成(" + mList.getCheckedItemCount() + "/" + ImagePicker.getInstance().getSelectLimit() + ")");
    }

    private void finishWithPicked() {
        ArrayList<ImageItem> picked = new ArrayList<>();
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        for (int i = 0; i < mImages.size(); i++) {
            if (checked.get(i)) {
                picked.add(mImages.get(i));
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        }
        finish();
    }
}
