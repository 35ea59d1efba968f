package unnamed;

/**
 * Callbacks for a reported position with bounds, and for an edit with a label.
 */
public interface EditCallback {
    void OnPostCode(float x, float y, float top, float bottom);

    void OnEdit(String label);
}
