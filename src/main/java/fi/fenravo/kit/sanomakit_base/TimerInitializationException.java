/*
 * A checked exception with the four usual Exception constructors, for a message, a cause, both or
 * neither; it adds no fields or behavior.
 */
package fi.fenravo.kit.sanomakit_base;

public class TimerInitializationException extends Exception{
    public TimerInitializationException() {
        super();
    }

    public TimerInitializationException(String message) {
        super(message);
    }

    public TimerInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public TimerInitializationException(Throwable cause) {
        super(cause);
    }
}
