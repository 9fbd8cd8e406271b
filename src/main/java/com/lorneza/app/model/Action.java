package com.lorneza.app.model;

/**
 * A choice in a menu or filter: type is the value sent or matched, name the text shown.
 */
public class Action {
    private String type;
    private String name;

    public Action() {
    }

    public Action(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
