package usermodel;

/**
 * An account at an external login provider.
 */
public class ExternalAccount extends Account {
    public ExternalAccount(String providerId, String userId, String token, String refreshToken, long expires) {
        super(providerId, userId, token, refreshToken, expires);
    }

    @Override
    public String getType() {
        return "external";
    }
}
