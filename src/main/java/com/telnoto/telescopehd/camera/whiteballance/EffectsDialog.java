/*
 * Builds a single-choice ListView from an EffectsContainer each time setParentView runs and adds
 * it to the given parent at wrap-content size. The click listener removes the list first and then
 * passes the picked EffectItem on, so the listener sees the parent without it.
 */
package com.telnoto.telescopehd.camera.whiteballance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Shows a container's modes as a list inside a parent view, the current one checked. Picking one
 * removes the list and reports the pick.
 */
public class EffectsDialog {

    public interface OnDismissListener {
        void onDismiss(EffectItem item);
    }

    /**
     * Read at click time, so it may be set before or after setParentView; with none set, a pick
     * only closes the list.
     */
    private OnDismissListener onDismissListener;

    public void setParentView(final ViewGroup parent, final EffectsContainer container) {
        final ListView list = new ListView(parent.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(parent.getContext(),
                android.R.layout.simple_list_item_single_choice, container.items));
        list.setItemChecked(container.selected, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                parent.removeView(list);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(container.items.get(position));
                }
            }
        });
        parent.addView(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
