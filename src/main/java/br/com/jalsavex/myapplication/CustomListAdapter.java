/*
 * Feeds a ListView with NewsItem rows from the caller's list, which it keeps by reference without
 * copying. The ListView asks getCount for the size and then getView for each visible position.
 * getView reuses a recycled row or inflates list_row. It then fills the image, the headline and
 * reporter name rendered from HTML, and the date, which is hidden when absent.
 */
package br.com.jalsavex.myapplication;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private final List<NewsItem> listData;
    private final LayoutInflater layoutInflater;

    public CustomListAdapter(Context context, List<NewsItem> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public NewsItem getItem(int position) {
        // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException, as List.get does.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false the ListView adds the row itself. A recycled convertView
            // skips inflation, but every field below is written again, so nothing from the row it
            // showed before stays visible.
            convertView = layoutInflater.inflate(R.layout.list_row, parent, false);
        }
        NewsItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.getImage());
        ((TextView) convertView.findViewById(R.id.headline)).setText(Html.fromHtml(item.getHeadline()));
        ((TextView) convertView.findViewById(R.id.reporterName)).setText(Html.fromHtml(item.getReporterName()));
        // date is plain text with line breaks; rows without it hide the line
        TextView date = convertView.findViewById(R.id.date);
        // A null date leaves the text empty, and the next line hides the view in that case too.
        date.setText(item.getDate());
        date.setVisibility(item.getDate() == null || item.getDate().isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
