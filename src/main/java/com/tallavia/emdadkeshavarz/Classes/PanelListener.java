package com.tallavia.emdadkeshavarz.Classes;

import android.support.v7.widget.RecyclerView;

/**
 * A list's scroll listener that hides a panel (such as the floating button) when the list is
 * scrolled down and shows it again when it is scrolled up. Each is called once per change of
 * direction.
 */
public abstract class PanelListener extends RecyclerView.OnScrollListener {
    private boolean panelShown = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && panelShown) {
            panelShown = false;
            onHide();
        } else if (dy < 0 && !panelShown) {
            panelShown = true;
            onShow();
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
