/*
 * Shows device photos in a RecyclerView and appends an empty "add" tile while fewer than
 * maxImgCount photos are present. setImages copies the input, appends the placeholder
 * DevicePhotoModel and records this in isAdded. getImages strips it off again. Clicks report the
 * photo's position, or -1 for the add tile, through the listener.
 */
package cn.zalvotec.device.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvotec.device.R;
import cn.zalvotec.device.data.romote.model.DevicePhotoModel;
import cn.zalvotec.device.widget.ProgressImageView;

import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/***
 * @description 图片进行上传
 */
public class PhotoUploadAdapter extends RecyclerView.Adapter<PhotoUploadAdapter.SelectedPicViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DevicePhotoModel> mData;
    private int maxImgCount;
    /**
     * True when the last entry of mData is the add placeholder rather than a real photo.
     */
    private boolean isAdded;
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<DevicePhotoModel> data) {
        // Works on a copy so appending the placeholder does not change the caller's list.
        mData = new ArrayList<>(data);
        // Counts only the real photos at this point, e.g. maxImgCount 9 with 3 photos gives 4
        // items ending in the add tile, while 9 photos gives none.
        if (getItemCount() < maxImgCount) {
            mData.add(new DevicePhotoModel());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    public List<DevicePhotoModel> getImages() {
        // Returns a new list without the placeholder; without one it returns the internal list
        // itself.
        if (isAdded) return new ArrayList<>(mData.subList(0, mData.size() - 1));
        else return mData;
    }

    public PhotoUploadAdapter(Context context, List<DevicePhotoModel> data, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        mInflater = LayoutInflater.from(context);
        // maxImgCount must be assigned before this call, because setImages compares against it.
        setImages(data);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_device_photo_upload, parent, false));
    }


    @Override
    public void onBindViewHolder(final SelectedPicViewHolder holder, int position) {
        // The listener reads clickPosition when clicked, so it reflects the holder's most recent
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(holder.clickPosition);
            }
        });
        DevicePhotoModel item = mData.get(position);
        if (isAdded && position == getItemCount() - 1) {
            holder.piv_photo.setImageResource(R.mipmap.icon_add);
            holder.piv_photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // -1 tells the listener the add tile was tapped.
            holder.clickPosition = -1;
        } else {
            String load_url = "";
            // Prefers the server thumbnail and falls back to the local path when Thumbnail is null
            // or empty.
            if (item.Thumbnail == null || item.Thumbnail.isEmpty()) {
                load_url = item.path ;
            }else {
                load_url = item.Thumbnail;
            }
            // Uses ImagePicker's configured loader; the cast requires the adapter's context to be
            // an Activity.
            ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, load_url, holder.piv_photo, 0, 0);
            holder.piv_photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.clickPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        private ProgressImageView piv_photo;
        private View iv_delete_photo;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            piv_photo = (ProgressImageView) itemView.findViewById(R.id.piv_photo);
            iv_delete_photo = itemView.findViewById(R.id.iv_delete_photo);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(int position);
    }
}
