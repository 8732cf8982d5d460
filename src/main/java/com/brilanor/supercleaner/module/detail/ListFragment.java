/*
 * Shows one list of cleanup entries from CleanDataManager and tracks which are checked. onCreate
 * reads position and fragmentType from the arguments, onViewCreated calls loadData while the app
 * is in the foreground, and loadData picks a list and builds either a linear adapter or a
 * three-column grid adapter. Checkbox taps, selectAll and refresh all write the items' selected
 * flags and then run refreshSelection, which sends the selected total and a check status to the
 * host through ListFragmentListener. The host must implement that interface and may read adapter
 * directly.
 */
package com.brilanor.supercleaner.module.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.AppProcessState;
import com.brilanor.supercleaner.base.util.AudioUtil;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.picviewer.PicViewActivity;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.List;

public class ListFragment extends Fragment {

    @BindView(R.id.rv_list_fragment)
    RecyclerView mRecyclerView;

    /**
     * Null until loadData shows a list, and replaced each time showLinearList or showGridList
     * runs.
     */
    public BaseQuickAdapter adapter;

    /**
     * Starts true and is set false only when a shown list is empty; it stays true if no list is
     * shown.
     */
    public boolean hasData = true;

    /**
     * Any position of 0 or more indexes CleanDataManager.items; -1 and -2 pick fixed lists by
     * fragmentType instead.
     */
    private int position; // -2 则读取不同的数据
    /**
     * Read only when position is -1 or -2.
     */
    public int fragmentType;
    /**
     * Set in onAttach and cleared in onDetach; loadData and refreshSelection call it, so they must
     * run while the fragment is attached.
     */
    private ListFragmentListener listener;

