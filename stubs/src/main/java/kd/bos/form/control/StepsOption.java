/*
 * Stand-in for the platform's option of one wizard step: its title and status.
 */
package kd.bos.form.control;

public class StepsOption {
    private String title;
    private String status;

    public StepsOption(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
