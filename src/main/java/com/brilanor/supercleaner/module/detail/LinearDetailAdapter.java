/*
 * Binds list rows for two item kinds. A CategoryItem shows its icon, label, total size, checked
 * state and, for action types 2 and 3, a status text. A CleanItem shows an icon picked from its
 * careful flag and MIME type, plus its name, size and checked state. A CleanItem whose playing
 * flag is set gets a fading background loop; the animators live in a static list shared by every
 * instance, so stopAnimators from any caller stops them all. When a different item starts playing,
 * the earlier loops are allowed to finish, and each end clears its item's playing flag and rebinds
 * the row.
 */
package com.brilanor.supercleaner.module.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.FileUtil;
import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calbevex.simpletools.memoryoptimize.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LinearDetailAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Static, so it outlives any one adapter and holds animators from every list until
     * stopAnimators runs or a switch to a new playing item clears it.
     */
    private static List<ObjectAnimator> animators = new ArrayList<>();

    /**
     * The CleanItem whose animation started most recently; compared by reference to notice that a
     * different item is now playing.
     */
    private CleanItem lastItem;

    /**
     * Ends every highlight animation; the list calls it when its screen closes.
     */
    public static void stopAnimators() {
        // Cancelling a running animator also fires onAnimationEnd, so each cancelled row has
        // playing cleared and is rebound.
        for (ObjectAnimator animator : animators)
            animator.cancel();
        animators.clear();
    }

    public LinearDetailAdapter(List<T> items) {
        super(R.layout.item_detail_linear, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        Resources resources = App.getContext().getResources();

        // Registered before the type checks, so every row forwards checkbox taps whatever its item
        // type.
        helper.addOnClickListener(R.id.cb_detail_item);

        CustomCheckBox cb_detail_item = helper.getView(R.id.cb_detail_item);

        // Widens the checkbox hit area by 30 on each side.
        DensityUtil.expandTouchArea(cb_detail_item, 30, 30, 30, 30);

        if (item instanceof CategoryItem) {
            CategoryItem categoryItem = (CategoryItem) item;
            helper.setImageDrawable(R.id.iv_icon_detail_item, categoryItem.icon);
            helper.setText(R.id.tv_name_detail_item, categoryItem.label);
            helper.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(categoryItem.totalSize));
            helper.setChecked(R.id.cb_detail_item, categoryItem.selected);
            // A single row is never partly checked: 2 when selected, 0 otherwise.
            cb_detail_item.setCheckStatus(categoryItem.selected ? 2 : 0);

            // Installed apps show the install string in text_black3; the others show the uninstall
            // string in text_blue.
            if (categoryItem.actionType == 3) {
                helper.setText(R.id.tv_description_detail_item, categoryItem.installed ? resources.getString(R.string.install) : resources.getString(R.string.uninstall));
                helper.setTextColor(R.id.tv_description_detail_item, categoryItem.installed ? resources.getColor(R.color.text_black3) : resources.getColor(R.color.text_blue));
            }

            if (categoryItem.actionType == 2) {
                // A totalSize of 0 shows empty_folder and anything else should_clean; other action
                // types leave the description text as it was.
                helper.setText(R.id.tv_description_detail_item, categoryItem.totalSize == 0 ? resources.getString(R.string.empty_folder) : resources.getString(R.string.should_clean));
            }
        }

        if (item instanceof CleanItem) {
            CleanItem cleanItem = (CleanItem) item;

            // Careful items get a fixed icon from their category (2 type_audio, 4 type_file,
            // anything else the default junk icon) and never a thumbnail.
            if (cleanItem.careful) {
                helper.setText(R.id.tv_description_detail_item, resources.getString(R.string.professional_careful));
                switch (cleanItem.category) {
                    case 2:
                        helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.type_audio);
                        break;
                    case 4:
                        helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.type_file);
                        break;
                    default:
                        helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.icon_junk_defalult);
                        break;
                }
            } else {
                helper.setText(R.id.tv_description_detail_item, resources.getString(R.string.should_clean));
                File file = new File(cleanItem.path);

                // The MIME type prefix picks the icon: image or video load a Glide thumbnail, text
                // and audio use fixed icons, and anything else gets the default. For example,
                // video/mp4 gets a thumbnail.
                String mimeType = FileUtil.getMimeType(file);
                if (mimeType.startsWith("image") || mimeType.startsWith("video")) {
                    ImageView imageView = helper.getView(R.id.iv_icon_detail_item);
                    Glide.with(mContext).load(file)
                            .centerCrop()
                            .placeholder(R.mipmap.default_pic)
                            .error(R.mipmap.default_pic_error)
                            .into(imageView);
                } else if (mimeType.startsWith("text")) {
                    helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.type_file);
                } else if (mimeType.startsWith("audio")) {
                    helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.type_audio);
                } else {
                    helper.setImageResource(R.id.iv_icon_detail_item, R.mipmap.icon_junk_defalult);
                }
            }
            helper.setText(R.id.tv_name_detail_item, cleanItem.name);
            helper.setText(R.id.tv_size_detail_item, FileSizeUtil.formatSize(cleanItem.size));
            cb_detail_item.setCheckStatus(cleanItem.selected ? 2 : 0);

            // The highlight background is visible only while playing is set.
            helper.setVisible(R.id.rl_bg_detail_item, cleanItem.playing);

            if (cleanItem.playing) {
                // Fades the background from transparent to opaque. The switch check below compares
                // items by reference, so rebinding the same playing item keeps its earlier
                // animators and adds one more.
                ObjectAnimator animator = ObjectAnimator.ofFloat(helper.getView(R.id.rl_bg_detail_item), "alpha", 0.0F, 1.0F);
                // only one item blinks at a time: stop the previous item's animation
                if (animators.size() > 0 && lastItem != null && lastItem != item) {
                    // Setting the repeat count to 0 ends the old blinks after their current cycle
                    // (one per bind of the old item); onAnimationEnd then clears its highlight.
                    for (ObjectAnimator old : animators)
                        old.setRepeatCount(0);
                    // Once cleared, stopAnimators no longer reaches those older animators; they
                    // end on their own after their lowered repeat count.
                    animators.clear();
                }

                // Added before starting so stopAnimators can cancel it.
                animators.add(animator);
                animator.setDuration(1000L);
                // With INFINITE repeat and REVERSE mode the background fades in over one second
                // and then out, until the repeat count is lowered or the animator is cancelled.
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // playing is cleared before notifyItemChanged, so the rebind hides the
                        // background and starts no new animator.
                        cleanItem.playing = false;
                        notifyItemChanged(getData().indexOf(item));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animator.start();
                lastItem = cleanItem;
            }
        }
    }
}
