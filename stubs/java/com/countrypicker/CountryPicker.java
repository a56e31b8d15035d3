// Stand-in for the countrypicker library's CountryPicker: a dialog listing the countries by name
// with their dial codes. Names come from java.util.Locale's ISO countries, dial codes from
// libphonenumber; countries without a dial code are left out. Tapping a row tells the listener
// (there are no flag images here, so the image url is "").
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CountryPicker extends DialogFragment {

    private static final String TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(TITLE));
        }
        final List<Country> countries = loadCountries();
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    Country country = countries.get(position);
                    listener.onSelectCountry(country.name, country.dialCode, country.code, "");
                }
            }
        });
        return listView;
    }

    private static List<Country> loadCountries() {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Set<String> regions = phoneNumberUtil.getSupportedRegions();
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            if (regions.contains(code)) {
                countries.add(new Country(new Locale("", code).getDisplayCountry(), phoneNumberUtil.getCountryCodeForRegion(code), code));
            }
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country first, Country second) {
                return first.name.compareToIgnoreCase(second.name);
            }
        });
        return countries;
    }

    private static class Country {
        final String name;
        final int dialCode;
        final String code;

        Country(String name, int dialCode, String code) {
            this.name = name;
            this.dialCode = dialCode;
            this.code = code;
        }

        @Override
        public String toString() {
            return name + " (+" + dialCode + ")";
        }
    }
}
