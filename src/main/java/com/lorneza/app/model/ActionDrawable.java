/*
 * Pairs a String type with a Drawable and bases equality and hashing on the type alone. A HashSet
 * or HashMap holding these therefore treats two instances with the same type as one entry,
 * whatever Drawable each carries.
 */
package com.lorneza.app.model;

import android.graphics.drawable.Drawable;

public class ActionDrawable {
    private String type;
    private Drawable name;

    public ActionDrawable() {
    }

    public ActionDrawable(String type, Drawable name) {
        this.type = type;
        this.name = name;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Drawable getName() {
        return name;
    }

    public void setName(Drawable name) {
        this.name = name;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionDrawable that = (ActionDrawable) o;

        // Two null types count as equal; otherwise String.equals decides, and the Drawable never
        // takes part.
        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }
}
