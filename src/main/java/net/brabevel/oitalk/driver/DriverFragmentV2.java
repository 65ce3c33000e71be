/*
 * Shows the driver screen, which has a mileage line, an address line, call and log buttons, and a
 * RecyclerView. That list uses a sectioned adapter that wraps a plain driver item adapter. Every
 * tap is forwarded to the DriverContract presenter, which must first be set through newInstance or
 * setPresenter; with no presenter, each handler returns without doing anything. The presenter
 * pushes data back through the two updateUi overloads. These only touch views and adapters that
 * initView has already created, so calls made before onCreateView leave those parts unchanged.
 */
package net.brabevel.oitalk.driver;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.brabevel.common.util.DisplayUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.SectionedRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.activity.base.presenter.BasePresenter;
import net.brabevel.oitalk.driver.presenter.DriverContract;
import net.brabevel.oitalk.fragment.BaseFragmentV2;

public class DriverFragmentV2 extends BaseFragmentV2 {
    /**
     * Holds the BasePresenter given to setPresenter, cast to the contract type, and stays null
     * until then.
     */
    private DriverContract.Presenter presenter = null;
    private TextView tvMileage = null;
    private TextView tvAddress = null;
    /**
     * Wraps driverAdapter, adds section header rows, and maps positions between the two adapters.
     */
    private DriverSectionedRecyclerViewAadpter sectionedAdapter = null;
    private DriverAdapter driverAdapter = null;

    /**
     * 섹션 인덱스를 RV 인덱스로 변환
     * @param position 섹션 인덱스
     */
    private int toSectionedPosition(int position) {
        // Returns -1 until initView has built the sectioned adapter.
        return sectionedAdapter != null ? sectionedAdapter.getSectionedPosition(position) : -1;
    }

    /**
     * RecyclerView 초기화
     */
    private void setupRecyclerView(
            @NonNull RecyclerView recyclerView,
            @NonNull SectionedRecyclerViewAdapter adapter) {
        Drawable divider = ContextCompat.getDrawable(
                recyclerView.getContext(),
                R.drawable.list_item_divider_transparent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        // Lets the layout manager prepare upcoming rows before they scroll into view.
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Uses the custom decorator defined below, which gives the first row its own top spacing.
        recyclerView.addItemDecoration(new DriverDrawableDividerItemDecorator(divider));
        recyclerView.setAdapter(adapter);
    }

    private void onMileageClick(View view) {
        if (presenter != null) {
            presenter.clickMyMileage();
        }
    }

    private void onAddressClick(View view) {
        if (presenter != null) {
            presenter.clickAddressSettings();
        }
    }

    private void onCallClick(View view) {
        if (presenter != null) {
            presenter.clickCall();
        }
    }

    private void onLogsClick(View view) {
        if (presenter != null) {
            presenter.clickLogs();
        }
    }

    private void onItemClick(int position) {
        if (presenter == null) {
            return;
        }
        // The position reported by the row click is converted with toSectionedPosition before the
        // lookup, and a null item ends the click without calling the presenter.
        DriverItem item = driverAdapter.getItem(toSectionedPosition(position));
        if (item == null) {
            return;
        }
        // Call log rows open the logs and mileage log rows open mileage. Every other ID, including
        // RECOMMENTED or a null ID, goes to clickRecommented.
        if (item.getId() == DriverItem._ID.DRIVER_CALL_LOG) {
            presenter.clickLogs();
        } else if (item.getId() == DriverItem._ID.USAGE_MILEAGE_LOG) {
            presenter.clickMyMileage();
        } else {
            presenter.clickRecommented();
        }
    }

    private void onRequestMileageClick(int position) {
        if (presenter == null) {
            return;
        }
        // The position is ignored, so every click reported through the sectioned adapter's
        // listener makes the same mileage request.
        presenter.clickRequestMileage();
    }

    @Override
    public View initView(View view) {
        // The header containers and the two buttons call the presenter through the handlers above.
        view.findViewById(R.id.v_mileage_container).setOnClickListener(v -> onMileageClick(v));
        tvMileage = view.findViewById(R.id.tv_mileage);
        tvAddress = view.findViewById(R.id.tv_address);
        view.findViewById(R.id.v_address_container).setOnClickListener(v -> onAddressClick(v));
        view.findViewById(R.id.btn_call).setOnClickListener(v -> onCallClick(v));
        view.findViewById(R.id.btn_call_logs).setOnClickListener(v -> onLogsClick(v));

        // Stable IDs rely on DriverItem.getItemId, which derives the ID from the item's enum
        // value.
        driverAdapter = new DriverAdapter(getContext(), position -> onItemClick(position));
        driverAdapter.setHasStableIds(true);
        // Created after driverAdapter because it wraps it, and its own click listener leads to the
        // mileage request.
        sectionedAdapter = new DriverSectionedRecyclerViewAadpter(getContext(),
                driverAdapter, position -> onRequestMileageClick(position));
        setupRecyclerView((RecyclerView) view.findViewById(R.id.rv_list), sectionedAdapter);

        return view;
    }

    public static DriverFragmentV2 newInstance(DriverContract.Presenter presenter) {
        // Sets the presenter on a new instance directly rather than through an arguments Bundle.
        DriverFragmentV2 fragment = new DriverFragmentV2();
        fragment.setPresenter(presenter);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base result is discarded; the view is inflated from fragment_driver_v2 and wired by
        // initView.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_driver_v2, container, false);
        return initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Throws ClassCastException if the presenter does not implement DriverContract.Presenter.
        this.presenter = (DriverContract.Presenter) presenter;
    }

    /**
     * @param mileageText 마일리지
     * @param address 주소
     * @param sections 섹션 아이템 목록
     * @param recommendedItems 일반 아이템 목록
     */
    public void updateUi(String mileageText, String address, List<SectionedRecyclerViewAdapter.Section> sections, List<DriverItem> recommendedItems) {
        // Each part is updated only if its view or adapter exists. Sections go to the sectioned
        // adapter and the plain items go to the wrapped driver adapter.
        if (tvMileage != null) {
            tvMileage.setText(mileageText);
        }
        if (tvAddress != null) {
            tvAddress.setText(address);
        }
        if (sectionedAdapter != null) {
            sectionedAdapter.setItems(sections);
        }
        if (driverAdapter != null) {
            driverAdapter.setItems(recommendedItems);
        }
    }

    /**
     * 주소 갱신 후 필요하면 호출 처리
     * @param address 주소
     * @param emergency true 이면 호출
     */
    public void updateUi(String address, boolean emergency) {
        if (tvAddress != null) {
            tvAddress.setText(address);
        }
        // With emergency false, or with no presenter set, only the address text changes.
        if (presenter != null && emergency) {
            presenter.clickCall();
        }
    }

    /**
     * 커스텀 DrawableDividerItemDecorator
     */
    public class DriverDrawableDividerItemDecorator extends DrawableDividerItemDecorator {
        public DriverDrawableDividerItemDecorator(Drawable divider) {
            super(divider, true);
        }

        @Override
        public void getItemOffsets(
                Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base offsets are computed first, then adjusted for the first row.
            super.getItemOffsets(outRect, view, parent, state);
            // For adapter position 0 only, replaces the top offset set by the base class with 14dp
            // converted to pixels; every other row keeps the base offsets.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = DisplayUtil.dipTopx(view.getContext(), 14.0f);
            }
        }
    }
}
