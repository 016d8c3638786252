/*
 * Carries a snapshot of app and device details as plain strings: version name and code, OS and API
 * level, hardware names, screen density and size, and language. It only stores what it is given
 * and reads nothing from the device, so each field stays null until its setter is called. All its
 * fields are Strings, so an instance can go through Java serialization as it is.
 */
package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * The app and device details kept under the student's "data" field. All values are text.
 */
public class Data implements Serializable {

    private String appVersionName;
    /**
     * This is a number kept as text, so parse it before comparing: as strings "10" sorts before
     * "9".
     */
    private String appVersionCode;
    private String os;
    private String osVersion;
    /**
     * This is numeric text as well, so parse it before any range check such as a minimum level.
     */
    private String apiLevel;
    private String device;
    private String manufacturer;
    private String product;
    private String board;
    private String brand;
    private String model;
    /**
     * Density, width and height are numbers held as strings; this class sets no unit for them, so
     * read them with whatever unit the writer used.
     */
    private String density;
    private String width;
    private String height;
    /**
     * Free text; nothing here checks its form.
     */
    private String language;

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
