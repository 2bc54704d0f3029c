/*
 * Exposes voting settings read from AppConfig and SemanticsStrings: an enabled flag, the display
 * type that marks voting items, and a message string.
 */
package favorite;

import app.config.AppConfig;
import app.config.SemanticsStrings;

public class ConfigReader {

    public boolean isEnabled() {
        return AppConfig.isVotingEnabled();
    }

    public String getPrimaryKey() {
        return AppConfig.votingDetailDisplayType();
    }

    public String getSecondaryKey() {
        return SemanticsStrings.votingAlreadyVoted();
    }
}
