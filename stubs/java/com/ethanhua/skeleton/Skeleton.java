// Stand-in for the Skeleton library (com.ethanhua.skeleton): the entry point that binds a
// placeholder screen to a RecyclerView.
package com.ethanhua.skeleton;

import android.support.v7.widget.RecyclerView;

public class Skeleton {

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }
}
