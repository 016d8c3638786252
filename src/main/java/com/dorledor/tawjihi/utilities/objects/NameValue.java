package com.dorledor.tawjihi.utilities.objects;

import java.io.Serializable;

/**
 * A name with its value: a titled link, a year or semester, or an extra feed.
 */
public class NameValue implements Serializable {

    private String name;
    private String value;

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
