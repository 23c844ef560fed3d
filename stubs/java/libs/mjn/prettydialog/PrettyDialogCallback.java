// Stand-in for PrettyDialog's PrettyDialogCallback: told when a dialog button is clicked.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {

    void onClick();
}