    /**
     * Both values go into the arguments, so onCreate can read them back even after the fragment is
     * recreated.
     */
    public static ListFragment newInstance(int position, int type) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for audio, documents, other files and group contents; rows may be CleanItem or
     * CategoryItem.
     */
    private <T> void showLinearList(List<T> data) {
        hasData = data.size() > 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new LinearDetailAdapter<>(data);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setEmptyView(R.layout.layout_list_empty);
        // Inside this lambda, position is the tapped row and shadows the field.
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            Object object = data.get(position);

            if (object instanceof CleanItem) {
                CleanItem item = (CleanItem) object;
                // Category 2 plays through FileUtil.playAudio, which gets the adapter and the row;
                // any other CleanItem is opened by its path.
                if (item.category == 2) {
                    FileUtil.playAudio(this.adapter, item, position);
                } else {
                    FileUtil.openFile(item.path, getContext());
                }
            }

            if (object instanceof CategoryItem) {
                // An actionType 3 entry opens its first file as an APK; other CategoryItem taps do
                // nothing.
                if (((CategoryItem) object).actionType == 3) {
                    CleanItem item = ((CategoryItem) object).files.get(0);
                    FileUtil.openApk(getContext(), item.path);
                }
            }
        });

        // The row here is itemPosition, so position below is the field. A careful file shows the
        // warning outside the -2 lists, and the new check state is stored either way.
        adapter.setOnItemChildClickListener((adapter, view, itemPosition) -> {
            if (view instanceof CustomCheckBox) {
                Object object = adapter.getItem(itemPosition);
                if (object instanceof CategoryItem) {
                    ((CategoryItem) object).selected = ((CustomCheckBox) view).getCheckStatus() == 2;
                }

                if (object instanceof CleanItem) {
                    if (((CleanItem) object).careful && position != -2) {
                        DialogUtil.showProfessionalWarning(getActivity());
                    }
                    ((CleanItem) object).selected = ((CustomCheckBox) view).getCheckStatus() == 2;
                }
                // Recounts after every checkbox tap so the host labels and title checkbox follow
                // the change.
                refreshSelection();
            }
            return true;
        });

        // Runs once after the adapter is set, so the host gets the totals of rows that start
        // checked.
        refreshSelection();
    }

    private void showGridList(List<CleanItem> data) {
        hasData = data.size() > 0;
        // Three columns; the grid path takes only CleanItem lists.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        this.adapter = new GridDetailAdapter(data);
        this.adapter.bindToRecyclerView(mRecyclerView);
        this.adapter.setEmptyView(R.layout.layout_list_empty);
        // Categories 1, 11, 12 and 14 open the picture viewer at this row with the whole list; any
        // other category, 13 included, opens the file by path.
        this.adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            CleanItem item = data.get(position);

            if (item.category == 1
                    || item.category == 11
                    || item.category == 14
                    || item.category == 12) {
                PicViewActivity.start(getContext(), position, data);
            } else {
                FileUtil.openFile(item.path, getContext());
            }
        });

        // Same rule as the linear list: a careful file outside the -2 lists shows the warning, and
        // its check state is still stored.
        this.adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int itemPosition) -> {
            if (view instanceof CustomCheckBox) {
                Object object = adapter.getItem(itemPosition);
                if (object instanceof CleanItem) {
                    if (((CleanItem) object).careful && position != -2) {
                        DialogUtil.showProfessionalWarning(getActivity());
                    }
                    ((CleanItem) object).selected = ((CustomCheckBox) view).getCheckStatus() == 2;
                }

                refreshSelection();
            }
            return true;
        });
        refreshSelection();
    }

    /**
     * -2 picks an exported list or a picture group by fragmentType, -1 picks a file-type list, and
     * anything else indexes manager.items. A fragmentType with no case shows nothing and leaves
     * adapter null.
     */
    private void loadData() {
        CleanDataManager manager = CleanDataManager.getInstance();
        switch (position) {
            case -2:
                switch (fragmentType) {
                    case 1:
                        showGridList(manager.exportedPictures);
                        break;
                    case 2:
                        showLinearList(manager.exportedAudios);
                        break;
                    case 3:
                        showGridList(manager.exportedVideos);
                        break;
                    case 4:
                        showLinearList(manager.exportedDocuments);
                        break;
                    case 5:
                        showLinearList(manager.exportedOthers);
                        break;
                    case 11:
                        showGridList(manager.picScreenshots);
                        break;
                    case 12:
                        showGridList(manager.picCamera);
                        break;
                    case 13:
                        showGridList(manager.picVideos);
                        break;
                    case 14:
                        showGridList(manager.picOther);
                        break;
                }
                break;

            case -1:
                switch (fragmentType) {
                    case 2:
                        showLinearList(manager.audioFiles);
                        break;
                    case 1:
                        showGridList(manager.imageFiles);
                        break;
                    case 4:
                        showLinearList(manager.documentFiles);
                        break;

                    case 3:
                        showGridList(manager.videoFiles);
                        break;
                }

                break;
            default:
                // An entry that is neither a CategoryEntity nor an AppGroup2 shows nothing. The
                // title is sent before the list is built, so the host heading updates first.
                MultiItemEntity entity = manager.items.get(position);
                if (entity instanceof CategoryEntity) {
                    listener.onTitleChanged(((CategoryEntity) entity).title);
                    showLinearList(((CategoryEntity) entity).apps);
                } else if (entity instanceof AppGroup2) {
                    listener.onTitleChanged(((AppGroup2) entity).title);
                    showLinearList(((AppGroup2) entity).files);
                }
                break;
        }
    }

    /**
     * Sums the sizes of checked rows, using size for a CleanItem and totalSize for a CategoryItem.
     * For example, four rows with two checked at 100 and 50 report 150 and status 1; all four
     * checked report their full sum and status 2.
     */
    private void refreshSelection() {
        if (adapter != null) {
            long selectedSize = 0;
            int selectedCount = 0;

            for (Object object : adapter.getData()) {
                if (object instanceof CleanItem && ((CleanItem) object).selected) {
                    selectedSize += ((CleanItem) object).size;
                    selectedCount++;
                }

                if (object instanceof CategoryItem && ((CategoryItem) object).selected) {
                    selectedSize += ((CategoryItem) object).totalSize;
                    selectedCount++;
                }
            }

            listener.onSelectedSizeChanged(this, selectedSize);

            // 0 = none checked, 1 = partly checked, 2 = all checked
            if (selectedCount == 0) {
                listener.onCheckStatusChanged(this, 0);
            } else if (selectedCount == adapter.getData().size()) {
                listener.onCheckStatusChanged(this, 2);
            } else {
                listener.onCheckStatusChanged(this, 1);
            }
        }
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * When position is not -2, the warning is shown once for each careful file in the list, even
     * though every row is still set.
     */
    public void selectAll(boolean check) {
        if (adapter != null) {
            for (Object object : adapter.getData()) {
                if (object instanceof CategoryItem) {
                    ((CategoryItem) object).selected = check;
                }

                if (object instanceof CleanItem) {
                    if (((CleanItem) object).careful && position != -2) {
                        DialogUtil.showProfessionalWarning(getActivity());
                    }
                    ((CleanItem) object).selected = check;
                }
            }
            // Redraws every row so the checkboxes match before the totals are sent.
            adapter.notifyDataSetChanged();
            refreshSelection();
        }
    }

    /**
     * Expects adapter to be set, so call it only after a list is shown; it redraws rows whose
     * flags changed elsewhere and resends the totals.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        refreshSelection();
    }

    /**
     * Expects the view to be bound.
     */
    public void stopScrolling() {
        mRecyclerView.stopScroll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ListFragmentListener; attaching to any other context throws.
        if (context instanceof ListFragmentListener) {
            listener = (ListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 for a missing key, which loadData would treat as the first entry of
            // items.
            position = getArguments().getInt("position");
            fragmentType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding here sets mRecyclerView before onViewCreated runs loadData.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The animator list is static, so this cancels highlight loops started by any
        // LinearDetailAdapter, not only this fragment's.
        LinearDetailAdapter.stopAnimators();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared AudioUtil instance each time the fragment stops.
        AudioUtil.getInstance().release();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While the process is in the background the list is not loaded here, and adapter stays
        // null.
        if (!AppProcessState.getInstance().isInBackground()) {
            loadData();
        }
    }

    /**
     * Each selection recount calls the first two methods, and onTitleChanged is called once when
     * an items entry's title is known.
     */
    public interface ListFragmentListener {

        void onCheckStatusChanged(ListFragment fragment, int status);

        void onSelectedSizeChanged(ListFragment fragment, long size);

        void onTitleChanged(String title);
    }
}
