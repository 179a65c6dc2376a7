/*
 * RecyclerView adapter that shows every theme in the static ThemeRegistry.themes list as an icon
 * and a label. A row click passes that theme to ThemeListener. Each row's icon is resized once,
 * after the first layout, to a square as wide as the row.
 */
package app.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ThemeRegistry;
import app.model.ads.LapRecord;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Despite its name, this holds any ThemeListener, not necessarily an activity.
   */
  public ThemeListener activity;

  public ThemeAdapter(ThemeListener activity) {
    this.activity = activity;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_theme, parent, false);
    return new ThemeViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
    ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
    // The row index reads straight into the global registry, so the row count and content follow
    // that list.
    themeViewHolder.themeIcon.setImageResource(ThemeRegistry.themes.get(index).drawableId);
    themeViewHolder.themeName.setText(ThemeRegistry.themes.get(index).label);
  }

  @Override
  public int getItemCount() {
    return ThemeRegistry.themes.size();
  }

  public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView themeIcon;
    public TextView themeName;

    public ThemeViewHolder(@NonNull View itemView) {
      super(itemView);
      themeIcon = itemView.findViewById(R.id.iv_theme);
      themeName = itemView.findViewById(R.id.tv_theme);
      // The row width is only known after layout, so the square size is applied from a layout
      // callback.
      final ViewTreeObserver observer = itemView.getViewTreeObserver();
      if (observer.isAlive()) {
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Removes itself on the first call, so the resize runs once per holder rather than on
            // every layout pass.
            itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int width = itemView.getWidth();
            // For example, a row measured 300 pixels wide gets a 300 by 300 icon.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            themeIcon.setLayoutParams(params);
          }
        });
      }
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      activity.onItemSelected(ThemeRegistry.themes.get(getAdapterPosition()));
    }
  }

  /**
   * Receives the LapRecord of the clicked row.
   */
  public interface ThemeListener {

    void onItemSelected(LapRecord theme);
  }
}
