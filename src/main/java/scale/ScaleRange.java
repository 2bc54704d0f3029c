package scale;

/**
 * The smallest and largest scale that a zoomable view allows.
 */
public interface ScaleRange {

    float getMinScale();

    float getMaxScale();
}
