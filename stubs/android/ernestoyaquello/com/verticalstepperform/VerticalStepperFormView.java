// Stand-in for the vertical-stepper-form library (not served by any registry here): written from
// MiParte's callers. Shows the steps in order, the open one with its content and its next button;
// that button is enabled while the step is valid or marked completed, and the last one completes
// the form.
package ernestoyaquello.com.verticalstepperform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ernestoyaquello.com.verticalstepperform.listener.StepperFormListener;

public class VerticalStepperFormView extends ScrollView {

    private final LinearLayout column;
    private final List<Step<?>> steps = new ArrayList<>();
    private final List<View> bodies = new ArrayList<>();
    private final List<Button> nextButtons = new ArrayList<>();
    private StepperFormListener listener;
    private int openStep = -1;

    public VerticalStepperFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
    }

    public FormBuilder setup(StepperFormListener listener, Step<?>... steps) {
        this.listener = listener;
        return new FormBuilder(Arrays.asList(steps));
    }

    void refresh() {
        for (int i = 0; i < nextButtons.size(); i++) {
            nextButtons.get(i).setEnabled(steps.get(i).canContinue());
        }
    }

    private void open(int position) {
        if (openStep >= 0) {
            bodies.get(openStep).setVisibility(GONE);
            steps.get(openStep).onStepClosed(true);
        }
        openStep = position;
        bodies.get(position).setVisibility(VISIBLE);
        steps.get(position).onStepOpened(true);
        refresh();
    }

    private void next(int position) {
        Step<?> step = steps.get(position);
        if (!step.canContinue()) return;
        if (!step.completed) step.markAsCompleted(true);
        if (position + 1 < steps.size()) open(position + 1);
        else listener.onCompletedForm();
    }

    public class FormBuilder {
        private final List<Step<?>> formSteps;
        private String nextText = "Continue";
        private String lastText;

        FormBuilder(List<Step<?>> formSteps) {
            this.formSteps = formSteps;
        }

        /** Steps open in order only: the headers never open a step. */
        public FormBuilder allowNonLinearNavigation(boolean allow) {
            return this;
        }

        /** The form has no bottom navigation bar. */
        public FormBuilder displayBottomNavigation(boolean display) {
            return this;
        }

        public FormBuilder stepNextButtonText(String text) {
            nextText = text;
            return this;
        }

        /** No confirmation step is added: the last step's button completes the form. */
        public FormBuilder includeConfirmationStep(boolean include) {
            return this;
        }

        public FormBuilder lastStepNextButtonText(String text) {
            lastText = text;
            return this;
        }

        public void init() {
            Context context = getContext();
            for (int i = 0; i < formSteps.size(); i++) {
                Step<?> step = formSteps.get(i);
                step.formView = VerticalStepperFormView.this;
                steps.add(step);
                TextView header = new TextView(context);
                header.setText((i + 1) + ". " + step.title);
                header.setTextSize(18);
                header.setPadding(24, 24, 24, 8);
                column.addView(header);

                LinearLayout body = new LinearLayout(context);
                body.setOrientation(LinearLayout.VERTICAL);
                body.setPadding(24, 0, 24, 24);
                body.setVisibility(GONE);
                Button nextButton = new Button(context);
                // A lastText set after init has no effect, since the button texts are fixed here
                // when init runs.
                nextButton.setText(i == formSteps.size() - 1 && lastText != null ? lastText : nextText);
                final int position = i;
                nextButton.setOnClickListener(v -> next(position));
                bodies.add(body);
                nextButtons.add(nextButton);
                View content = step.createStepContentLayout();
                if (content != null) body.addView(content);
                body.addView(nextButton);
                column.addView(body);
            }
            if (!steps.isEmpty()) open(0);
        }
    }
}
