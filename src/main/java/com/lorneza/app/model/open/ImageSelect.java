package com.lorneza.app.model.open;

import java.util.ArrayList;
import java.util.List;

/**
 * An image path in the gallery. Two items are equal when their paths are, so a selection can be
 * matched by path; toString gives the path.
 */
public class ImageSelect {
    private final String path;

    public ImageSelect(String path) {
        this.path = path;
    }

    /**
     * Wraps each path; a null list (no such argument) gives an empty one.
     */
    public static ArrayList<ImageSelect> listOf(List<String> paths) {
        ArrayList<ImageSelect> list = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                list.add(new ImageSelect(path));
            }
        }
        return list;
    }

    public static ArrayList<String> toList(List<ImageSelect> images) {
        ArrayList<String> list = new ArrayList<>();
        for (ImageSelect image : images) {
            list.add(image.path);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageSelect)) return false;
        return path != null ? path.equals(((ImageSelect) o).path) : ((ImageSelect) o).path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return path;
    }
}
