/*
 * Lets the user pick a province, then a city, then a district, and hands the picks on to
 * ChoiceSchoolActivity. CityUtils is given the handler, and the handler fills the list from
 * messages 1 to 3, which its own comments label provinces, cities and districts. The item listener
 * reads from regions, so regions has to match what the list shows. currentLevel decides what a tap
 * in the list means, and the three tabs reset it and reload a level. selectedCity,
 * selectedAreaNames and selectedAreaIds carry the picks until startChoiceSchool sends the two
 * trails and closes the screen.
 */
package com.teldeto.tianyi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.City;
import com.teldeto.tianyi.bean.MyRegion;
import com.teldeto.tianyi.util.CityUtils;
import com.teldeto.tianyi.util.PxToDp;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAreaActivity extends BaseFragmentActivity {

    /**
     * Values for currentLevel; a new activity starts at 0, the province level.
     */
    private static int LEVEL_PROVINCE = 0;
    private static int LEVEL_CITY = 1;
    private static int LEVEL_DISTRICT = 2;
    @Bind(R.id.go_back)
    RelativeLayout go_back;
    @Bind(R.id.tv_province)
    TextView tv_province;
    @Bind(R.id.tv_city)
    TextView tv_city;
    @Bind(R.id.tv_not_district)
    TextView tv_not_district;
    @Bind(R.id.lv_city)
    ListView lv_city;
    private CityUtils cityUtils;
    private City selectedCity;
    private List<MyRegion> regions;
    private CityAdapter cityAdapter;
    int currentLevel;
    int lastLevel;
    /**
     * Comma-joined trails of the picked names and ids, such as "province,city,district"; the id
     * trail is the one sent as address_id.
     */
    private String selectedAreaNames = "";
    private String selectedAreaIds = "";

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 省份
                    regions = (ArrayList<MyRegion>) msg.obj;
                    // clear then addAll swaps the whole content; refresh redraws the rows.
                    cityAdapter.clear();
                    cityAdapter.addAll(regions);
                    cityAdapter.refresh();
                    break;
                }

                case 2: {
                    // 城市
                    regions = (ArrayList<MyRegion>) msg.obj;
                    cityAdapter.clear();
                    cityAdapter.addAll(regions);
                    cityAdapter.refresh();
                    break;
                }

                case 3: {
                    // 区县
                    regions = (ArrayList<MyRegion>) msg.obj;
                    // A district list whose first entry is named "完成" leaves nothing to pick, so
                    // the screen moves on at once with the ids from the city step.
                    if ("完成".equals(regions.get(0).getName())) {
                        startChoiceSchool(selectedAreaIds);
                    } else {
                        cityAdapter.clear();
                        cityAdapter.addAll(regions);
                        cityAdapter.refresh();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choice_area;
    }

    @Override
    public void initData() {
        super.initData();

        // addressId is a comma-separated list of up to three names that only label the tabs, e.g.
        // "A,B" sets the province and city tabs and leaves the district tab alone. selectedCity
        // stays empty, so the city and district tabs still refuse taps until a province is picked
        // from the list.
        String addressId = getIntent().getStringExtra("addressId");
        selectedCity = new City();
        cityUtils = new CityUtils(this, handler);
        cityUtils.loadProvinces();
        if (addressId != null && !"".equals(addressId)) {
            String[] addresses = addressId.split(",");
            tv_province.setText(addresses[0]);
            if (addresses.length >= 2) {
                tv_city.setText(addresses[1]);
                if (addresses.length >= 3) {
                    tv_not_district.setText(addresses[2]);
                }
            }
        }
    }


    @Override
    public void initViews() {
        super.initViews();
        go_back.setOnClickListener(this);
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_not_district.setOnClickListener(this);

        // The province tab starts highlighted to match currentLevel 0.
        highlightProvinceTab();
        initCityList();
    }

    /**
     * 初始化“请选择”列表
     */
    private void initCityList() {
        regions = new ArrayList<MyRegion>();
        cityAdapter = new CityAdapter(this);
        lv_city.setAdapter(cityAdapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any exception in a tap, such as from reading a region, is printed and the tap is
                // dropped.
                try {
                    if (currentLevel == LEVEL_PROVINCE) {
                        String provinceName = regions.get(position).getName();
                        // Tapping the province already chosen does nothing; the level stays at
                        // province.
                        if (!provinceName.equals(selectedCity.getProvince())) {
                            selectedCity.setProvince(provinceName);
                            tv_province.setText(provinceName);
                            selectedCity.setRegionId(regions.get(position).getId());
                            // A new province clears the city and its district code, which blocks the
                            // district tab until a city is picked; the city tab takes taps again.
                            selectedCity.setProvinceCode(regions.get(position).getId());
                            selectedCity.setCity("");
                            selectedCity.setCityCode("");
                            selectedCity.setDistrictCode("");
                            tv_city.setText("请选择");
                            tv_city.setEnabled(true);
                            tv_not_district.setText("");
                            tv_not_district.setEnabled(false);

                            selectedAreaNames = provinceName;
                            selectedAreaIds = regions.get(position).getId();
                            // The level moves on before the load, so the next tap is read as a
                            // city.
                            currentLevel = LEVEL_CITY;
                            cityUtils.loadCities(selectedCity.getProvinceCode());
                            highlightCityTab();
                        }
                    } else if (currentLevel == LEVEL_CITY) {
                        String cityName = regions.get(position).getName();
                        // A repeated city skips the reset of the district below but still rebuilds
                        // the trails and reloads the districts.
                        if (!cityName.equals(selectedCity.getCity())) {
                            tv_city.setText(regions.get(position).getName());
                            selectedCity.setCity(cityName);
                            selectedCity.setRegionId(regions.get(position).getId());
                            selectedCity.setCityCode(regions.get(position).getId());
                            selectedCity.setDistrictCode("");
                            tv_not_district.setText("请选择");
                            tv_not_district.setEnabled(true);
                        }

                        // The trails restart from the province, so a city picked again replaces
                        // the last one. An id of "0" keeps its name in the trail but is left out
                        // of the ids, e.g. province "44" plus city "0" gives ids "44".
                        selectedAreaNames = selectedCity.getProvince() + "," + cityName;
                        selectedAreaIds = selectedCity.getProvinceCode();
                        if (!"0".equals(regions.get(position).getId())) {
                            selectedAreaIds += "," + regions.get(position).getId();
                        }

                        cityUtils.loadDistricts(selectedCity.getCityCode());
                        currentLevel = LEVEL_DISTRICT;
                        highlightDistrictTab();
                    } else if (currentLevel == LEVEL_DISTRICT) {
                        // The level stays at district; any tap here ends the screen.
                        currentLevel = LEVEL_DISTRICT;
                        selectedCity.setRegionId(regions.get(position).getId());
                        selectedCity.setDistrict(regions.get(position).getName());
                        selectedCity.setDistrictCode(regions.get(position).getId());

                        // A "完成" entry adds no name to the trail or tab, but its id is still added
                        // unless it is "0". E.g. ids "44,4401" plus district "440103" give
                        // "44,4401,440103".
                        if (!"完成".equals(regions.get(position).getName())) {
                            selectedAreaNames += "," + regions.get(position).getName();
                            tv_not_district.setText(regions.get(position).getName());
                        }
                        if (!"0".equals(regions.get(position).getId())) {
                            selectedAreaIds += "," + regions.get(position).getId();
                        }

                        startChoiceSchool(selectedAreaIds);
                    }
                    lastLevel = currentLevel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        lv_city.setOnItemClickListener(listener);
    }

    /**
     * Only one tab is highlighted at a time; the other two get black text and a transparent
     * background.
     */
    private void highlightProvinceTab() {
        tv_province.setTextColor(getResources().getColor(R.color.main_1e82d2));
        tv_province.setBackgroundResource(R.drawable.detail_tab_selected);
        tv_city.setTextColor(Color.BLACK);
        tv_city.setBackgroundColor(Color.TRANSPARENT);
        tv_not_district.setTextColor(Color.BLACK);
        tv_not_district.setBackgroundColor(Color.TRANSPARENT);
    }

    private void highlightCityTab() {
        tv_city.setTextColor(getResources().getColor(R.color.main_1e82d2));
        tv_city.setBackgroundResource(R.drawable.detail_tab_selected);
        tv_province.setTextColor(Color.BLACK);
        tv_province.setBackgroundColor(Color.TRANSPARENT);
        tv_not_district.setTextColor(Color.BLACK);
        tv_not_district.setBackgroundColor(Color.TRANSPARENT);
    }

    private void highlightDistrictTab() {
        tv_not_district.setTextColor(getResources().getColor(R.color.main_1e82d2));
        tv_not_district.setBackgroundResource(R.drawable.detail_tab_selected);
        tv_province.setTextColor(Color.BLACK);
        tv_province.setBackgroundColor(Color.TRANSPARENT);
        tv_city.setTextColor(Color.BLACK);
        tv_city.setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            // Goes back to province level and reloads the provinces without clearing the picks;
            // tapping the same province then does nothing.
            case R.id.tv_province:
                highlightProvinceTab();
                currentLevel = LEVEL_PROVINCE;
                cityUtils.loadProvinces();
                break;
            case R.id.tv_city:
                // With no province code yet, the city tab disables itself and nothing loads.
                if (selectedCity.getProvinceCode() == null || selectedCity.getProvinceCode().equals("")) {
                    tv_city.setEnabled(false);
                    break;
                }
                highlightCityTab();
                tv_city.setEnabled(true);
                cityUtils.loadCities(selectedCity.getProvinceCode());
                currentLevel = LEVEL_CITY;
                lastLevel = currentLevel;
                break;
            case R.id.tv_not_district:
                // The district tab needs both a province code and a city code; without either it
                // disables itself.
                if (selectedCity.getProvinceCode() == null || selectedCity.getProvinceCode().equals("")) {
                    tv_not_district.setEnabled(false);
                    break;
                } else {
                    if (selectedCity.getCityCode() == null || selectedCity.getCityCode().equals("")) {
                        tv_not_district.setEnabled(false);
                        break;
                    }
                    highlightDistrictTab();
                    tv_not_district.setEnabled(true);
                    currentLevel = LEVEL_DISTRICT;
                    cityUtils.loadDistricts(selectedCity.getCityCode());
                    lastLevel = currentLevel;
                }
                break;
        }
    }


    /**
     * The resource id 0 is never used for rows, since getView builds each row itself.
     */
    class CityAdapter extends ArrayAdapter<MyRegion> {
        public CityAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call makes a new TextView and never reuses convertView; the 15 dp padding is
            // converted to pixels first.
            TextView nameText = new TextView(ChoiceAreaActivity.this);
            int padding = PxToDp.dip2px(ChoiceAreaActivity.this, 15.0F);
            nameText.setPadding(padding, padding, padding, padding);

            nameText.setText(this.getItem(position).getName());
            nameText.setBackgroundColor(Color.WHITE);

            return nameText;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }
    }

    /**
     * The names go out as "city" and the ids as "address_id"; finish removes this screen, so going
     * back from the next one skips it.
     */
    private void startChoiceSchool(String addressIds) {
        Intent intent = new Intent(this, ChoiceSchoolActivity.class);
        intent.putExtra("city", selectedAreaNames);
        intent.putExtra("address_id", addressIds);
        startActivity(intent);
        finish();
    }
}
