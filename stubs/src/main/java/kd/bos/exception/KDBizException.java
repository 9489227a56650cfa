/*
 * Stand-in for the platform's business exception.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    /**
     * The args are ignored in this stub; the platform's exception formats them into the error
     * code's message.
     */
    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getCode() + ": " + errorCode.getMessage());
    }
}
