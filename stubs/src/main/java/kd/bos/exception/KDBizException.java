// Stand-in for the platform class kd.bos.exception.KDBizException: a business rule was broken; the form shows its message.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
