/*
 * Feeds a ViewPager with full-size pictures, one page per CleanItem, and loads each item's path as
 * a file through Glide. Pages removed in destroyItem go into recycledViews, and instantiateItem
 * hands them back out, so it only inflates a new page while that pool is empty. Each page stores
 * its ViewHolder as the view tag, which is how a reused view finds its ImageView again.
 */
package com.brilanor.supercleaner.module.picviewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：适配器
 */

public class PicPagerAdapter extends PagerAdapter {

    // 图片容器
    private List<CleanItem> photos = null;

    // 回收废弃的View
    private LinkedList<View> recycledViews = null;
    private LayoutInflater inflater = null;
    private Context context;

    public PicPagerAdapter(Context context, List<CleanItem> photos) {
        this.photos = photos;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.recycledViews = new LinkedList<View>();
    }

    // 回收已经被划出屏幕的View
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Only views made in instantiateItem reach this pool, so every pooled view already carries
        // a ViewHolder tag.
        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = null;
        View view = null;
        // Reuses the oldest pooled view first. A fresh view is inflated with attachToRoot false
        // because addView below attaches it.
        if (recycledViews.size() == 0) {
            view = inflater.inflate(R.layout.item_imageview, container, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.iv_item_imageview);
            view.setTag(holder);
        } else {
            view = recycledViews.removeFirst();
            holder = (ViewHolder)view.getTag();
        }
        File file = new File(photos.get(position).path);
        Glide.with(context)
                .load(file)
                .fitCenter()
                .placeholder(R.mipmap.default_pic)
                .error(R.mipmap.default_pic_error)
                .into(holder.imageView);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a plain identity
        // check is enough to match them.
        return view == object;
    }




    public final class ViewHolder {
        public ImageView imageView;
    }

}
