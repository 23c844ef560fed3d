// Stand-in for FancyShowCaseView's DismissListener: told when a hint is closed, or when it is
// skipped because it was shown before.
package me.toptas.fancyshowcase.listener;

public interface DismissListener {

    void onDismiss(String id);

    void onSkipped(String id);
}
