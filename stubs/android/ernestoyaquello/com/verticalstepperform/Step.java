// Stand-in for the vertical-stepper-form library (not served by any registry here): written from
// MiParte's callers. One step of a VerticalStepperFormView: its content, its validity and whether
// it was marked as completed.
package ernestoyaquello.com.verticalstepperform;

import android.content.Context;
import android.view.View;

public abstract class Step<T> {

    final String title;
    VerticalStepperFormView formView;
    boolean completed;

    protected Step(String title) {
        this.title = title;
    }

    public Context getContext() {
        return formView.getContext();
    }

    public abstract T getStepData();

    public abstract String getStepDataAsHumanReadableString();

    public abstract void restoreStepData(T data);

    protected abstract IsDataValid isStepDataValid(T stepData);

    protected abstract View createStepContentLayout();

    protected abstract void onStepOpened(boolean animated);

    protected abstract void onStepClosed(boolean animated);

    protected abstract void onStepMarkedAsCompleted(boolean animated);

    protected abstract void onStepMarkedAsUncompleted(boolean animated);

    public void markAsCompleted(boolean useAnimations) {
        completed = true;
        onStepMarkedAsCompleted(useAnimations);
        formView.refresh();
    }

    /**
     * The errorMessage is ignored here, while the library shows it under the step's content.
     */
    public void markAsUncompleted(String errorMessage, boolean useAnimations) {
        completed = false;
        onStepMarkedAsUncompleted(useAnimations);
        formView.refresh();
    }

    /** A null answer from isStepDataValid counts as valid. */
    boolean canContinue() {
        IsDataValid valid = isStepDataValid(getStepData());
        return completed || valid == null || valid.isValid;
    }

    public static class IsDataValid {
        final boolean isValid;
        final String errorMessage;

        public IsDataValid(boolean isValid, String errorMessage) {
            this.isValid = isValid;
            this.errorMessage = errorMessage;
        }
    }
}
