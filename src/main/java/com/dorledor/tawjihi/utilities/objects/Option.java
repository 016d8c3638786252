package com.dorledor.tawjihi.utilities.objects;

/**
 * A menu row or grid tile: its title, its icon resource and the count of new items shown on its
 * badge (-1 for no badge).
 */
public class Option {

    private String name;
    private int image;
    private int count;

    public Option(String name, int image) {
        this(name, image, -1);
    }

    public Option(String name, int image, int count) {
        this.name = name;
        this.image = image;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }
}
