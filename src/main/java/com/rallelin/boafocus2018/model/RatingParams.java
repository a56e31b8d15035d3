/*
 * Holds one IPL rating parameter with its id, name and type. type can be set but has no getter, so
 * only id and name can be read back.
 */
package com.rallelin.boafocus2018.model;

/**
 * One IPL rating parameter (iplRatingParams table).
 */
public class RatingParams {

    private String id;
    private int type;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
