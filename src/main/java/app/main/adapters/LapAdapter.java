/*
 * RecyclerView adapter for stopwatch laps. It shows each TimeRange's lap duration and running
 * total, formatted by AppUtils.formatTime. Rows are numbered from the end of the list. Callers
 * fill the public laps list and must notify the adapter themselves.
 */
package app.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.model.ads.TimeRange;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

import java.util.ArrayList;

public class LapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Final but mutable; the adapter never adds to it, so owners change it and then call the notify
   * methods.
   */
  public final ArrayList<TimeRange> laps;

  public LapAdapter() {
    laps = new ArrayList<>();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // This cast holds because onCreateViewHolder only ever builds LapViewHolder.
    LapViewHolder lapViewHolder = (LapViewHolder) holder;
    lapViewHolder.lapDuration.setText(AppUtils.formatTime(laps.get(position).lapMillis));
    lapViewHolder.lapTime.setText(AppUtils.formatTime(laps.get(position).totalMillis));
    // Position 0 gets the highest number, so index 0 is read as the latest lap. For example, with
    // 12 laps, position 0 shows "#12" and position 5 shows 12 - 5 = 7, written "#07".
    final int lapCount = laps.size() - position;
    lapViewHolder.lapCount
        .setText(lapCount < 10 ? ("#0" + lapCount) : ("#" + lapCount));
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.recycler_item_lap, parent, false);
    return new LapViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return laps.size();
  }

  public static class LapViewHolder extends RecyclerView.ViewHolder {

    public TextView lapCount, lapDuration, lapTime;

    public LapViewHolder(@NonNull View itemView) {
      super(itemView);
      lapCount = itemView.findViewById(R.id.tv_lap_count);
      lapDuration = itemView.findViewById(R.id.tv_lap_duration);
      lapTime = itemView.findViewById(R.id.tv_lap_time);
    }
  }
}
