package com.garbera.iweather.citymanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.garbera.iweather.data.WeatherData;
import com.garbera.iweather.data.WeatherResources;
import com.garbera.iweather.event.BusMessage;
import com.garbera.iweather.main.WeatherDataManager;
import com.garbera.iweather.ui.SwipeDelete;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Swipe-to-delete city list. By default it shares the list held in WeatherDataManager's data.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {

    private final Context context;
    private ArrayList<CityWeather> cities;

    private CityClickListener clickListener;

    public CityAdapter(Context ctx) {
        this.context = ctx;
        WeatherData wd = WeatherDataManager.getInstance().getWeatherData();
        //数据为空时先初始化，并使用空列表
        if (wd != null && wd.getData() != null) {
            // Shared list: cities.remove changes the manager's data directly, before
            // saveWeatherData runs.
            this.cities = wd.getData();
        } else {
            WeatherDataManager.getInstance().init(context);
            // With the empty list getItemCount is 0, so no row binds until setDatas supplies data.
            cities = new ArrayList<>();
        }
    }

    public ArrayList<CityWeather> getDatas() {
        return cities;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(final CityViewHolder viewHolder, final int position) {
        viewHolder.cityName.setText(cities.get(position).getCity().getName());
        viewHolder.temperatureText.setText(WeatherDataManager.getInstance().transformTemp((int) cities
                .get(position).getForecast().getCurtemp()) + context.getString(R.string.tempunit));
        viewHolder.weatherText.setText(WeatherResources.getWeatherString(cities.get(position).getForecast().getType()));
        String locCityId = WeatherDataManager.getInstance().getLocCityid();
        // The id is read from the manager's data, which matches cities while the list is shared.
        String itemCityId = WeatherDataManager.getInstance().getWeatherData().getData().get(position).getCity()
                .getId();

        if (locCityId != null && locCityId.equals(itemCityId)) {

            viewHolder.locationIcon.setVisibility(View.VISIBLE);
            viewHolder.locationIcon.setImageResource(R.drawable.ic_gome_ic_gps_black);
            viewHolder.deleteIcon.setImageResource(R.drawable.ic_gome_ic_delete_grey);
            // Located row: the delete text is disabled and grey. The listener is cleared because a
            // recycled holder may still carry one from a deletable row.
            viewHolder.deleteText.setEnabled(false);
            viewHolder.deleteText.setTextColor(Color.GRAY);
            viewHolder.rightLayout.setOnClickListener(null);
        } else {
            viewHolder.deleteText.setEnabled(true);
            viewHolder.deleteText.setTextColor(Color.WHITE);
            viewHolder.locationIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setImageResource(R.drawable.ic_gome_ic_delete);
            viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current adapter position is used, not the bound one, since earlier
                    // deletes shift rows.
                    int pos = viewHolder.getAdapterPosition();
                    // A second tap during the removal finds the row already gone.
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    cities.remove(pos);
                    // Order matters: the city is removed first so the saved data, the widget
                    // broadcast and the bus message all see the shorter list.
                    WeatherDataManager.getInstance().saveWeatherData();
                    Intent weatherWidget = new Intent();
                    weatherWidget.setAction("com.sinozo.action.update_widget");
                    context.sendBroadcast(weatherWidget);
                    BusMessage msg = new BusMessage();
                    msg.tag = "message_upadte_city";
                    msg.value = -1;
                    EventBus.getDefault().post(msg);
                    // The view is notified last, after the data and listeners are updated.
                    CityAdapter.this.notifyItemRemoved(pos);
                }
            });
        }

        // Both left-side listeners pass the current adapter position, since deletes shift rows
        // without rebinding them.
        viewHolder.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (clickListener != null)
                    clickListener.leftLongClick(viewHolder.getAdapterPosition());
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });

        viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a swiped-open row only closes it; the click listener fires only while
                // the row is closed.
                if (viewHolder.swipeLayout.isOpen()) {
                    viewHolder.swipeLayout.toClose();
                } else {
                    if (clickListener != null)
                        clickListener.leftClick(viewHolder.getAdapterPosition());
                }
            }
        });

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
    public CityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_manager,
                viewGroup, false);
        return new CityViewHolder(view);
    }

    public void setDatas(ArrayList<CityWeather> datas) {
        // A null or empty list is ignored and the current list stays. The view is not notified.
        if (datas != null && datas.size() > 0) this.cities = datas;
    }

    public void setOnClick(CityClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    public interface CityClickListener {
        void leftClick(int position);

        void leftLongClick(int position);
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView cityName;
        public TextView temperatureText;
        public TextView weatherText;
        public SwipeDelete swipeLayout;
        public RelativeLayout leftLayout;
        public LinearLayout rightLayout;
        public ImageView locationIcon;
        public ImageView deleteIcon;
        public TextView deleteText;

        public CityViewHolder(View view) {
            super(view);
            itemView = view;
            cityName = itemView.findViewById(R.id.txt_manager_city);
            swipeLayout = itemView.findViewById(R.id.sd);
            leftLayout = itemView.findViewById(R.id.rl_left);
            rightLayout = itemView.findViewById(R.id.ll_right);
            locationIcon = itemView.findViewById(R.id.img_location);
            temperatureText = itemView.findViewById(R.id.txt_manager_temperature);
            weatherText = itemView.findViewById(R.id.txt_air_cloud);
            deleteIcon = itemView.findViewById(R.id.iv_widget_delete);
            deleteText = itemView.findViewById(R.id.tv_delete);
        }
    }

}
