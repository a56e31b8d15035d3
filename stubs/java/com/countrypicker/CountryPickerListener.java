// Stand-in for the countrypicker library's CountryPickerListener: told which country was tapped in
// a CountryPicker (name, dial code such as 91, ISO code such as "IN", flag image url or "").
package com.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, int dialCode, String code, String imageUrl);
}
