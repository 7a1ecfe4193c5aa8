// Stand-in for the vertical-stepper-form library (not served by any registry here): written from
// MiParte's callers. Told when the form is completed or cancelled.
package ernestoyaquello.com.verticalstepperform.listener;

public interface StepperFormListener {

    void onCompletedForm();

    void onCancelledForm();
}
