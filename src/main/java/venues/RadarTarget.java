/*
 * Value object carrying the radar screen's mode, Venues or Radar.
 */
package venues;

public class RadarTarget {
    private final Mode type;

    /**
     * Used for Venues mode, which passes no string.
     */
    public RadarTarget(Mode mode) {
        this(mode, null);
    }

    public Mode getType() {
        return this.type;
    }

    public RadarTarget(Mode mode, String str) {
        this.type = mode;
    }

    enum Mode {
        Venues,
        Radar
    }
}
