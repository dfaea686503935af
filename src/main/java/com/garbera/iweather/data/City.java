/*
 * Serializable city record holding an id, a name, a parent and a loc flag. WeatherAlarmService
 * reads only getId, to build its weather requests.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class City implements Serializable {
    private String id;
    private String name;

    /**
     * Stays false until setLoc(true) is called.
     */
    private boolean loc = false;

    private String parent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public boolean isLoc() {
        return loc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoc(boolean loc) {
        this.loc = loc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }


}
