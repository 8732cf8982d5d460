package com.brilanor.supercleaner.module.picviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.BaseActivity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

/**
 * 图片大图浏览
 */

public class PicViewActivity extends BaseActivity {

    @BindView(R.id.vp_pic_view)
    ViewPager mViewPager;
    @BindView(R.id.iv_back_pic_view)
    ImageView ivBack;
    @BindView(R.id.index_pic_view)
    TextView tvIndex;

    private static List<CleanItem> pictures;

    /**
     * The list is handed over through a static field rather than the Intent, so it must be set
     * before startActivity and is cleared again in onDestroy, unless the viewer is only being
     * recreated.
     */
    public static void start(Context context, int position, List<CleanItem> allPics) {
        Intent intent = new Intent(context, PicViewActivity.class);
        intent.putExtra("position", position);
        pictures = allPics;
        context.startActivity(intent);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pic_view);
        ButterKnife.bind(this);

        // -1 marks a missing position extra; any valid index is 0 or more.
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            finish();
        }
        ivBack.setOnClickListener(v -> finish());


        mViewPager.setAdapter(new PicPagerAdapter(this, pictures));
        mViewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so the first label is set here by hand. The
        // label is 1-based, e.g. position 0 of 12 pictures shows "1/12".
        tvIndex.setText((position + 1) + "/" + pictures.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + pictures.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected boolean isDoubleBackToExit() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the shared list so it is not kept after the viewer closes; a recreated viewer still
        // needs it.
        if (!isChangingConfigurations())
            pictures = null;
    }
}
