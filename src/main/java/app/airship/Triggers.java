package app.airship;

import com.urbanairship.automation.Trigger;

/**
 * Trigger builder class.
 */
public class Triggers {

    /**
     * Default builder.
     *
     * @return The trigger builder.
     */
    public static CustomTriggerBuilder builder() {
        return new CustomTriggerBuilder();
    }

    /**
     * Typed trigger builder.
     *
     * @return The typed builder.
     */
    public static TypedTriggerBuilder typedBuilder() {
        // Always created with type 1; callers cannot pick another type.
        return new TypedTriggerBuilder(1);
    }

    /**
     * Builds a trigger of a fixed type.
     */
    public static class CustomTriggerBuilder {

        /**
         * Defaults to 1.0 when setWeight is never called, and any double is accepted unchecked.
         */
        private double weight = 1.0;

        /**
         * Sets the trigger weight.
         *
         * @param weight The desired trigger weight.
         * @return the trigger builder instance.
         */
        public CustomTriggerBuilder setWeight(double weight) {
            this.weight = weight;
            return this;
        }

        /**
         * Builds the trigger.
         *
         * @return The trigger.
         */
        public Trigger build() {
            // The type argument is fixed and the last argument is always null; only the weight
            // varies.
            return new Trigger(9, weight, null);
        }

        /**
         * Private, so instances come only from Triggers.builder().
         */
        private CustomTriggerBuilder() {
        }
    }

    /**
     * Builds a type based trigger.
     */
    public static class TypedTriggerBuilder {

        private double weight = 1.0;
        private final int type;

        /**
         * Builds the trigger.
         *
         * @return The trigger.
         */
        public Trigger build() {
            return new Trigger(this.type, weight, null);
        }

        /**
         * Private, so instances come only from Triggers.typedBuilder().
         */
        private TypedTriggerBuilder(int type) {
            this.type = type;
        }
    }

}
