package com.brilanor.supercleaner.data.entity;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.view.View;

import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.widget.CustomCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Tri-state selection (0 none, 1 part, 2 all) over files, app groups, categories and sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    private static CleanItem file(boolean careful, boolean selected, long size) {
        CleanItem item = new CleanItem();
        item.packageName = "com.app";
        item.careful = careful;
        item.selected = selected;
        item.size = size;
        return item;
    }

    private static AppGroup appGroup(CleanItem... files) {
        AppGroup group = new AppGroup();
        group.packageName = "com.app";
        group.children = new ArrayList<>();
        for (CleanItem file : files) {
            group.addFile(file);
        }
        return group;
    }

    private CategoryItem app(String pkg, long size) {
        CategoryItem item = new CategoryItem(pkg, pm);
        CleanItem file = file(false, true, size);
        item.addFile(file);
        return item;
    }

    @Test
    public void aCheckBoxWithNoBoundKeepsItsDefaultSize() {
        CustomCheckBox box = new CustomCheckBox(RuntimeEnvironment.getApplication());
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        box.measure(unbounded, unbounded);
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertEquals((int) (20 * density + 0.5f), box.getMeasuredWidth());
    }

    @Test
    public void appGroupFollowsItsCarefulAndPlainParts() {
        AppGroup group = appGroup(file(false, true, 1), file(false, true, 2), file(true, false, 4));
        AppGroup2 plain = group.children.get(0);
        AppGroup2 careful = group.children.get(1);
        assertEquals(2, group.children.size());
        assertEquals(7, group.computeTotalSize());
        assertEquals(2, plain.selectState());
        assertEquals(0, careful.selectState());
        assertEquals(1, group.selectState());

        plain.files.get(0).selected = false;
        assertEquals(1, plain.selectState());
        assertEquals(2, plain.selectedSize());
        assertEquals(1, group.selectState());

        group.setSelectState(2);
        assertEquals(2, group.selectState());
        assertEquals(4, careful.selectedSize());
        group.setSelectState(0);
        assertEquals(0, group.selectState());
    }

    @Test
    public void categoryKeepsTheStateSetWhileEmptyThenFollowsItsApps() {
        CategoryEntity category = new CategoryEntity("cache", null);
        assertEquals(2, category.selectState());
        category.setSelectState(0);
        assertEquals(0, category.selectState());

        CategoryItem a = app("com.a", 10);
        CategoryItem b = app("com.b", 20);
        category.addApp(a);
        category.addApp(b);
        category.addApp(app("com.a", 5));
        assertEquals(2, category.apps.size());
        assertEquals(15, a.totalSize);
        assertEquals(2, category.selectState());

        b.selected = false;
        assertEquals(1, category.selectState());
        assertEquals(15, category.selectedSize());
        assertEquals(35, category.totalSize());
        category.setSelectState(0);
        assertEquals(0, category.selectState());
        assertEquals(0, category.selectedSize());
    }

    @Test
    public void sectionSpansItsCategoriesOrItsAppGroupsOnly() {
        CleanDataManager manager = CleanDataManager.getInstance();
        manager.clearAll();
        ProfessionalEntity special = new ProfessionalEntity(2);
        ProfessionalEntity other = new ProfessionalEntity(1);
        CategoryEntity cache = new CategoryEntity("cache", null);
        cache.addApp(app("com.a", 10));
        CategoryEntity residue = new CategoryEntity("residue", null);
        residue.addApp(app("com.b", 20));
        AppGroup group = appGroup(file(true, false, 4));
        manager.items.add(special);
        manager.items.add(group);
        manager.items.add(other);
        manager.items.add(cache);
        manager.items.add(residue);

        assertEquals(2, other.selectState());
        assertEquals(0, special.selectState());
        assertEquals(30, other.totalSize());
        assertEquals(4, special.totalSize());

        residue.setSelectState(0);
        assertEquals(1, other.selectState());
        other.setSelectState(2);
        assertEquals(2, residue.selectState());
        special.setSelectState(2);
        assertEquals(2, group.selectState());
        other.setSelectState(0);
        assertEquals(0, cache.selectState());
        assertEquals(2, special.selectState());
        manager.clearAll();
    }
}
