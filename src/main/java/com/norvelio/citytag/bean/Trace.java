package com.norvelio.citytag.bean;

/**
 * One step of the bind progress dialog. state: 1 waiting, 3 done, 4 failed; text: a string
 * resource id.
 */
public class Trace {
    private int state;
    private int text;

    public Trace(int state, int text) {
        this.state = state;
        this.text = text;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getText() {
        return text;
    }
}
