/*
 * Shows a device's photos in a four-column grid and adds new ones. subscribeUI ties the adapter to
 * the view model's photo list and ties the loading flag to the shared loading dialog. Tapping the
 * add cell opens the image picker, limited to the free slots; picked images go into the adapter,
 * then uploadPhotos runs, and its answer shows the server message and asks for the list again.
 * mIsLoading blocks the picker while a load or upload runs.
 */
package cn.zalvotec.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.PhotoUploadAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;
import cn.zalvotec.device.widget.PhotoImageLoader;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's photos (started with "terid"); the add cell picks images, which show at once from
 * their local files while they upload, and the list is fetched again once the upload answers.
 */
public class DevicePhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The count includes photos already shown, so the picker is allowed only what is left.
     */
    private static final int MAX_IMG_COUNT = 6;
    private static final int REQUEST_CODE_SELECT = 100;
    private String mTerId;
    private PhotoUploadAdapter mAdapter;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private boolean mIsLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_photo);
        mTerId = getIntent().getStringExtra("terid");
        // ImagePicker is one shared instance, so its loader is set here, before any pick.
        ImagePicker.getInstance().setImageLoader(new PhotoImageLoader());

        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.device_photo_tv_title);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_device_photo);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new PhotoUploadAdapter(this, new ArrayList<DevicePhotoModel>(), MAX_IMG_COUNT);
        mAdapter.setOnItemClickListener(new PhotoUploadAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter reports the add cell as position -1; taps on photos do nothing here.
                if (position == -1 && !mIsLoading) {
                    // For example, with 4 photos shown the picker allows 2 more.
                    ImagePicker.getInstance().setSelectLimit(MAX_IMG_COUNT - mAdapter.getImages().size());
                    startActivityForResult(new Intent(DevicePhotoActivity.this, ImageGridActivity.class),
                            REQUEST_CODE_SELECT);
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        addListener(R.id.rl_return);
        subscribeUI();
    }

    private void subscribeUI() {
        // No device is passed to the factory; this screen only loads, observes and uploads photos
        // through the view model.
        DeviceInfoViewModel.Factory factory = new DeviceInfoViewModel.Factory(new DeviceRepository(), null);
        mDeviceInfoViewModel = ViewModelProviders.of(this, factory).get(DeviceInfoViewModel.class);
        mDeviceInfoViewModel.getPhotoList(mTerId).observe(this, new Observer<List<DevicePhotoModel>>() {
            @Override
            public void onChanged(@Nullable List<DevicePhotoModel> photos) {
                mAdapter.setImages(photos);
            }
        });
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // The Boolean is unboxed directly, so the loading flag must never be posted as
                // null.
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS marks a finished pick; a cancel or missing data leaves the grid
        // unchanged.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> picked = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // The picks are added to the adapter's own list, which is set back so the local images
            // show before the upload ends.
            List<DevicePhotoModel> photos = mAdapter.getImages();
            for (ImageItem image : picked) {
                photos.add(new DevicePhotoModel(image));
            }
            mAdapter.setImages(photos);
            // Set at once so the add cell is blocked from the moment the upload starts; it is
            // cleared only when getIsLoading reports false.
            mIsLoading = true;
            mLoadingDialog.show();
            // Each pick adds one more observer, tied to this activity's lifecycle.
            mDeviceInfoViewModel.uploadPhotos(mTerId, picked).observe(this, new Observer<BaseModel>() {
                @Override
                public void onChanged(@Nullable BaseModel baseModel) {
                    ToastHelper.showToast(baseModel.Msg);
                    // The returned value is ignored, so a refreshed list can only reach the grid
                    // through the observer set up in subscribeUI.
                    mDeviceInfoViewModel.getPhotoList(mTerId);
                }
            });
        }
    }
}
