/*
 * Shows a three-column grid of distance badges, one per fixed threshold from 50 to 6000, each
 * built by BadgeBuilder from the user's total distance in miles. When the host activity is
 * created, readFitness loads the lifetime total from the fitness history table and addLiveData may
 * add today's live device distance. buildTempBadge then turns that total into the shared badge
 * list, which the inner adapter binds into cells. Only a badge whose progress is above 99 opens
 * ActivityBadges when tapped.
 */
package com.tallavik.android.nabuutility.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.Badge;
import com.tallavik.android.nabu.controller.utils.BadgeBuilder;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.badges.ActivityBadges;
import com.tallavik.android.nabuutility.views.custom_ui.CircularSeekBar;

import java.util.ArrayList;
import java.util.List;

public class FragmentBadges extends Fragment {
    @BindView(R.id.rvBadges)
    RecyclerView rvBadges;

    /**
     * Running total in miles: set from the lifetime history in readFitness, possibly raised by
     * addLiveData, then read by every BadgeBuilder call.
     */
    double totalDistance = 0;
    List<Badge> badges;

    public static FragmentBadges newInstance() {
        FragmentBadges fragment = new FragmentBadges();
        return fragment;
    }

    public FragmentBadges() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_badges, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is recreated on each call so badges from an earlier activity creation are not
        // kept; readFitness must run before buildTempBadge because the badges are built from
        // totalDistance.
        badges = new ArrayList<>(1);

        readFitness();

        buildTempBadge();

        rvBadges.setHasFixedSize(true);
        rvBadges.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvBadges.setAdapter(new BadgeAdapter());
    }

    /**
     * Appends nine badges in ascending threshold order, all computed from the same totalDistance,
     * and the grid shows them in this order.
     */
    private void buildTempBadge() {
        Badge m_50 = BadgeBuilder.build(50, totalDistance);
        Badge m_250 = BadgeBuilder.build(250, totalDistance);

        badges.add(m_50);
        badges.add(m_250);
        badges.add(BadgeBuilder.build(500, totalDistance));
        badges.add(BadgeBuilder.build(750, totalDistance));
        badges.add(BadgeBuilder.build(1000, totalDistance));
        badges.add(BadgeBuilder.build(2000, totalDistance));
        badges.add(BadgeBuilder.build(3000, totalDistance));
        badges.add(BadgeBuilder.build(5000, totalDistance));
        badges.add(BadgeBuilder.build(6000, totalDistance));
    }

    class BadgeAdapter extends RecyclerView.Adapter<badgeViewHolder> {
        @Override
        public badgeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_badge, viewGroup, false);
            return new badgeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(badgeViewHolder dataHolder, final int position) {
            dataHolder.tvValue.setText(badges.get(position).name + " " + getString(R.string.miles));
            dataHolder.csbBadge.setProgress(badges.get(position).progress);
            dataHolder.csbBadge.setText(badges.get(position).name);
            // Only a badge with progress above 99 is tappable; the else branch clears the listener
            // because a recycled holder may still carry one from a badge bound earlier.
            if (badges.get(position).progress > 99) {
                dataHolder.csbBadge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActivityBadges.class);
                        // The tapped badge goes into the BADGES extra, chosen by the final
                        // position captured when this cell was bound.
                        intent.putExtra("BADGES", badges.get(position));
                        startActivity(intent);
                    }
                });
            } else {
                dataHolder.csbBadge.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return badges.size();
        }
    }

    class badgeViewHolder extends RecyclerView.ViewHolder {
        TextView tvValue;
        CircularSeekBar csbBadge;

        public badgeViewHolder(View itemView) {
            super(itemView);
            tvValue = itemView.findViewById(R.id.tvValue);
            csbBadge = itemView.findViewById(R.id.csbBadge);
        }
    }

    private void readFitness() {
        // The stored lifetime distance is divided by 1000 into the kilometre value
        // convertKmToMiles takes, then cut to a whole number by the long cast, so 12,700 becomes
        // 12.7 and then 12 before conversion.
        totalDistance = (double) DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity()).getLifeTimeDistance();
        totalDistance /= 1000;
        totalDistance = Utility.convertKmToMiles((long) totalDistance);
        addLiveData();
    }

    private void addLiveData() {
        List<FitnessHistory> fitnessHistories = DbModule.getInstance().provideFitnessHistoryTableHelper(getActivity())
                .getFitnessHistoryTotals(TimeUtils.getStartOfToday(getActivity()), TimeUtils.getEndOfToday(getActivity()));
        NabuFitnessDetails ntLiveData = AppSingleton.getInstance().getCurrentDeviceLiveFitnessData();

        // With no rows for today a new FitnessHistory is compared instead, so the comparison below
        // still runs.
        FitnessHistory history = fitnessHistories.size() > 0 ? fitnessHistories.get(0) : new FitnessHistory();

        // Steps, distance, calories and active minutes are summed into one number used only to
        // compare live data with today's stored totals; it stays 0 when there is no live data.
        int totalLive = 0;
        if (ntLiveData != null) {
            totalLive = totalLive + ntLiveData.steps + ntLiveData.distanceWalked
                    + ntLiveData.calories + ntLiveData
                    .activeMinutes;
        }
        int totalHistory = history.steps + history.distanceWalked + history.calories + history.activeMins;

        // Live distance is added only when the device reports more than the stored totals and its
        // last live reading is after the start of today; totalLive != 0 also means ntLiveData is
        // not null here.
        if (totalLive != 0 && totalLive > totalHistory) {
            long lastStamp = AppSingleton.getInstance().getLastLiveTimeStamp();
            long startOfLiveData = TimeUtils.getStartOfToday(getActivity());
            if (lastStamp > startOfLiveData) {
                // Integer division truncates first, so a live distanceWalked of 1500 adds the
                // miles for 1.
                totalDistance += Utility.convertKmToMiles(ntLiveData.distanceWalked / 1000);
            }
        }
    }
}
