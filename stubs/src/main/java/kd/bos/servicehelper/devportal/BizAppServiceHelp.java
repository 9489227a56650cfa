/*
 * Stand-in for the platform's app lookup: the app of a form is the prefix of its number.
 */
package kd.bos.servicehelper.devportal;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    public static String getAppIdByFormNum(String formNumber) {
        int underscore = formNumber == null ? -1 : formNumber.indexOf('_');
        return underscore > 0 ? formNumber.substring(0, underscore) : formNumber;
    }
}
