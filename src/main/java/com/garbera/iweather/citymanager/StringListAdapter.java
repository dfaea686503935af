package com.garbera.iweather.citymanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * getCount, getItem and getView read items, which setDatas may replace; getItemId goes through
 * super, which keeps the list given to the constructor.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    ArrayList<String> items = new ArrayList<String>();
    LayoutInflater inflater;
    private int layoutRes;

    public StringListAdapter(Context context, int layoutRes, ArrayList<String> datas) {
        super(context, layoutRes, datas);
        this.items = datas;
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView cont = null;

        // A recycled convertView is reused as is. The root of layoutRes must be a TextView or this
        // cast throws.
        cont = (TextView) (convertView == null ? inflater.inflate(
                layoutRes, parent, false) : convertView);

        cont.setText(items.get(position));

        return cont;

    }

    /**
     * Swaps the list that getCount, getItem and getView read. A null list gives a count of zero.
     */
    public void setDatas(ArrayList<String> datas) {
        this.items = datas;
        this.notifyDataSetChanged();
    }

}
