/*
 * Flattens a list of provinces, with nested city and district lists, into three parallel nested
 * lists of names, so indices i, j, k pick the same province, city and district in each. The
 * constructor builds all three once. The getAddress overloads concatenate names at the given
 * indices. The getters return the same list objects, so a caller's edits change later lookups.
 */
package com.lorneza.app.model.open;

import java.util.ArrayList;

/**
 *  holds all basic address data
 */
public class AddressData {

    //省
    private ArrayList<String> provinceItems;
    //市
    private ArrayList<ArrayList<String>> cityItems;
    //区
    private ArrayList<ArrayList<ArrayList<String>>> districtItems;

    /**
     * Each province's getList() must be non-null, because only the district lists are
     * null-checked.
     */
    public AddressData(ArrayList<ProvinceArea> provinceList) {
        provinceItems = new ArrayList<>();
        cityItems = new ArrayList<>();
        districtItems = new ArrayList<>();

        for (int i = 0; i < provinceList.size(); i++) {
            provinceItems.add(provinceList.get(i).getName());
            ArrayList<String> cities = new ArrayList<>();
            ArrayList<ArrayList<String>> arrayOfCities = new ArrayList<>();
            for (int j = 0; j < provinceList.get(i).getList().size(); j++) {
                cities.add(provinceList.get(i).getList().get(j).getName());

                final ArrayList<String> districts = new ArrayList<>();
                if (provinceList.get(i).getList().get(j).getList() == null ||
                        provinceList.get(i).getList().get(j).getList().size() == 0) {
                    // A city with a null or empty district list gets one empty-string entry, so
                    // index 0 is always valid, and getAddress(i, j, 0) then equals getAddress(i,
                    // j).
                    districts.add("");
                } else {
                    for (int k = 0; k < provinceList.get(i).getList().get(j).getList().size(); k++) {
                        districts.add(provinceList.get(i).getList().get(j).getList().get(k).getName());
                    }
                }
                // This is added per city in the same loop as cities, so arrayOfCities always has
                // the same length as cities.
                arrayOfCities.add(districts);
            }
            cityItems.add(cities);
            districtItems.add(arrayOfCities);
        }
    }

    public String getAddress(int provinceIndex) {
        return provinceItems.get(provinceIndex);
    }

    /**
     * Names are joined with no separator, so "A" and "B" give "AB". Out-of-range indices throw
     * IndexOutOfBoundsException.
     */
    public String getAddress(int provinceIndex, int cityIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(provinceItems.get(provinceIndex));
        sb.append(cityItems.get(provinceIndex).get(cityIndex));
        return sb.toString();
    }

    public String getAddress(int provinceIndex, int cityIndex, int districtIndex) {
        StringBuilder sb = new StringBuilder();
        sb.append(provinceItems.get(provinceIndex));
        sb.append(cityItems.get(provinceIndex).get(cityIndex));
        sb.append(districtItems.get(provinceIndex).get(cityIndex).get(districtIndex));
        return sb.toString();
    }

    public ArrayList<String> getProvinceItems() {
        return provinceItems;
    }

    public ArrayList<ArrayList<String>> getCityItems() {
        return cityItems;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getDistrictItems() {
        return districtItems;
    }
}
