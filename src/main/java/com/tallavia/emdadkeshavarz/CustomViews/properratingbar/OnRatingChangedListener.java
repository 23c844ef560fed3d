package com.tallavia.emdadkeshavarz.CustomViews.properratingbar;

/**
 * Receives the bar itself; read the new rating from it.
 */
public interface OnRatingChangedListener{
    /**
     * When the rating is changed in the rating bar.
     *
     * @param properRatingBar The rating bar object.
     */
    void onRatingChanged(ProperRatingBar properRatingBar);
}
