package com.pritelor.core.user;

import usermodel.Account;

/**
 * The account of the event's own login (sync): the attendee id and its sync tokens.
 */
public class SyncTokenAccount extends Account {
    public SyncTokenAccount(long userId, String token, String refreshToken, long expires) {
        super("eb", String.valueOf(userId), token, refreshToken, expires);
    }

    @Override
    public String getType() {
        return "eb";
    }
}
