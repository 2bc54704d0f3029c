package errors;

/**
 * What went wrong in a sync or route request: how serious it is (null when not fatal) and a message.
 */
public class ErrorInfo {

    private final ErrorType.Kind kind;
    private final String message;

    public ErrorInfo(ErrorType.Kind kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    public ErrorType.Kind getKind() {
        return kind;
    }

    public String getMessage() {
        return message;
    }
}
