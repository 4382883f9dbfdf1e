/*
 * A plain data holder that pairs a string key with an optional object, an int parameter and a
 * string parameter. Values come from one of the constructors or the setters and are read back
 * through the getters. A constructor that omits a parameter leaves it at its default, so the
 * object is null, the int is 0 and the string is null.
 */
package com.yc.video.ui.model;

public class MenuAction {
    private String key;
    private Object object;
    private int parameterInt;
    private String parameterString;

    public MenuAction() {
    }

    public MenuAction(String key) {
        this.key = key;
    }

    public MenuAction(String key, int parameterInt) {
        this.key = key;
        this.parameterInt = parameterInt;
    }

    public MenuAction(String key, String parameterString) {
        this.key = key;
        this.parameterString = parameterString;
    }

    /**
     * Only this constructor sets all four fields at once; the shorter constructors each set the
     * key plus at most one parameter.
     */
    public MenuAction(String key, Object object, int parameterInt, String parameterString) {
        this.key = key;
        this.object = object;
        this.parameterInt = parameterInt;
        this.parameterString = parameterString;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getParameterInt() {
        return parameterInt;
    }

    public void setParameterInt(int parameterInt) {
        this.parameterInt = parameterInt;
    }

    public String getParameterString() {
        return parameterString;
    }

    public void setParameterString(String parameterString) {
        this.parameterString = parameterString;
    }
}
