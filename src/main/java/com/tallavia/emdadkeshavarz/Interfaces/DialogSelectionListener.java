package com.tallavia.emdadkeshavarz.Interfaces;

import com.tallavia.emdadkeshavarz.Models.DialogDetailedModel;

/**
 * Told by DialogAdapter when a row's check box is checked or unchecked.
 */
public interface DialogSelectionListener {
    void onItemChecked(DialogDetailedModel model);

    void onItemUnchecked(DialogDetailedModel model);
}
