/*
 * Stand-in for the platform's wizard (steps) container: five step options, whose status changes
 * the client sees, and the current step last sent.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;

public class Wizard extends Control {
    private final List<StepsOption> stepsOptions = new ArrayList<>();
    private Map<String, Object> currentStep;

    public Wizard() {
        for (int i = 1; i <= 5; i++) {
            stepsOptions.add(new StepsOption(String.valueOf(i)));
        }
    }

    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        this.currentStep = currentStep;
    }

    /** Host side: the current step and status last sent. */
    public Map<String, Object> getWizardCurrentStep() {
        return currentStep;
    }
}
