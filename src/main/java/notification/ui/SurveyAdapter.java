/*
 * Lists survey options with either a checkbox or a radio button per row, chosen by the
 * multipleChoice flag, and tracks which options are selected. Each option is wrapped in
 * SurveyOptionItem to carry its flag. Every tap on a row or its control goes through toggleOption,
 * which in single-choice mode first clears the others, then flips the tapped option and redraws
 * the changed rows. getSelectedOptions reads the flags back for the caller, and the listener hears
 * only about options that became selected.
 */
package notification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.notification.models.MDMSurveyOption;

import app.notification.IdRes;
import app.notification.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {
    private List<SurveyOptionItem> items;
    private Boolean multipleChoice;
    private SurveyOptionListener listener;
    private Context context;

    /**
     * The multipleChoice flag chooses which input is shown for each row and whether other selections
     * are cleared on a toggle.
     */
    public SurveyAdapter(MDMSurveyOption[] options, Boolean multipleChoice,
                         SurveyOptionListener listener, Context context) {

        this.multipleChoice = multipleChoice;
        this.listener = listener;
        this.context = context;

        loadOptions(options);
    }

    /**
     * Wraps each option with its selection off, keeping the given order.
     */
    private void loadOptions(MDMSurveyOption[] options) {
        items = new ArrayList<>();

        for (MDMSurveyOption option : options) {
            items.add(new SurveyOptionItem(option));
        }

        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position, which equals the list index here because there is no header row.
     */
    private void toggleOption(int position) {
        // A single choice clears every other selected option before this one
        // toggles. Each cleared row is redrawn individually.
        if (!multipleChoice) {
            clearSelection();
        }

        // In single choice, a tapped option that was already selected is cleared first and then
        // flipped back on, so it stays selected and the listener fires again. For example, with
        // option 2 selected, tapping 2 leaves 2 selected, while tapping 3 moves the selection to
        // 3.
        SurveyOptionItem item = items.get(position);
        item.setSelected(!item.getSelected());

        // Deselecting an option in multiple-choice mode notifies no one.
        if (item.getSelected() && listener != null) {
            listener.onOptionSelected(item.getOption());
        }

        // The redraw resets the control's checked state from the model, overriding whatever the
        // control changed on its own when clicked.
        notifyItemChanged(position);
    }

    /**
     * Redraws only the rows whose flag actually changed.
     */
    private void clearSelection() {
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).getSelected()) {
                items.get(index).setSelected(false);
                notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onBindViewHolder(final SurveyViewHolder holder, int position) {
        // Both controls are set from the model on every bind, because a recycled holder may still
        // carry another option's checked state.
        holder.getCheckBox().setChecked(items.get(position).getSelected());
        holder.getRadioButton().setChecked(items.get(position).getSelected());

        // A multiple choice shows the checkbox row, a single choice the radio row.
        if (multipleChoice) {
            holder.getRadioLayout().setVisibility(View.GONE);
            holder.getCheckBoxLayout().setVisibility(View.VISIBLE);

            // The row and its checkbox each toggle the option; the checkbox consumes its own tap,
            // so one tap flips the option once.
            holder.getCheckBoxLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(holder.getAdapterPosition());
                }
            });

            holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(holder.getAdapterPosition());
                }
            });

            holder.getCheckBoxLabel().setText(items.get(position).option.getDescription());
        } else {
            holder.getCheckBoxLayout().setVisibility(View.GONE);
            holder.getRadioLayout().setVisibility(View.VISIBLE);

            holder.getRadioLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(holder.getAdapterPosition());
                }
            });

            holder.getRadioButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(holder.getAdapterPosition());
                }
            });

            holder.getRadioLabel().setText(items.get(position).option.getDescription());
        }
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.surveyOption, parent, false);
        return new SurveyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the selected options in list order: an empty array when none is selected, and at
     * most one option in single-choice mode.
     */
    public MDMSurveyOption[] getSelectedOptions() {
        List<MDMSurveyOption> selecteds = new ArrayList<>();

        for (SurveyOptionItem item : items) {
            if (item.getSelected()) {
                selecteds.add(item.getOption());
            }
        }

        return selecteds.toArray(new MDMSurveyOption[0]);
    }

    /**
     * The selection flag starts false and is kept only here, not on the MDMSurveyOption.
     */
    class SurveyOptionItem {
        private MDMSurveyOption option;
        private Boolean selected;

        public SurveyOptionItem(MDMSurveyOption option) {
            this.option = option;
            selected = false;
        }

        public MDMSurveyOption getOption() {
            return option;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    class SurveyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout checkBoxLayout;
        private LinearLayout radioLayout;
        private CheckBox checkBox;
        private RadioButton radioButton;
        private TextView checkBoxLabel;
        private TextView radioLabel;

        public SurveyViewHolder(View view) {
            super(view);
            checkBoxLayout = view.findViewById(IdRes.checkBoxLayout);
            radioLayout = view.findViewById(IdRes.radioLayout);
            checkBox = view.findViewById(IdRes.checkBox);
            radioButton = view.findViewById(IdRes.radioButton);
            checkBoxLabel = view.findViewById(IdRes.checkBoxLabel);
            radioLabel = view.findViewById(IdRes.radioLabel);
        }

        public TextView getCheckBoxLabel() {
            return checkBoxLabel;
        }

        public TextView getRadioLabel() {
            return radioLabel;
        }

        public LinearLayout getCheckBoxLayout() {
            return checkBoxLayout;
        }

        public LinearLayout getRadioLayout() {
            return radioLayout;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }
    }

    /**
     * Called with an option each time a tap leaves it selected.
     */
    public interface SurveyOptionListener {
        void onOptionSelected(MDMSurveyOption option);
    }
}
