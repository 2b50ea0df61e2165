/*
 * Calling-code list response with a default country. It is cached to persistent storage, so
 * RspBase.getCache returns the list saved by the last setCache.
 */
package com.brivotra.shadowsocks.entity;

import java.util.List;

public class RspCallingCode extends RspBase{


    /**
     * Package-private, so code outside this package reads it through getList; Gson fills it by
     * reflection.
     */
    List<Country> list;
    Country default_option;

    @Override
    public Integer getCacheType() {
        return CACHE_SD_CARD;
    }

    /**
     * Null when the response has no default_option.
     */
    public Country getDefault_option() {
        return default_option;
    }

    public List<Country> getList(){
        return list;
    }
    public void setDefault_option(Country default_option) {
        this.default_option = default_option;
    }

    public void setList(List<Country> list) {
        this.list = list;
    }

    public static class Country {
        private String calling_code;
        private String country_code;
        private String country_name;

        /**
         * Arguments come in the order name, country code, calling code, which differs from the
         * field declaration order. Swapping the two codes still compiles, since all three are
         * strings.
         */
        public Country(String countryName, String countryCode, String dialingCode) {
            this.country_name = countryName;
            this.country_code = countryCode;
            this.calling_code = dialingCode;
        }

        public String getCalling_code() {
            return calling_code;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getCountry_name() {
            return country_name;
        }

        public void setCalling_code(String calling_code) {
            this.calling_code = calling_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }
    }
}
