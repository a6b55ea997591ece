/*
 * Adapts a list of PathString items to grid cells that show a thumbnail, an optional selection
 * check overlay and, for folders, a name label. Thumbnails come from the shared ImageCacheManager
 * when present. Otherwise a LoadImage task fills the cell and the cache in the background. The
 * cache manager must be set before the first getView. The content resolver and the checkbox mode
 * are also set from outside.
 */
package com.beltario.image;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.android.atom4u_LITE.R;
import com.beltario.android.atom4u_LITE.struct.PathString;

import java.util.List;

/***********************************************************************************************
 *
 *
 *                                      ImageAdapter
 *
 *
 ***********************************************************************************************/
@SuppressLint("InflateParams")
public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PathString> mItems;
    /**
     * Only stored and reported through setState and isParentState.
     */
    private boolean isParent = true;
    private ContentResolver mResolver;
    private ImageCacheManager mImageCacheManager = null;
    private boolean showCheckBox = false;
    private int thumb_size;
    Drawable icon_image_folder;
    Drawable check_image;

    /**
     * The items argument is cast unchecked to a List of PathString. The folder icon gets fixed
     * bounds here because setCompoundDrawables draws a drawable at its preset bounds.
     */
    public ImageAdapter(Context context, Object             items) {
        mItems             = (List<PathString>) items;
        inflater = LayoutInflater.from(context);
        thumb_size = context.getResources().getDimensionPixelSize(R.dimen.quram_image_explorer_grid_thumbnail_size);

        int bound_size = context.getResources().getDimensionPixelSize(R.dimen.quram_image_explorer_icon_bound_size);
        Rect icon_bound = new Rect(0, 0, bound_size, bound_size);

        icon_image_folder = context.getResources().getDrawable(R.drawable.quram_image_explorer_folder_image);
        icon_image_folder.setBounds(icon_bound);
        check_image = context.getResources().getDrawable(R.drawable.atom4u_check);
    }

    public void setImageCacheManager(ImageCacheManager imageCacheManager) {
        mImageCacheManager = imageCacheManager;
    }

    public void setContentResolver(ContentResolver resolver) {
        mResolver = resolver;
    }

    public void setData(Object items) {
        mItems = (List<PathString>) items;
    }

    public boolean isParentState() {
        return isParent;
    }

    public void setState(boolean pt) {
        isParent = pt;
    }

    public int getCount() {
        if(mItems==null){

        }
        return mItems.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public PathString getItem(int position) {
        return position < mItems.size() ? mItems.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public void showCheckBox() {
        showCheckBox = true;
    }

    public void hideCheckBox() {
        showCheckBox = false;
    }

    /**
     * Cached per cell view to avoid repeated findViewById calls. It also remembers that cell's
     * pending loader.
     */
    class ViewHolder {
        public ImageView imageView = null;
        public ImageView imageViewCheckView = null;
        public TextView foldernameTextView = null;
        public LoadImage loadImage = null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view may still have a loader running for its old position. That loader is
        // cancelled so it cannot draw the wrong image. The folder label is hidden and shown again
        // below only for folders.
        View view = null;
        ViewHolder viewHolder = null;
        String key = null;
        ImageCacheItem cache = null;

        view = convertView;
        final PathString file = getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.quram_image_explorer_grid_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView       = (ImageView) view.findViewById(R.id.quram_image_explorer_thumbnail);
            viewHolder.imageViewCheckView       = (ImageView) view.findViewById(R.id.quram_image_explorer_item_check);
            viewHolder.foldernameTextView      = (TextView)  view.findViewById(R.id.quram_image_explorer_item_name);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            if (viewHolder.loadImage != null) {
                viewHolder.loadImage.cancel(false);
            }
            viewHolder.foldernameTextView.setVisibility(View.GONE);
        }

        /***************************************************************
         *               Image Draw
         ***************************************************************/
        key = ImageKey.makeKey(file.toString(),position);
        cache = mImageCacheManager.get(key);
        if (cache != null) {
            viewHolder.imageView.setImageBitmap(cache.getBitmap());
        } else {
            // The old bitmap is cleared first, so a recycled cell shows blank rather than a stale
            // thumbnail while loading.
            viewHolder.imageView.setImageBitmap(null);
            viewHolder.loadImage = (LoadImage) new LoadImage(viewHolder.imageView, file, position, mResolver, mImageCacheManager).execute(thumb_size);
        }

        // Selected items show the check image over a fully transparent background. Unselected
        // items get no image and a white tint at alpha 64 of 255. Without checkbox mode the
        // overlay is made invisible.
        if(showCheckBox) {
            if(viewHolder.imageViewCheckView.getVisibility() != View.VISIBLE) {
                viewHolder.imageViewCheckView.setVisibility(View.VISIBLE);
            }
            if (file.isSelected()) {
                viewHolder.imageViewCheckView.setImageDrawable(check_image);
                viewHolder.imageViewCheckView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            } else {
                viewHolder.imageViewCheckView.setImageDrawable(null);
                viewHolder.imageViewCheckView.setBackgroundColor(Color.argb(64, 255, 255, 255));
            }
        } else if(viewHolder.imageViewCheckView.getVisibility() == View.VISIBLE) {
            viewHolder.imageViewCheckView.setVisibility(View.INVISIBLE);
        }
        // Only entries that are directories and not files get the name label with the folder icon.
        if (!file.isFile() && file.isDirectory()) {
            viewHolder.foldernameTextView.setText(file.getName());
            viewHolder.foldernameTextView.setCompoundDrawables(icon_image_folder, null, null, null);

            viewHolder.foldernameTextView.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
