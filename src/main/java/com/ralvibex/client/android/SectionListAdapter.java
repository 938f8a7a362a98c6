/*
 * Lists a user's filtered sections sorted by name, one row each with the section name, its
 * filtered student count and a dot icon that shows closed when the section has any filtered polls.
 * reloadData rebuilds the list and triggers a redraw, and each row asks its section to sync
 * against the shared cutoff.
 */
package com.ralvibex.client.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.ui.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SectionListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;

    private ArrayList<? extends Section> sections;
    private Realm realm;

    private long syncIfNotSyncedSince = 0L;

    /**
     * Orders sections by name ignoring case; for example, "algebra" sorts before "Biology".
     */
    public static Comparator<Section> comparator = new Comparator<Section>() {
        @Override
        public int compare(Section lhs, Section rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    public SectionListAdapter(User user, Context applicationContext, Realm r) {
        layoutInflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        realm = r;

        reloadData(user);
    }

    public void reloadData(User user) {
        // Starting from an empty list means a null user shows no rows rather than keeping the old
        // ones.
        sections = new ArrayList<Section>();

        if (user != null) {
            sections = user.getFilteredSections(realm);
            // Sorts the list returned by getFilteredSections in place.
            Collections.sort(sections, comparator);
        }
        this.notifyDataSetChanged();
    }

    public void updateSyncIfNotSyncedSince(long date) { syncIfNotSyncedSince = date; }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Section getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates a new row only when none is.
        View rowView = convertView;

        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.section_list_item, parent, false);
        }

        Section section = getItem(position);
        section.syncIfNotSyncedSince(syncIfNotSyncedSince, layoutInflater.getContext());

        TextView titleTextView = (TextView) rowView.findViewById(R.id.section_list_item_title_text_view);
        TextView subtitleTextView = (TextView) rowView.findViewById(R.id.section_list_item_subtitle_text_view);
        ImageView iconImageView = (ImageView) rowView.findViewById(R.id.section_list_image_view);

        titleTextView.setText(section.getName());
        // For example, 24 filtered students give the subtitle "24 students".
        subtitleTextView.setText(section.getFilteredStudents(realm).size() + " students");

        if (section.getFilteredPolls(realm).size() > 0) {
            iconImageView.setImageResource(R.drawable.ic_dot_closed);
        }
        else {
            iconImageView.setImageResource(R.drawable.ic_dot_open);
        }

        return rowView;
    }
}
