/*
 * Binds the same expandable group and child rows as DeepDetailAdapter, but child rows are linear
 * entries with a type icon, name and size, and a child whose playing flag is set gets a pulsing
 * highlight background. The highlight is an alpha animation started during bind. Its end listener
 * clears the flag and rebinds the row, so the highlight removes itself once the animation stops.
 * All animators live in one static list, so highlighting a new item ends the previous item's
 * pulses. stopAnimators stops them all.
 */
package com.brilanor.supercleaner.module.detail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.ImageView;

import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.List;

public class DeepDetailAnimAdapter extends BaseMultiItemQuickAdapter {
    /**
     * The child that most recently started a highlight; it is compared by reference to tell a
     * rebind of the same row from a newly highlighted one.
     */
    private CleanItem highlightedItem;
    /**
     * Static, so it is shared by every instance of this adapter; it holds the animators of the
     * current highlight, one per bind since it last changed.
     */
    private static List<ObjectAnimator> runningAnimators = new ArrayList<>();

    /**
     * Ends every highlight animation; the screen calls it when it closes.
     */
    public static void stopAnimators() {
        for (ObjectAnimator animator : runningAnimators)
            animator.cancel();
        // Cleared after cancelling so a later highlight change does not try to stop animators that
        // have already ended.
        runningAnimators.clear();
    }

    public DeepDetailAnimAdapter(List data) {
        super(data);
        addItemType(5, R.layout.item_deep_app);
        addItemType(6, R.layout.item_deep_linear);
    }


    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        CustomCheckBox box = helper.getView(R.id.cb_deep_item);
        DensityUtil.expandTouchArea(box, 30, 30, 30, 30);
        helper.addOnClickListener(R.id.cb_deep_item);
        switch (helper.getItemViewType()) {
            case 5:
                if (item instanceof AppGroupItem) {
                    helper.setImageDrawable(R.id.iv_icon_deep_item, ((AppGroupItem) item).icon);
                    helper.setText(R.id.tv_name_deep_item, ((AppGroupItem) item).label);
                    ImageView expandIv = helper.getView(R.id.iv_expanded_deep_item);
                    expandIv.setSelected(((AppGroupItem) item).isExpanded());
                    box.setCheckStatus(((AppGroupItem) item).selectState());
                    helper.itemView.setOnClickListener(v -> {
                        int pos = helper.getAdapterPosition();
                        if (((AppGroupItem) item).isExpanded()) {
                            DeepDetailAnimAdapter.this.collapse(pos, false);
                            expandIv.setSelected(false);
                        } else {
                            DeepDetailAnimAdapter.this.expand(pos, true);
                            expandIv.setSelected(true);
                        }
                    });
                }
                break;
            case 6:
                if (item instanceof CleanItem) {
                    CleanItem deepDetailChildItem = (CleanItem) item;
                    // Only categories 2 and 4 (filed as audios and documents by CopyPresenter) set
                    // an icon here; any other category keeps whatever icon the view already holds.
                    switch (deepDetailChildItem.category) {
                        case 2:
                            helper.setImageResource(R.id.iv_icon_deep_item, R.mipmap.type_audio);
                            break;
                        case 4:
                            helper.setImageResource(R.id.iv_icon_deep_item, R.mipmap.type_file);
                            break;
                    }

                    helper.setText(R.id.tv_name_deep_item, deepDetailChildItem.name);
                    helper.setText(R.id.tv_size_deep_item, FileSizeUtil.formatSize(deepDetailChildItem.size));
                    box.setCheckStatus(deepDetailChildItem.selected);
                    // The background is visible only while playing is true, so the rebind that
                    // follows clearing the flag hides it.
                    helper.setVisible(R.id.rl_bg_detail_item, deepDetailChildItem.playing);
                    if (deepDetailChildItem.playing) {
                        // Fades the background from transparent to opaque; with the one-second
                        // duration and reverse repeat below, it fades in for a second, out for a
                        // second, and repeats until stopped.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(helper.getView(R.id.rl_bg_detail_item), "alpha", 0, 1);
                        //新的项高亮时停止之前高亮项的动画
                        if (runningAnimators.size() > 0 && highlightedItem != null && highlightedItem != item) {
                            // Dropping the repeat count to zero lets each old animator finish its
                            // current pass and end, which runs its end listener and un-highlights
                            // the old row.
                            for (ObjectAnimator animator : runningAnimators)
                                animator.setRepeatCount(0);
                            runningAnimators.clear();
                        }
                        // Added before start, so this new animator is already in the list that
                        // stopAnimators cancels.
                        runningAnimators.add(objectAnimator);
                        objectAnimator.setDuration(1000);
                        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Runs when the animator ends, either after its repeats were cut
                                // to zero or after a cancel. It clears the flag and rebinds the
                                // row so the background is hidden.
                                deepDetailChildItem.playing = false;
                                notifyItemChanged(mData.indexOf(item));
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        objectAnimator.start();
                        // Recorded after starting so that the next bind of a different playing
                        // item treats this one as the previous highlight.
                        highlightedItem = deepDetailChildItem;
                    }

                }
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }
}
