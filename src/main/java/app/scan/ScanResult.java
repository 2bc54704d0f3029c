package app.scan;

/**
 * One code read by a scanner.
 */
public class ScanResult {

    private final String code;

    public ScanResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
