/*
 * A dialog fragment listing two wallpaper choices in a RecyclerView. Row 0, the gallery, opens
 * ViewPagerForWallpaper. Row 1, the default, stores click_position 1 and bg_type 2 and removes
 * image_data. A row's radio button is checked when its index equals the stored click_position.
 * Both actions close the dialog.
 */
package com.dalvilia.fingerprintlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WallpaperDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.setwallpaper_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Allowed because the item count is fixed at two and rows never change size from content.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter mAdapter = new WallpaperAdapter(this.getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * A raw adapter. onBindViewHolder casts to SelectionViewHolder, which is the only holder type
     * createSelectionHolder returns.
     */
    class WallpaperAdapter extends RecyclerView.Adapter {

        Context context;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSelectionHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSelectionHolder((SelectionViewHolder) holder,position);
        }

        WallpaperAdapter(Context context) {
            this.context = context;
        }

        class SelectionViewHolder extends RecyclerView.ViewHolder {
            AppCompatRadioButton radioButton;
            TextView selectionText;

            SelectionViewHolder(View itemView) {
                super(itemView);
                radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
                selectionText = (TextView) itemView.findViewById(R.id.selection_text);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two rows, matching the two cases in bindSelectionHolder.
            return 2;
        }

        public SelectionViewHolder createSelectionHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_selection_layout_single_row, parent, false);
            return new SelectionViewHolder(view);
        }

        /**
         * Opens the pager, then dismisses. click_position is not changed here; a page tap in the
         * pager resets it to 0.
         */
        private void openWallpaperGallery(View v) {
            Intent intent = new Intent(WallpaperDialogFragment.this.getActivity(), ViewPagerForWallpaper.class);
            WallpaperDialogFragment.this.getActivity().startActivity(intent);
            WallpaperDialogFragment.this.getDialog().dismiss();

        }

        /**
         * Only row 1 is wired here, so click_position becomes 1. The three writes use separate
         * editors, each applied on its own.
         */
        private void selectDefaultWallpaper(SelectionViewHolder holder, View v) {
            context.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE).edit().putInt("click_position", holder.getAdapterPosition()).apply();
            context.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE).edit().putInt("bg_type", 2).apply();
            context.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE).edit().remove("image_data").apply();
            WallpaperDialogFragment.this.getDialog().dismiss();
        }

        public void bindSelectionHolder(SelectionViewHolder holder, int position) {
            // Switches on getAdapterPosition() rather than the position parameter. Any position
            // other than 0 or 1 binds nothing.
            switch (holder.getAdapterPosition()) {

                case 0:
                    // getInt defaults to 0, so with nothing stored yet the gallery row shows as
                    // checked.
                    if (context.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE).getInt("click_position", 0) == holder.getAdapterPosition()) {
                        holder.radioButton.setChecked(true);
                    }
                    holder.selectionText.setText(R.string.gallery);
                    holder.itemView.setOnClickListener(this::openWallpaperGallery);
                    break;

                case 1:
                    if (context.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE).getInt("click_position", 0) == holder.getAdapterPosition()) {
                        holder.radioButton.setChecked(true);
                    }
                    holder.selectionText.setText(R.string.defaulttext);
                    // On this row only the text view takes the tap. On row 0 the whole item view
                    // does.
                    holder.selectionText.setOnClickListener(view -> this.selectDefaultWallpaper(holder, view));
                    break;

            }
        }
    }
}
