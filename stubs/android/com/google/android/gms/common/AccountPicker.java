package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play services' AccountPicker (play-services-base is not served): the
 * framework's account chooser, offering the accounts of the allowed types. Its result carries the
 * chosen name under AccountManager.KEY_ACCOUNT_NAME.
 */
public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        return AccountManager.newChooseAccountIntent(null, null, options.allowableAccountTypes,
                null, null, null, null);
    }

    /**
     * Which accounts the chooser offers.
     */
    public static class AccountChooserOptions {

        final String[] allowableAccountTypes;

        AccountChooserOptions(String[] allowableAccountTypes) {
            this.allowableAccountTypes = allowableAccountTypes;
        }

        public static class Builder {

            private String[] allowableAccountTypes;

            /**
             * null offers accounts of every type.
             */
            public Builder setAllowableAccountsTypes(List<String> types) {
                allowableAccountTypes = types == null ? null : types.toArray(new String[0]);
                return this;
            }

            public AccountChooserOptions build() {
                return new AccountChooserOptions(allowableAccountTypes);
            }
        }
    }
}
