package com.garbera.iweather.citymanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.iweather.R;
import com.garbera.iweather.data.CityWeather;
import com.garbera.iweather.data.WeatherResources;
import com.garbera.iweather.main.WeatherDataManager;

import java.util.ArrayList;

/**
 * City rows with temperature, weather text and a delete icon. The located city's row cannot be
 * deleted.
 */
public class CityTwoAdapter extends RecyclerView.Adapter<CityTwoAdapter.CityTwoViewHolder> {

    private final Context context;
    private ArrayList<CityWeather> cities;
    private CityTwoClickListener clickListener;

    /**
     * The list is kept by reference, so deletes here remove items from the caller's list too.
     */
    public CityTwoAdapter(Context ctx, ArrayList<CityWeather> datas) {
        this.context = ctx;
        this.cities = datas;
    }

    @Override
    public int getItemCount() {
        // cities must not be null; there is no empty fallback here.
        return cities.size();
    }

    @Override
    public void onBindViewHolder(final CityTwoViewHolder viewHolder, final int position) {
        viewHolder.cityName.setText(cities.get(position).getCity().getName());
        // The current temperature is truncated to int before transformTemp, then the unit string
        // is appended.
        viewHolder.temperatureText.setText(WeatherDataManager.getInstance().transformTemp((int) cities
                .get(position).getForecast().getCurtemp()) +
                context.getString(R.string.tempunit));
        viewHolder.weatherText.setText(WeatherResources.getWeatherString(cities
                .get(position).getForecast().getType()));
        String locCityId = WeatherDataManager.getInstance().getLocCityid();
        // The id comes from the manager's data, not from cities. Both lists must share order and
        // hold at least position + 1 entries.
        String itemCityId = WeatherDataManager.getInstance().getWeatherData().getData().get(position).getCity()
                .getId();

        // A null locCityId marks no row as located, so every row takes the deletable branch.
        if (locCityId != null && locCityId.equals(itemCityId)) {
            viewHolder.locationIcon.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setEnabled(false);
            viewHolder.menuIcon.setImageResource(R.drawable.ic_gome_ic_sort_grey);
            viewHolder.deleteIcon.setImageResource(R.drawable.ic_gome_ic_delete_grey);
        } else {
            // Holders are recycled, so each branch resets the enabled state, visibility and delete
            // icon set by the other.
            viewHolder.deleteIcon.setEnabled(true);
            viewHolder.locationIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setImageResource(R.drawable.ic_gome_ic_delete);
            viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because earlier removals shift rows
                    // without rebinding them.
                    int pos = viewHolder.getAdapterPosition();
                    // A second tap before the removal is laid out finds the row already gone.
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    cities.remove(pos);
                    // Only this row is notified; rows below keep their last bound values until
                    // they are rebound.
                    CityTwoAdapter.this.notifyItemRemoved(pos);

                }
            });
        }

    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p/>
     * This new RecyclerView.ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p/>
     * The new RecyclerView.ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder}. Since it will be re-used to display different
     * items in the data set, it is a good idea to cache references to sub views of the View to
     * avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to
     *                  an adapter position.
     * @param i         The view type of the new View.
     * @return A new RecyclerView.ViewHolder that holds a View of the given view type.
     */
    @Override
    public CityTwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_manager_two,
                viewGroup, false);
        return new CityTwoViewHolder(view);
    }

    /**
     * Does not notify the RecyclerView; the caller must refresh the view after swapping the list.
     */
    public void setDatas(ArrayList<CityWeather> datas) {
        this.cities = datas;
    }

    public void setOnClick(CityTwoClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    public interface CityTwoClickListener {
        void leftClick(int position);

        void leftLongClick(int position);
    }

    class CityTwoViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView cityName;
        public TextView temperatureText;
        public TextView weatherText;
        public RelativeLayout deleteLayout;
        public ImageView menuIcon;
        public ImageView locationIcon;
        public ImageView deleteIcon;
        public LinearLayout deleteButton;
        public LinearLayout itemLayout;
        public CityTwoViewHolder(View view) {
            super(view);
            itemView = view;
            menuIcon = view.findViewById(R.id.img_menu);
            cityName = view.findViewById(R.id.txt_manager_city_two);
            locationIcon = view.findViewById(R.id.img_location_two);
            temperatureText = view.findViewById(R.id.txt_manager_tem_two);
            weatherText = view.findViewById(R.id.txt_air_cloud_two);
            deleteLayout = view.findViewById(R.id.rl_city_delete_item);
            deleteIcon = view.findViewById(R.id.iv_delete);
            deleteButton = view.findViewById(R.id.img_delete);
            itemLayout = view.findViewById(R.id.ll_item);
        }
    }

}
