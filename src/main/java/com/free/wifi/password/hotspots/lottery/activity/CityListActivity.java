/*
 * Lets the user pick a lottery city from the lottery_cities string array and returns it to the
 * caller. The list is shown through CityAdapter. A row tap sends the row's text back in a "city"
 * extra with RESULT_OK and closes the screen. The back button closes the screen without setting a
 * result.
 */
package com.free.wifi.password.hotspots.lottery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.view.TextViewHolder;
import com.free.wifi.password.hotspots.R;
import com.free.wifi.password.hotspots.activities.BaseActivity;
import com.free.wifi.password.hotspots.lottery.adapter.CityAdapter;

public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CityAdapter adapter;
    private View backButton;
    private ListView cityList;
    private TextView titleText;

    /**
     * Registered only on the header back button, so it needs no check on which view was clicked.
     */
    public void onClick(View v) {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_city_list);
        cityList = (ListView) findViewById(R.id.cityList);
        backButton = findViewById(R.id.header_back);
        titleText = (TextView) findViewById(R.id.header_txt);
        titleText.setText(R.string.pick_city_title);
        String[] cities = getResources().getStringArray(R.array.lottery_cities);
        adapter = new CityAdapter(cities, getApplication());
        cityList.setAdapter(adapter);
        backButton.setOnClickListener(this);
        cityList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the city from the TextViewHolder that CityAdapter stores as each row's tag, not
        // from the adapter. The two classes must therefore keep that tagging in step.
        TextViewHolder holder = (TextViewHolder) view.getTag();
        String chosedCity = holder.textView.getText().toString();
        Intent intent = new Intent();
        // The caller reads this back by the key "city" in its onActivityResult.
        intent.putExtra("city", chosedCity);
        setResult(Activity.RESULT_OK, intent);
        CityListActivity.this.finish();
    }
}
