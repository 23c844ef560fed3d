// Stand-in for ExpandableLayout's ExpandableLayoutListenerAdapter: told just before an expandable
// layout opens or closes.
package com.github.aakira.expandablelayout;

public abstract class ExpandableLayoutListenerAdapter {

    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
