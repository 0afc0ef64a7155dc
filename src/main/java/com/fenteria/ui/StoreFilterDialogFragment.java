/*
 * Lets the user pick one book category from chips and reports the choice to a listener when Apply
 * is pressed. newInstance packs the category list and current selection into arguments.
 * onCreateDialog reads them back, builds one chip per category with the category id as the view
 * id, and checks the current one. Apply maps the checked chip id back to a category. A listener
 * must be set through setFilterListener beforehand, or Apply does nothing.
 */
package com.fenteria.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenteria.R;
import com.fenteria.backend.domain.BookCategory;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;

public class StoreFilterDialogFragment extends DialogFragment implements View.OnClickListener {

    private static String KEY_CURRENT = "key_current";
    private static final String TAG = "t0";

    public static final String KEY_CATEGORIES = "key_categories";
    private ChipGroup chipGroup;
    private StoreFilterListener filterListener;
    ArrayList<BookCategory> categories;

    public static StoreFilterDialogFragment newInstance(ArrayList<BookCategory> categories, BookCategory category) {
        Bundle mParams = new Bundle();
        mParams.putParcelableArrayList(StoreFilterDialogFragment.KEY_CATEGORIES, categories);
        mParams.putParcelable(KEY_CURRENT, category);
        StoreFilterDialogFragment f = new StoreFilterDialogFragment();
        f.setArguments(mParams);
        return f;
    }

    private String formatChipLabel(BookCategory category) {
        // Every occurrence of "Books" is removed and the rest trimmed, e.g. "Opening Books"
        // becomes "Opening".
        return category.getName().replaceAll("Books", "").trim();
    }

    private void addChips(ChipGroup chipGroup, ArrayList<BookCategory> categories, Context context) {
        for (BookCategory category : categories) {
            Chip chip = new Chip(context);
            // Using the category id as the view id lets chipGroup.check and getCheckedChipId map
            // straight to categories, so ids must be unique within the list.
            chip.setId(category.getId());
            chip.setOnClickListener(this);
            chip.setText(formatChipLabel(category));
            chipGroup.addView(chip);
            chip.setCheckable(true);
        }
    }

    /**
     * Returns the first category with the id, or null if none matches; depends on categories
     * having been filled in onCreateDialog.
     */
    private BookCategory findCategoryById(int id) {
        for(BookCategory category : categories) {
            if (id == category.getId())
                return category;
        }
        return null;
    }

    public void setFilterListener(StoreFilterListener listener) {
        filterListener = listener;
    }

    @Override
    public void onClick(View v) {
        Chip chip = (Chip)v;
        chip.setChecked(chip.isChecked());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View view = inflater.inflate(R.layout.layout_store_filter, null);
        builder.setView(view);
        chipGroup = view.findViewById(R.id.chips);

        // Add chips:
        categories = getArguments().getParcelableArrayList(KEY_CATEGORIES);
        addChips(chipGroup, categories, builder.getContext());
        BookCategory currentCategory = getArguments().getParcelable(KEY_CURRENT);
        if (currentCategory != null)
            chipGroup.check(currentCategory.getId());

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(R.string.btn_apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (filterListener != null) {
                    // getCheckedChipId gives View.NO_ID (-1) when nothing is checked, which leaves
                    // category null and reports "no filter".
                    int checkedIndex = chipGroup.getCheckedChipId();
                    BookCategory category = null;
                    if (checkedIndex >= 0) {
                        category = findCategoryById(checkedIndex);
                    }
                    // The listener is called with null both for no selection and for an id that
                    // matches no category.
                    filterListener.onFilterApplied(category);
                }
            }
        });
        AlertDialog dialog =  builder.create();
        return dialog;
    }

    public interface StoreFilterListener {
        void onFilterApplied(BookCategory category);
    }
}
