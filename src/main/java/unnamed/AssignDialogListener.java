package unnamed;

/**
 * The buttons of an AssignDialog: the same pair as DialogButtonListener.
 */
public interface AssignDialogListener extends DialogButtonListener {
}
