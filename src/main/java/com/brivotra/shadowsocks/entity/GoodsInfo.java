/*
 * Serializable product record with id, names, prices, day counts, store and exchange values, and a
 * selection flag. Some fields are public and read directly; the private ones are reachable only
 * through their accessors. equals and hashCode use the same six fields (id, name, both prices,
 * service_days and ads_free_days), so two records that agree on those are equal and hash alike
 * whatever their other values.
 */
package com.brivotra.shadowsocks.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class GoodsInfo implements Serializable {
    public String name;
    public String type;
    public double regular_price;
    public double present_price;
    public int service_days;
    public String icon_url;
    public String description;
    public int id;
    public int ads_free_days;
    public String google_product_id;
    public int related_good_id;
    public String en_name;
    public int sold_quantity;
    public String special_offer_desc;
    /**
     * These private price and currency values are set and read only through accessors and take no
     * part in equals or hashCode.
     */
    private double sub_price;
    private String price_currency_code;
    private String local_price;
    private double gp_price;
    private String google_price;
    private String exchange_src;
    private String exchange_price;

    /**
     * Kept out of equals and hashCode, so toggling the selection leaves equality and the hash of a
     * record unchanged, including one already held in a set or map.
     */
    private boolean isSelect;

    public int getAds_free_days() {
        return ads_free_days;
    }

    public String getDescription() {
        return description;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getExchange_price() {
        return exchange_price;
    }

    public String getExchange_src() {
        return exchange_src;
    }

    public String getGoogle_price() {
        return google_price;
    }

    public String getGoogle_product_id() {
        return google_product_id;
    }

    public double getGp_price() {
        return gp_price;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public String getLocal_price() {
        return local_price;
    }

    public String getName() {
        return name;
    }

    public double getPresent_price() {
        return present_price;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public double getRegular_price() {
        return regular_price;
    }

    public int getRelated_good_id() {
        return related_good_id;
    }

    public int getService_days() {
        return service_days;
    }

    public int getSold_quantity() {
        return sold_quantity;
    }

    public double getSub_price() {
        return sub_price;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAds_free_days(int ads_free_days) {
        this.ads_free_days = ads_free_days;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public void setExchange_price(String exchange_price) {
        this.exchange_price = exchange_price;
    }

    public void setExchange_src(String exchange_src) {
        this.exchange_src = exchange_src;
    }

    public void setGoogle_price(String google_price) {
        this.google_price = google_price;
    }

    public void setGoogle_product_id(String google_product_id) {
        this.google_product_id = google_product_id;
    }

    public void setGp_price(double gp_price) {
        this.gp_price = gp_price;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocal_price(String local_price) {
        this.local_price = local_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPresent_price(double present_price) {
        this.present_price = present_price;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }

    public void setRegular_price(double regular_price) {
        this.regular_price = regular_price;
    }

    public void setRelated_good_id(int related_good_id) {
        this.related_good_id = related_good_id;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setService_days(int service_days) {
        this.service_days = service_days;
    }

    public void setSold_quantity(int sold_quantity) {
        this.sold_quantity = sold_quantity;
    }

    public void setSub_price(double sub_price) {
        this.sub_price = sub_price;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Accepts subclasses through instanceof and compares the doubles with plain !=, then the name
     * last.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GoodsInfo)) return false;

        GoodsInfo that = (GoodsInfo) o;

        if (id != that.id) return false;
        if (regular_price != that.regular_price) return false;
        if (present_price != that.present_price) return false;
        if (service_days != that.service_days) return false;
        if (ads_free_days != that.ads_free_days) return false;
        // Two null names count as equal; a null on only one side gives false.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    /**
     * Multiplies by 31 at each step, and each price step adds the double and casts back to int,
     * dropping the fraction. Example: id 5, name null, regular_price 9.99, present_price 4.5,
     * service_days 30 and ads_free_days 0 give 5, 155, 4814, 149238, 4626408 and finally
     * 143418648.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Prices that differ only in their fraction can give the same step, for example 9.2 and
        // 9.7 both give 4814 from 155, which still keeps hashCode consistent with equals.
        result = (int) (31 * result + regular_price);
        result = (int) (31 * result + present_price);
        result = 31 * result + service_days;
        result = 31 * result + ads_free_days;
        return result;
    }
}
