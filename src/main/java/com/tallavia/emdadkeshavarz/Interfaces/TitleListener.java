package com.tallavia.emdadkeshavarz.Interfaces;

/**
 * Implemented by an activity whose fragments set the title of its toolbar.
 */
public interface TitleListener {
    void setToolbarTitle(String title);
}
