/*
 * An Account whose kind is "social"; equality and hashing come from Account and are keyed by
 * class, provider and user.
 */
package usermodel;

/**
 * An account at a social network.
 */
public class SocialAccount extends Account {
    public SocialAccount(String providerId, String userId, String token, String refreshToken, long expires) {
        super(providerId, userId, token, refreshToken, expires);
    }

    @Override
    public String getType() {
        return "social";
    }
}
