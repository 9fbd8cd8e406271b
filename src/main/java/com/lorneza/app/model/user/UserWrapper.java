/*
 * Pairs an index string with a list of User objects, reporting a missing index as "0".
 */
package com.lorneza.app.model.user;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class UserWrapper {
    private String index;
    /**
     * Starts as the shared empty list, so a new wrapper never returns null from getList.
     */
    private List<User> list = Collections.emptyList();

    public UserWrapper() {
    }

    public UserWrapper(String index, List<User> list) {
        this.index = index;
        this.list = list;
    }

    public String getIndex() {
        // Both null and "" return "0"; toString shows the raw field.
        return TextUtils.isEmpty(index) ? "0" : index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "UserWrapper{" +
                "index='" + index + '\'' +
                ", list=" + list +
                '}';
    }
}
