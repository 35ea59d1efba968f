package unnamed;

/**
 * The score-rule page (CodeOfPointsFragment) as a tab of a host that drives editing through
 * EditCallback: the host sends its edit button's label, "完成" when editing starts and "编辑" when
 * it ends; at the end the edited penalties go back to the host's OnPostCode, or, when one is not a
 * number, the page stays editable with the toast ScoreEditActivity shows.
 */
public class ScoreRulesFragment extends CodeOfPointsFragment implements EditCallback {

    @Override
    public void OnEdit(String label) {
        if ("完成".equals(label)) {
            showBtn();
        } else {
            if (getScore() == null) {
                ToastUtils2.show(getActivity(), "数据输入不对，请重新输入");
                return;
            }
            hideBtn();
            getAndPostCode();
        }
    }

    /**
     * Required by EditCallback. This page sends the penalties to its host and receives none.
     */
    @Override
    public void OnPostCode(float latePenalty, float leaveEarlyPenalty, float leavePenalty, float absenteeismPenalty) {
    }
}
