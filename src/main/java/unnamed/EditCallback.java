package unnamed;

/**
 * Callbacks for the four edited penalties, and for an edit with a label.
 */
public interface EditCallback {
    void OnPostCode(float latePenalty, float leaveEarlyPenalty, float leavePenalty, float absenteeismPenalty);

    void OnEdit(String label);
}
