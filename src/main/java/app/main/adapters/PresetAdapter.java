/*
 * RecyclerView adapter that lists presets with a selected mark and a remove icon. It changes
 * selection and removal in both the shared list and each preset's own update or delete call. After
 * a change it reports the new selection to PresetListener. The presets list is shared with the
 * caller, so removals here are visible there too.
 */
package app.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.db.TablePreset;

import com.dalsavex.timer.stopwatch.app.custom.timerapp.countdowntimer.stopwatchlaps.sports.gym.track.time.stopwatchapp.laps.clock.p.R;

import java.util.List;

public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public List<TablePreset> presets;
  public PresetListener listener;

  public PresetAdapter(List<TablePreset> presets, PresetListener listener) {
    this.listener = listener;
    this.presets = presets;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_preset, parent, false);
    return new PresetViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    PresetViewHolder presetViewHolder = (PresetViewHolder) holder;
    TablePreset preset = presets.get(position);
    presetViewHolder.titleView.setText(preset.presetTitle);
    // The check icon mirrors isSelected, which the click handler below keeps set on one row.
    if (preset.isSelected) {
      presetViewHolder.checkIcon.setImageResource(R.drawable.check_circle);
    } else {
      presetViewHolder.checkIcon.setImageResource(R.drawable.circle_outline);
    }
    // Default presets have no remove icon, so they can only be selected.
    if (preset.isDefault) {
      presetViewHolder.removeIcon.setVisibility(View.GONE);
    } else {
      presetViewHolder.removeIcon.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return presets.size();
  }

  public class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView checkIcon;
    public ImageView removeIcon;
    public TextView titleView;

    public PresetViewHolder(@NonNull View itemView) {
      super(itemView);
      checkIcon = itemView.findViewById(R.id.iv_check);
      removeIcon = itemView.findViewById(R.id.iv_remove);
      titleView = itemView.findViewById(R.id.tv_title);
      checkIcon.setOnClickListener(this);
      removeIcon.setOnClickListener(this);
      titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // A row whose position is not known yet, as during a pending list update, takes no click.
      if (RecyclerView.NO_POSITION == getAdapterPosition()) {
        return;
      }
      try {
        TablePreset selectedPreset = null;
        // Remove branch: it reads the selection flag before deleting, because the preset is gone
        // from the list afterwards.
        if (R.id.iv_remove == view.getId()) {
          final boolean isSelected = presets.get(getAdapterPosition()).isSelected;
          presets.get(getAdapterPosition()).delete();
          presets.remove(getAdapterPosition());
          notifyItemRemoved(getAdapterPosition());
          // When the removed preset was selected, the first default preset in the list becomes
          // selected and is saved.
          if (isSelected) {
            for (int i = 0; i < presets.size(); i++) {
              if (presets.get(i).isDefault) {
                selectedPreset = presets.get(i);
                selectedPreset.isSelected = true;
                selectedPreset.update();
                notifyItemChanged(i);
                break;
              }
            }
            // no default preset left to fall back to
            if (selectedPreset == null) {
              return;
            }
          } else {
            // Removing an unselected preset leaves the selection as it is, so the listener is not
            // called.
            return;
          }
        } else {
          // Check or title click: it clears and saves the currently selected preset, then marks
          // the clicked one. Clicking the already selected row therefore clears it and sets it
          // again, and still notifies the listener.
          for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i).isSelected) {
              selectedPreset = presets.get(i);
              selectedPreset.isSelected = false;
              selectedPreset.update();
              notifyItemChanged(i);
              break;
            }
          }
          selectedPreset = presets.get(getAdapterPosition());
          selectedPreset.isSelected = true;
          selectedPreset.update();
          notifyItemChanged(getAdapterPosition());
        }
        // Every exception in this handler is swallowed, so a failure midway can leave some presets
        // updated and the listener not called.
        listener.onPresetSelected(selectedPreset);
      } catch (Exception ignore) {
      }
    }
  }

  public interface PresetListener {

    void onPresetSelected(TablePreset selectedPreset);
  }
}
